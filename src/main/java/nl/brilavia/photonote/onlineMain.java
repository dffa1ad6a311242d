package nl.brilavia.photonote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.parse.Parse;
import com.parse.ParseAnalytics;

/**
 * Groups screen: hosts OnlineMainFragments, the list of the user's groups, and a button for a new
 * group.
 */
public class onlineMain extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		ParseAnalytics.trackAppOpened(getIntent());
		setContentView(R.layout.online_main);
		findViewById(R.id.bNewGroup).setOnClickListener(this);
		// The fragment's view exists once the layout is set, so its daily ad can be armed.
		((OnlineMainFragments) getSupportFragmentManager().findFragmentById(R.id.fMainFragment)).loadAd();
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, NewGroup.class));
	}
}
