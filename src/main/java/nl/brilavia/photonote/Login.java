/*
 * Signs the user in against Parse. onCreate starts Parse and then wires the button and the two
 * text links to onClick. onClick sends a sign-in tap to signIn and each link to its own screen.
 * signIn shows a progress dialog and sends the name and password in the background. The callback
 * closes the dialog and either opens the groups list or shows an error dialog.
 */
package nl.brilavia.photonote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Locale;

/**
 * Login screen, started by the action android.intent.action.PHOTONOTELOGIN; a good sign-in opens
 * the groups screen.
 */
public class Login extends Activity implements View.OnClickListener {

	private Button signInButton;					// Button to sign in
	private EditText userNameText, passwordText;	// Objects to enter the account
	private TextView signUpText, forgotPasswordText;	// Links to the sign-up and forgot-password screens
	/**
	 * Kept as a field because the login callback, which runs later, must dismiss it.
	 */
	private ProgressDialog progress;				// Prompt loading animation

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Initialize Parse.
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		ParseAnalytics.trackAppOpened(getIntent());
		// Called after setContentView, since the view lookups need the inflated layout; before it
		// findViewById returns null and the listener calls fail.
		initializeVariables();
	}

	private void initializeVariables(){
		signInButton 		= (Button)findViewById(R.id.bSignIn);
		userNameText 		= (EditText)findViewById(R.id.etUserName);
		passwordText 		= (EditText)findViewById(R.id.etPassword);
		signUpText 			= (TextView)findViewById(R.id.tvSignUp);
		forgotPasswordText 	= (TextView)findViewById(R.id.tvForgotPassword);
		signInButton.setOnClickListener(this);
		signUpText.setOnClickListener(this);
		forgotPasswordText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.bSignIn):
			signIn();
			break;
		case (R.id.tvSignUp):
			startActivity(new Intent(this, SignUpPN.class));
			break;
		case (R.id.tvForgotPassword):
			startActivity(new Intent(this, forgotPassword.class));
			break;
		}
	}

	/*
	 * Signs in on the parse servers; usernames are stored upper-cased by SignUpPN.
	 */
	private void signIn(){
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.loading));
		// A touch outside the dialog does not close it, so it stays until the callback dismisses
		// it.
		progress.setCanceledOnTouchOutside(false);
		progress.show();

		// Only the name is upper-cased, with the phone's default locale; the password is sent
		// exactly as typed.
		ParseUser.logInInBackground(userNameText.getText().toString().toUpperCase(Locale.getDefault()),
				passwordText.getText().toString(), new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				progress.dismiss();
				// A null user is the only failure test here: the exception is not read, so every
				// failed sign-in gets the same incorrect-credentials message.
				if(user != null){
					startActivity(new Intent(Login.this, onlineMain.class));
				}else{
					new AlertDialog.Builder(Login.this).setTitle(R.string.error)
							.setMessage(getString(R.string.usernameOrPasswordIncorrect))
							.setNeutralButton(getString(R.string.ok), null).show();
				}
			}
		});
	}
}
