package nl.brilavia.photonote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite store of the notes kept on the phone, keyed by the row id _id. open() must be
 * called before any other method and close() afterwards.
 */
public class Database {
	//Setup all variable
	public static final String KEY_TITLE = "note_title";
	public static final String KEY_DESCRIPTION = "note_description";
	public static final String KEY_PHOTO = "_photo";
	public static final String KEY_ROWID = "_id";
	private final Context ourContext;

	static final String DATABASE_NAME = "Photonote";
	static final String DATABASE_TABLE = "Notes";
	static final int DATABASE_VERSION = 1;

	private DbHelper ourHelper;
	SQLiteDatabase ourDatabase;

	public Database(Context c) {
		ourContext = c;
	}

	//Open the database
	public Database open() {
		ourHelper = new DbHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}

	//Close the database
	public void close() {
		ourHelper.close();
	}

	//The function that creates an entry in the table.
	public long createEntry(String title, String description, String photo) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_TITLE, title);
		cv.put(KEY_DESCRIPTION, description);
		cv.put(KEY_PHOTO, photo);
		return ourDatabase.insert(DATABASE_TABLE, null, cv);
	}
	//Function that updates the entry with this row id
	public long updateEntry(String title, String description, String photo, int rowId) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_TITLE, title);
		cv.put(KEY_DESCRIPTION, description);
		cv.put(KEY_PHOTO, photo);
		return ourDatabase.update(DATABASE_TABLE, cv, KEY_ROWID + "=?",
				new String[] { rowId + "" });
	}
	//Delete the entry with this row id
	public long deleteEntry(int rowId) {
		return ourDatabase.delete(DATABASE_TABLE, KEY_ROWID + "=?",
				new String[] { rowId + "" });
	}
	//Function to get the photo from the database
	public String getPhoto(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(KEY_PHOTO));
	}
	//Function to get the Title from the database
	public String getTitle(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(KEY_TITLE));
	}
	//Function to get the ID from the database (_rowId)
	public int getID(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
	}
	//Function to get the description from the database
	public String getDescription(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION));
	}
	//Function to get the lastID from the database (_rowId). For the newest inserted item
	public int getLastID(Cursor cursor) {
		cursor.moveToLast();
		return getID(cursor);
	}

	private static class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TITLE + " VARCHAR NOT NULL, "
					+ KEY_DESCRIPTION + " VARCHAR, " + KEY_PHOTO + " VARCHAR);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
			//Delete table if upgraded
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

}
