package nl.brilavia.photonote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.parse.Parse;
import com.parse.ParseAnalytics;

/**
 * Notes of one group (extra "objectID"): hosts OnlineNoteFragments, a button for a new note in
 * the group and one for the group's details.
 */
public class onlineNoteMain extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		ParseAnalytics.trackAppOpened(getIntent());
		setContentView(R.layout.online_note_main);
		findViewById(R.id.bNewNote).setOnClickListener(this);
		findViewById(R.id.bDetails).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String group = getIntent().getStringExtra("objectID");
		switch (v.getId()) {
		case R.id.bNewNote:
			startActivity(new Intent(this, newOnlineNote.class).putExtra("groupID", group));
			break;
		case R.id.bDetails:
			startActivity(new Intent(this, NewGroup.class).putExtra("objectID", group));
			break;
		}
	}
}
