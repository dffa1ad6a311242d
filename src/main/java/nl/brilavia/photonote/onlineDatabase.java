package nl.brilavia.photonote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite cache of online notes, keyed by the Parse object id. open() must be called before
 * any other method and close() afterwards.
 */
public class onlineDatabase {
	//Setup all variable
	public static final String KEY_TITLE = "note_title";
	public static final String KEY_OBJECT_ID = "note_objectId";
	public static final String KEY_GROUP_OBJECT_ID = "note_group_objectId";
	public static final String KEY_DESCRIPTION = "note_description";
	public static final String KEY_PHOTO = "_photo";
	public static final String KEY_ROWID = "_id";
	String[] columns = { KEY_TITLE, KEY_OBJECT_ID, KEY_DESCRIPTION, KEY_PHOTO};
	private final Context ourContext;
	
	static final String DATABASE_NAME = "PhotonoteOnline";
	static final String DATABASE_TABLE = "Notes";
	/**
	 * Raising this drops and recreates the table through onUpgrade, losing every cached row.
	 */
	static final int DATABASE_VERSION = 9;
	
	private DbHelper ourHelper;
	SQLiteDatabase ourDatabase;

	public onlineDatabase(Context c) {
		ourContext = c;
	}

	public void deleteDB(){
		// Drops the table and creates it again empty.
		ourDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		ourHelper.onCreate(ourDatabase);
	}
	//Open the database
	public onlineDatabase open() {
		ourHelper = new DbHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}

	//Close the database
	public void close() {
		ourHelper.close();
	}

	//The function that creates an entry in the table.
	public long createEntry(String title, String description, String photo,String noteId, String groupId) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_TITLE, title);
		cv.put(KEY_DESCRIPTION, description);
		cv.put(KEY_PHOTO, photo);
		cv.put(KEY_OBJECT_ID, noteId);
		cv.put(KEY_GROUP_OBJECT_ID, groupId);
		System.out.println("hier");
		// Returns the new row id, or -1 when the insert fails, for example on a duplicate object
		// id or a null title or description.
		return ourDatabase.insert(DATABASE_TABLE, null, cv);
	}
	//Function that updates an entry
	public long updateEntry( String title, String description,
			String photo, String noteId) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_TITLE, title);
		cv.put(KEY_DESCRIPTION, description);
		cv.put(KEY_PHOTO, photo);
		System.out.println("ofhier");
		// Returns the number of rows changed, 0 when no row has this object id. A null id is bound
		// as the text "null".
		return ourDatabase.update(DATABASE_TABLE, cv, KEY_OBJECT_ID + "=?",
				new String[] { noteId + "" });
	}
	//Delete an entry with the parseId
	public long deleteEntry(String parseID) {
		return ourDatabase.delete(DATABASE_TABLE, KEY_OBJECT_ID + "=?",
				new String[] { parseID+ "" });
	}
	//Function to get the photo from the database
	public String getPhoto(Cursor cursor) {
		int iPhoto = cursor.getColumnIndex(KEY_PHOTO);
		String photo = cursor.getString(iPhoto);
		return photo;

	}
	//Function to get the Title from the database
	public String getTitle(Cursor cursor) {
		int iTitle = cursor.getColumnIndex(KEY_TITLE);
		String title = cursor.getString(iTitle);
		return title;

	}
	//Function to get the ID from the database (_rowId)
	public int getID(Cursor cursor) {
		int iRow = cursor.getColumnIndex(KEY_ROWID);
		int row = cursor.getInt(iRow);
		return row;

	}
	//Function to get the description from the database
	public String getDescription(Cursor cursor) {
		int idesc = cursor.getColumnIndex(KEY_DESCRIPTION);
		String desc = cursor.getString(idesc);
		return desc;

	}
	//Function to get the lastID from the database (_rowId). For the newset inserted item
	public int getLastID(Cursor cursor) {
		// An empty cursor has no last row, so reading the id then fails.
		cursor.moveToLast();
		int iRow = cursor.getColumnIndex(KEY_ROWID);
		int row = cursor.getInt(iRow);
		return row;
	}
	
	//Function to get the objectId of the cursor's current row
		public String getObjectId(Cursor cursor) {
			int iRow = cursor.getColumnIndex(KEY_OBJECT_ID);
			String row = cursor.getString(iRow);
			return row;

		}

	private static class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		//Simple on create method
		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is the row id that getID reads. The Parse object id is unique, so one row per
			// note. Title and description may not be null.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TITLE
					+ " VARCHAR NOT NULL, " + KEY_OBJECT_ID +" VARCHAR UNIQUE NOT NULL, " + KEY_GROUP_OBJECT_ID + " VARCHAR, " + KEY_DESCRIPTION
					+ " VARCHAR NOT NULL, " + KEY_PHOTO + " VARCHAR);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
			//Delete table if upgraded
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

}
