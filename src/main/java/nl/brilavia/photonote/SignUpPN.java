package nl.brilavia.photonote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.Locale;

/**
 * Sign-up screen; the account is only sent to Parse after all three checks in validateInput pass.
 */
public class SignUpPN extends Activity implements View.OnClickListener {
	
	private Button signUpButton;															// Button to sign up
  private EditText userNameText, eMailText, passwordText, verifyPasswordText; // Objects to enter data needed for sign up
  private ProgressDialog progress;														// Prompt loading animation
  /**
   * Index 0 holds the email check, 1 the username check and 2 the password check, each as the text
   * "true" or "false".
   */
  private String[] inputFields = new String[3];									// Array to hold inputField status, e.g. filled or not filled

  /**
   * Stays null until a sign-up succeeds, so OK on earlier dialogs only closes them; once set it is
   * attached to every later dialog of this activity.
   */
  private DialogInterface.OnClickListener dialogExtras = null;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
	    // Initialize Parse.
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
                "YOUR_PARSE_CLIENT_KEY");
        ParseAnalytics.trackAppOpened(getIntent());
		initializeVariables();

	}
	
	private void initializeVariables(){
		signUpButton 			= (Button)findViewById(R.id.bSignUp);
		signUpButton.setOnClickListener(this);
		
		userNameText 			= (EditText)findViewById(R.id.etUserName);
		eMailText 				= (EditText)findViewById(R.id.etEmail);
		passwordText 			= (EditText)findViewById(R.id.etPassword);
        passwordText.setTypeface(Typeface.DEFAULT);
		verifyPasswordText 	= (EditText)findViewById(R.id.etVerifyPassword);
        verifyPasswordText.setTypeface(Typeface.DEFAULT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case (R.id.bSignUp):
			if(validateInput()){
				System.out.println("true");
				signUp();
			}
			else{
				System.out.println("false");
			}
			break;

		}
	}
	
	/*
	 * Signs up user on the parse servers, using the username, email and password
	 */
    @SuppressLint("DefaultLocale")
	private void signUp(){
    	progress = new ProgressDialog(this);
    	progress.setMessage(getString(R.string.loading));
    	// Touching outside must not hide the loading dialog while the request runs; the callback
    	// dismisses it.
    	progress.setCanceledOnTouchOutside(false);
    	progress.show();
    	
    	// The username is stored upper-cased in the device locale while displayname keeps the
    	// typed text, e.g. "Anna" becomes username "ANNA" with displayname "Anna", so names
    	// differing only in case count as the same.
    	ParseUser user = new ParseUser();
    	// Set username, password and email from user's input
    	user.setUsername(userNameText.getText().toString().toUpperCase(Locale.getDefault()));
    	user.setPassword(passwordText.getText().toString());
    	user.put("displayname", userNameText.getText().toString());
    	user.setEmail(eMailText.getText().toString());
    	user.signUpInBackground(new SignUpCallback() {
    		
			@Override
			public void done(ParseException e) {
				// onPause finishes this screen, so a screen left meanwhile has no window for dialogs.
				if (isFinishing()) {
					return;
				}
				// progress is the loading circle
				progress.dismiss();
				// dialogExtras has to be assigned before showDialog, because showDialog attaches
				// it to the OK button when the dialog is built.
				if(e == null){
					// Set OnClickListener for the 'ok' button from the dialog box, directs the user to the login activity
					dialogExtras = new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent Login = new Intent("android.intent.action.PHOTONOTELOGIN");
							startActivity(Login);
						}
					};
					// Inform the user
					showDialog(getString(R.string.accountCreated),"accountCreated");
				}
				else{
					e.printStackTrace();
					// Code 202 is shown as a taken username and 203 as a taken email; any other
					// error shows its message.
					if(e.getCode() == 202){
						showDialog(getString(R.string.usernameAlreadyExists), "error");
						// Changed the background color of the field that is not correct to red, in order to warn the user
						userNameText.setBackgroundResource(R.drawable.inputfieldserror);
					}else if(e.getCode() == 203){
						showDialog(getString(R.string.emailAlreadyExists), "error");
						// Changed the background color of the field that is not correct to red, in order to warn the user
						eMailText.setBackgroundResource(R.drawable.inputfieldserror);
					}else{
						showDialog(e.getMessage(), "error");
					}
				}
			}
		});
    }
	/*
	 * Checks user input for any errors
	 */
	private Boolean validateInput(){
		
		// An empty password is reported as not filled in even when the two fields differ.
		if(!passwordText.getText().toString().equals(verifyPasswordText.getText().toString()) || passwordText.getText().toString().length() == 0){
			inputFields[2] = "false";
			verifyPasswordText.setBackgroundResource(R.drawable.inputfieldserror);
			passwordText.setBackgroundResource(R.drawable.inputfieldserror);
			if(passwordText.getText().toString().length() == 0){
				showDialog(getString(R.string.passwordNotFilledIn),"error");
			}else{
				showDialog(getString(R.string.passwordVerificationError),"error");
			}
		}else{
			inputFields[2] = "true";
			verifyPasswordText.setBackgroundResource(R.drawable.inputfields);
			passwordText.setBackgroundResource(R.drawable.inputfields);
		}
		// All three checks always run, so several error dialogs can open on top of each other.
		if(userNameText.getText().toString().length() > 0){
			inputFields[1] = "true";
			userNameText.setBackgroundResource(R.drawable.inputfields);
		}else{
			inputFields[1] = "false";
			userNameText.setBackgroundResource(R.drawable.inputfieldserror);
			showDialog(getString(R.string.usernameNotFilledIn),"error");
		}
		if(eMailText.getText().toString().length() > 0){
			CharSequence eMailAdress = eMailText.getText().toString();
			if(!isValidEmail(eMailAdress)){
				inputFields[0] = "false";
				eMailText.setBackgroundResource(R.drawable.inputfieldserror);
				showDialog(getString(R.string.emailVerificationError),"error");
			}else{
				inputFields[0] = "true";
				eMailText.setBackgroundResource(R.drawable.inputfields);
			}
		}else{
			inputFields[0] = "false";
			showDialog(getString(R.string.emailNotFilledIn),"error");
			eMailText.setBackgroundResource(R.drawable.inputfieldserror);
		}
		// Only true when email, username and password each passed.
		return (inputFields[0].equals("true") && inputFields[1].equals("true") && inputFields[2].equals("true")) ? true:false;

	}
	
	/* 
	 * Checks a String to see if it is a valid email address
	 */
    private final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

	/*
	 *  Shows a popup dialog. Requires a String to show, and a reason as to why the popup is called, in order to
	 *  set the correct title for the popup.
	 */
	private void showDialog(String message, String reason){
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		// Any reason other than "error" or "accountCreated" leaves the dialog without a title.
		if(reason.equals("error")){
			dialog.setTitle(R.string.error);
		}else if(reason.equals("accountCreated")){
			dialog.setTitle(R.string.succes);
		}
		dialog.setNeutralButton(getString(R.string.ok), dialogExtras);
		
		dialog.setMessage(message);
		dialog.create();
		dialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen, including starting the login activity from the success dialog, ends
		// this activity, so Back does not return to it.
		finish();
	}
}
