package nl.brilavia.photonote;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Launcher screen: the titles of the local notes in SELECT * FROM Notes order, a button for a new
 * note and one for the online part (the login screen).
 */
public class Main extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.bAddNote).setOnClickListener(this);
		findViewById(R.id.bOnline).setOnClickListener(this);

		ArrayList<String> titles = new ArrayList<String>();
		Database database = new Database(this);
		database.open();
		Cursor place = database.ourDatabase.rawQuery("SELECT * FROM Notes", null);
		while (place.moveToNext()) {
			titles.add(database.getTitle(place));
		}
		place.close();
		database.close();

		ListView notes = (ListView) findViewById(R.id.lvNotes);
		notes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		notes.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// NewNote walks "pos" - 1 rows from the first, so it is the 1-based row in the list.
		Intent openNote = new Intent(this, NewNote.class);
		openNote.putExtra("pos", position + 1);
		startActivity(openNote);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bAddNote:
			startActivity(new Intent(this, NewNote.class));
			break;
		case R.id.bOnline:
			startActivity(new Intent("android.intent.action.PHOTONOTELOGIN"));
			break;
		}
	}
}
