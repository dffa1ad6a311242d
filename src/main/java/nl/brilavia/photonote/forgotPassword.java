package nl.brilavia.photonote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

/**
 * Screen that asks Parse to send a password reset email to the entered address.
 */
public class forgotPassword extends Activity implements View.OnClickListener {

	private Button resetButton;		// Button that starts reset
	private EditText eMailText; 	// EditText in which the user enters his/her email address
	/**
	 * Holds "true" or "false" after validateInput; the empty start value is neither.
	 */
	private String inputFields = "";		// String to hold inputField status, e.g. filled or not filled
	private ProgressDialog progress;// Prompt loading animation
	/**
	 * Never assigned here, so OK only closes the dialog.
	 */
	private DialogInterface.OnClickListener dialogExtras = null; // OnClickListener to handle clicks in popup dialogs.

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		// Initialize Parse.
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		ParseAnalytics.trackAppOpened(getIntent());
		initializeVariables();

	}

	
	private void initializeVariables(){
		eMailText 				= (EditText)findViewById(R.id.etEmail);
		resetButton				= (Button)findViewById(R.id.bReset);
		resetButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case (R.id.bReset):
			if(validateInput()){
				System.out.println("true");
				reset();
			}
			else{
				System.out.println("false");
			}
			break;

		}		
	}

	/*
	 * Resets the user's password.
	 */
	@SuppressLint("DefaultLocale")
	private void reset(){
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.loading));
		// The loading dialog stays up until the reset callback dismisses it on either outcome.
		progress.setCanceledOnTouchOutside(false);
		progress.show();

		// Call the password reset method
		ParseUser.requestPasswordResetInBackground(eMailText.getText().toString(), new  RequestPasswordResetCallback() {
			
			@Override
			public void done(ParseException e) {
				// onPause finishes this screen, so a screen left meanwhile has no window for dialogs.
				if (isFinishing()) {
					return;
				}
				// On success the "accountCreated" reason is reused only to get the success title.
				if(e == null){
					// Email sent.
					showDialog(getString(R.string.resetSend),"accountCreated");
					progress.dismiss();
				} else{
					progress.dismiss();
					// Code 205 is shown as an unknown email address; any other error shows its
					// message.
					if(e.getCode() == 205){
						showDialog(getString(R.string.emailDoesNotExist), "error");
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
		// An empty field gets the "not filled in" message; a non-empty one must match the whole
		// Patterns.EMAIL_ADDRESS pattern.
		if(eMailText.getText().toString().length() > 0){
			CharSequence eMailAdress = eMailText.getText().toString();
			if(!isValidEmail(eMailAdress)){
				inputFields = "false";
				eMailText.setBackgroundResource(R.drawable.inputfieldserror);
				showDialog(getString(R.string.emailVerificationError),"error");
			}else{
				inputFields = "true";
				eMailText.setBackgroundResource(R.drawable.inputfields);
			}
		}else{
			inputFields = "false";
			showDialog(getString(R.string.emailNotFilledIn),"error");
			eMailText.setBackgroundResource(R.drawable.inputfieldserror);
		}
		return inputFields.equals("true") ? true:false;
	}
	
	/* 
	 * Checks a String to see if it is a valid email address
	 */
	private final static boolean isValidEmail(CharSequence target) {
		// A null address is rejected before the pattern match.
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
		// Finishing on pause means leaving this screen ends it, so Back does not return to it.
		finish();
	}
}
