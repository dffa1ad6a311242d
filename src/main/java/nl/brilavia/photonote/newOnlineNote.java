package nl.brilavia.photonote;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Screen for one online note. With an "objectID" extra it loads that note and shows it editable
 * for its owner or read-only for others. Without one it creates a new note in the group given by
 * the "groupID" extra.
 */
public class newOnlineNote extends Activity implements
		android.view.View.OnClickListener {
	private Button addbutton, removeButton, shareButton;
	Bitmap bitmap;
	ImageView takenPicture; // Show a thumbnail of the taken picture
	EditText noteTitle, noteDescription, latestMember; // Input fields
														// for the
														// title and
														// note
	public static int TAKE_IMAGE = 111;
	protected static final int CAMERA_REQUEST = 0;
	protected static final int GALLERY_PICTURE = 1;

	/**
	 * An empty imageurl means no picture is set; saving, sharing, state saving and the picture
	 * dialog all check its length.
	 */
	String imageurl = "", backupLocation = "", FILENAME;

	public boolean active = true;
	TextWatcher txtwt = null;
	Bitmap bmp;
	private int newRatio = 1;
	byte[] imageByteData;
	private ProgressDialog dialog;
	Intent cameraIntent;
	private onlineDatabase onlineDB = new onlineDatabase(this);

	String lastId, savedImage, position;

	int currentEmailPosition = 0;
	private String currentObjectId, ownerID;
	private RelativeLayout topbar;

	private TextView tvNoteTitle, tvNote;

	Bundle extras;

	private Object currentGroupObjectId;

	String path;

	Uri imageUri;

	Uri mCapturedImageURI;

	private int cameraData;

	ImageView newPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newnote);
		// Setup the parse SDK
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		ParseAnalytics.trackAppOpened(getIntent());

		// See if there are extras attached to this intent (for example
		// the current object)
		try {
			extras = getIntent().getExtras();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Init all xml elements and inflate the view
		initialize();

		// If there are extra's treat them.
		if (extras != null) {
			getCurrentNote(); // Get all extra's and add them into the view
		}
	}

	private void getCurrentNote() {
		// Get the current objectID
		currentObjectId = extras.getString("objectID");
		// Get the current groupObjectID
		currentGroupObjectId = extras.getString("groupID");
		// If there was a objectID attached
		if (currentObjectId != null) {
			// Let the user know something is happening
			dialog = new ProgressDialog(this);
			// The dialog cannot be cancelled and is dismissed by getUpdatedData once the note is
			// shown, or when it cannot be loaded.
			dialog.setMessage(getString(R.string.loadingnote));
			dialog.setCancelable(false);
			dialog.show();
			// Get the data to display
			getUpdatedData();
		}
	}

	private void getUpdatedData() {
		// Get all the notes to this noteID
		ParseQuery<ParseObject> query = ParseQuery.getQuery("notes");
		// objectId is unique, so this matches at most one note.
		query.whereEqualTo("objectId", currentObjectId);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> results, ParseException error) {
				// A failed query says why; a note that is gone leaves an empty form.
				if (error != null) {
					dialog.dismiss();
					showError(error);
					return;
				}
				if (results.isEmpty()) {
					dialog.dismiss();
				}
				for (final ParseObject e1 : results) {
					ParseFile imageByteArray = (ParseFile) e1.get("image");
					// The image arrives in a second background request, and all UI updates for the
					// loaded note happen inside this inner callback.
					imageByteArray.getDataInBackground(new GetDataCallback() {
						public void done(byte[] data, ParseException e) {
							ownerID = e1.getString("noteOwner");
							// Make a bitmap of the image-byte data
							bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0,
									data.length);
							// If there was no image found, or the download failed
							if (bitmap == null) {
								// Show a placeholder image
								bitmap = BitmapFactory.decodeResource(
										getResources(), R.drawable.camerawhite);
							}
							// Caches the note image as <objectId>.png in the photonote folder on
							// external storage, and points imageurl at it so sharing and viewing
							// use the local copy.
							String my_path = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/photonote/";
							try {
								// Store the image in a file on the device
								File folder = new File(my_path);
								if (!folder.exists()) {
									folder.mkdirs();
								}
								imageurl = my_path + currentObjectId + ".png";
								File file = new File(my_path, currentObjectId
										+ ".png");
								// An earlier cached copy for the same note is replaced.
								if (file.exists()) {
									file.delete();
								}
								file.createNewFile();
								FileOutputStream fOut = new FileOutputStream(
										file);
								bitmap.compress(
										android.graphics.Bitmap.CompressFormat.PNG,
										100, fOut);
								takenPicture.setImageBitmap(bitmap);
								fOut.flush();
								fOut.close();
								// Update the photo's location
								onlineDatabase onlineDB = new onlineDatabase(
										newOnlineNote.this);
								onlineDB.open();
								// Matches the local row by note objectId; if no row exists,
								// nothing changes.
								onlineDB.updateEntry(e1
										.getString("noteTitle"), "note", my_path
										+ currentObjectId + ".png",
										currentObjectId);
								onlineDB.close();
							} catch (Exception e2) {
								// Without a local copy the note is still shown.
								e2.printStackTrace();
							}
							try {
								// Check if the currentUser is the owner of the
								// note
								if (e1.getString("noteOwner").equals(
										ParseUser.getCurrentUser().getObjectId())) {
									// Show the data for editable for the user
									noteTitle.setText(e1.getString("noteTitle"));
									noteDescription.setText(e1
											.getString("noteDescription"));
								} else {
									// Change the edittexts to textviews
									ViewSwitcher viewflipper = (ViewSwitcher) findViewById(R.id.viewfliptitle);
									viewflipper.showNext();
									tvNoteTitle.setText(e1
											.getString("noteTitle"));
									ViewSwitcher viewflipperdesc = (ViewSwitcher) findViewById(R.id.viewflipdescription);
									viewflipperdesc.showNext();
									tvNote.setText(e1
											.getString("noteDescription"));
									// Remove some buttons the user doesn't need
									topbar.removeView(addbutton);
									topbar.removeView(removeButton);
									// Fresh layout params carry no relative rules, so the share
									// button no longer positions itself against the removed
									// buttons.
									RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
											shareButton.getWidth(),
											shareButton.getHeight());
									layoutparams.setMargins(0, 0, 0, 0);
									shareButton.setLayoutParams(layoutparams);
								}
								dialog.dismiss();
							} catch (Exception e2) {
							}

						}
					});
				}

			}
		});

	}

	// Get all the graphic elements from the xml into here
	private void initialize() {
		addbutton = (Button) findViewById(R.id.bSaveButton);
		removeButton = (Button) findViewById(R.id.bDeleteButton);
		shareButton = (Button) findViewById(R.id.bSharebutton);
		takenPicture = (ImageView) findViewById(R.id.ivTakenPicture);
		noteTitle = (EditText) findViewById(R.id.etNoteTitle);
		noteDescription = (EditText) findViewById(R.id.etNote);
		tvNoteTitle = (TextView) findViewById(R.id.tvNoteTitle);
		topbar = (RelativeLayout) findViewById(R.id.topbar);
		tvNote = (TextView) findViewById(R.id.tvNote);
		addbutton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		takenPicture.setOnClickListener(this);

	}

	/**
	 * "picture" is always written, as an empty string when there is no picture, so
	 * onRestoreInstanceState can read its length.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save the current state of the activity (like photo location, Title
		// and Description/note
		// This method will save the picture, edittexts and screen orientation
		if (imageurl.length() > 0)
			outState.putCharSequence("picture", imageurl);
		else
			outState.putCharSequence("picture", "");
		// The camera writes to imageUri, which the result reads after a recreated screen too.
		outState.putParcelable("imageUri", imageUri);

		outState.putString("title", noteTitle.getText().toString());
		outState.putString("descr", noteDescription.getText().toString());
		outState.putString("orient", "true");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the saved state of the activity (title, description and
		// picture)
		// Check if there's a picture, then look for it, if not, skip this step
		// (empty)

		if (savedInstanceState.getString("picture").length() > 0) {
			imageurl = savedInstanceState.getString("picture");
			setPic();
		}
		imageUri = savedInstanceState.getParcelable("imageUri");
		// Set the data of the inputfields to the inputfields
		noteDescription.setText(savedInstanceState.getString("descr"));
		noteTitle.setText(savedInstanceState.getString("title"));

	}

	public void setImage(Bitmap bitmap) {
		// set image to the created bitmap
		takenPicture.setImageBitmap(bitmap);
	}

	/**
	 * Byte size of a bitmap. For example, a 100x50 ARGB_8888 bitmap has 400 bytes per row, times
	 * 50 rows gives 20000.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected int sizeOf(Bitmap data) {
		// Devices below API 12 have no getByteCount, so compute it from the rows.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return data.getRowBytes() * data.getHeight();
		} else {
			return data.getByteCount();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bSaveButton:
			try {
				String name = noteTitle.getText().toString();
				// An empty title shows an error dialog and nothing is uploaded.
				if (name.length() > 0) {
					System.gc();
					dialog = ProgressDialog.show(newOnlineNote.this, "",
							"Uploading");
					saveNote();
				} else {
					new AlertDialog.Builder(this)
							.setTitle(R.string.error)
							.setMessage(getString(R.string.nameyournote))
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			} catch (Exception e) {
				dialog.dismiss();
			}
			break;
		case R.id.bSharebutton:
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("image/jpeg");

			// A new note has no owner yet and is edited in the input fields
			if (ownerID == null
					|| ownerID.equals(ParseUser.getCurrentUser().getObjectId())) {
				emailIntent
						.putExtra(android.content.Intent.EXTRA_SUBJECT,
								noteTitle.getText().toString());

				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						noteDescription.getText().toString());

			} else {
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						tvNoteTitle.getText().toString());

				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						tvNote.getText().toString());
			}

			// The image is attached as a file URI only when a picture path is set.
			if (imageurl.length() > 0) {
				File imageFileToMail = new File(imageurl);
				Uri uri = Uri.fromFile(imageFileToMail);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);// Adding the
																// image to the
																// email.
			}
			// The description field is copied to the clipboard before the chooser opens.
			ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(noteDescription.getText().toString());
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));

			Context context = getApplicationContext();
			CharSequence text = "Your note description has been copied to your clipboard";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();

			break;

		case R.id.ivTakenPicture:
			backupLocation = imageurl;
			startDialog();
			break;
		default:
		}
	}

	private void saveNote() {
		// Open the local database
		onlineDB.open();
		// Get all the input strings from the input fields
		final String title = noteTitle.getText().toString();
		final String description = noteDescription.getText().toString();
		// Change the image to a bytearray to upload the bytearray to the server
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Decode the image to a bitmap
		bitmap = BitmapFactory.decodeFile(imageurl);
		// If there is no bitmap (not found)
		if (bitmap == null) {
			// Show a placeholder image
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.nophoto);
		}
		// Check if the picture is bigger then 350 points in height and set its
		// ratio to be resized
		if (bitmap.getHeight() > 350) {
			// Integer division floors the ratio. A height of 1400 gives 4 and a result of 350, but
			// 800 gives 2 and a result of 400. A width of 1000 (height under 350) gives 2 and 500
			// wide.
			newRatio = bitmap.getHeight() / 350;
			// Otherwise, do the same for it's width
		} else if (bitmap.getWidth() > 466) {
			newRatio = bitmap.getWidth() / 466;
		}
		// Resize the image with the correct ratio
		Bitmap bm = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()
				/ newRatio, bitmap.getHeight() / newRatio, false);
		// Translate the bitmap image to a upload friendly byte array
		bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
		// Make a new byte array and store the bitmap into here
		byte[] image = stream.toByteArray();
		// The upload of the scaled PNG starts here, and the same ParseFile is then stored on the
		// note.
		final ParseFile img = new ParseFile("groupImage.png", image);
		img.saveInBackground();
		// If we have a empty getextra (objectID) then

		if (extras.getString("objectID") == null) {
			// Create a new note with the chosen title, description, group,
			// owner and image
			final ParseObject newNote = new ParseObject("notes");
			// A new note belongs to the current user and to the group from the "groupID" extra.
			newNote.put("noteTitle", title);
			newNote.put("noteDescription", description);
			newNote.put("groupId", currentGroupObjectId);
			newNote.put("noteOwner", ParseUser.getCurrentUser()
					.getObjectId());
			newNote.put("image", img);
			newNote.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					dialog.dismiss();
					onlineDB.close();
					// A failed save stays on this screen, so nothing typed is lost.
					if (e != null) {
						showError(e);
						return;
					}
					Intent i = new Intent(newOnlineNote.this,
							onlineNoteMain.class);
					// Returns to the group screen, passing the group id under the "objectID" key.
					i.putExtra("objectID", extras.getString("groupID"));
					startActivity(i);
					finish();

				}
			});
		} else {
			{
				// Update the existing note
				ParseQuery<ParseObject> query = ParseQuery.getQuery("notes");
				// Fetches the existing note by id, then overwrites title, description and image.
				query.getInBackground(currentObjectId,
						new GetCallback<ParseObject>() {

							@Override
							public void done(ParseObject note,
									ParseException e) {

								if (e == null) {
									// Removes this note's local cache row; a missing row deletes
									// nothing.
									try {
										// Delete the current object id's
										// local database entry if it exists
										onlineDB.deleteEntry(currentObjectId);
									} catch (Exception E) {
										E.printStackTrace();
									}
									// Update the note's fields
									note.put("noteTitle", title);
									note.put("noteDescription", description);
									note.put("image", img);
									// Save the note into the parse server
									note.saveInBackground(new SaveCallback() {

										@Override
										public void done(ParseException e) {
											dialog.dismiss();
											onlineDB.close();
											if (e != null) {
												showError(e);
												return;
											}
											Intent i = new Intent(
													newOnlineNote.this,
													onlineNoteMain.class);
											i.putExtra("objectID",
													extras.getString("groupID"));
											startActivity(i);
											finish();

										}
									});
								} else {
									dialog.dismiss();
									onlineDB.close();
									showError(e);
								}

							}
						});

			}
		}
		// Shown as soon as the uploads are started, before they finish.
		Toast.makeText(this, "Image Uploaded", Toast.LENGTH_SHORT).show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Opens the group screen and returns true, so the default back handling that would finish
		// this activity does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent i = new Intent(this, onlineNoteMain.class);
			i.putExtra("objectID", extras.getString("groupID"));
			startActivity(i);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handle the picked or captured image
		if (requestCode == GALLERY_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				// Resolves the picked content URI to a file path through the MediaStore DATA
				// column; a missing cursor or empty path shows the error dialog.
				Uri _uri = data.getData();
				// User had pick an image.
				Cursor cursor = getContentResolver()
						.query(_uri,
								new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
								null, null, null);
				if (cursor != null) {
					// Link to the image; an empty cursor has none.
					imageurl = cursor.moveToFirst() ? cursor.getString(0) : null;
					cursor.close();
					if (imageurl == null || imageurl.length() < 1)
						errorLoadingImage();
					else
						setPic();

				} else
					errorLoadingImage();

			}
		} else {
			if (resultCode == RESULT_OK) {

				try {
					// The camera wrote into imageUri, the MediaStore entry inserted before launch;
					// its file path becomes the picture.
					imageurl = getRealPathFromURI(imageUri);
					setPic();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	/** Tells the user why a request to the server failed. */
	private void showError(ParseException e) {
		new AlertDialog.Builder(this).setTitle(R.string.error)
				.setMessage(e.getMessage())
				.setPositiveButton(R.string.ok, null).show();
	}

	private void errorLoadingImage() {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.wrongIntentGallery))
				.setTitle(R.string.error)
				.setCancelable(true)
				.setNeutralButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
		// Fall back to the picture that was set before the chooser opened.
		imageurl = backupLocation;
	}

	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void setPic() {
		// Set up the decode options
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;

		// Determine how much to scale down the image
		final int scaleFactor = 4;

		// Decode the image file into a Bitmap at a reduced size
		bmOptions.inJustDecodeBounds = false;
		// Decodes at a quarter of each dimension, for example 4000x3000 becomes 1000x750, one
		// sixteenth of the pixels.
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		bitmap = BitmapFactory.decodeFile(imageurl, bmOptions);
		// A missing or unreadable file shows the camera placeholder instead.
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.camera);
		takenPicture.setImageBitmap(bitmap);
		System.gc();

	}

	private void startDialog() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle(R.string.selectIntent);
		myAlertDialog.setMessage(getString(R.string.gallerycamera));
		// A new note offers gallery and camera. A loaded note in a group offers them only to its
		// owner. Without a group id both are always offered.
		if (ownerID == null) {
			positiveButton(myAlertDialog);
			negativeButtons(myAlertDialog);
		} else {
			if (currentGroupObjectId != null) {
				if (ownerID.equals(ParseUser.getCurrentUser().getObjectId())) {
					positiveButton(myAlertDialog);
				}
			}

			else {
				positiveButton(myAlertDialog);
			}

			if (currentGroupObjectId != null) {
				if (ownerID.equals(ParseUser.getCurrentUser().getObjectId())) {
					negativeButtons(myAlertDialog);
				}
			} else {
				negativeButtons(myAlertDialog);
			}
		}

		// "View current image" appears only when a picture path is set and opens it as a file URI.
		if (imageurl.length() > 0) {
			myAlertDialog.setNeutralButton(R.string.viewCurrentImage,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(
									Uri.parse("file://" + imageurl), "image/*");
							startActivity(intent);

						}
					});
		}

		myAlertDialog.show();

	}

	private AlertDialog.Builder negativeButtons(AlertDialog.Builder myAlertDialog) {
		myAlertDialog.setNegativeButton(R.string.camera,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, "New Note");
						values.put(MediaStore.Images.Media.DESCRIPTION,
								"Created with your camera");
						// An empty MediaStore entry is created first so the camera saves the
						// full-size image there; onActivityResult reads it back through imageUri.
						imageUri = getContentResolver()
								.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										values);
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, cameraData);

					}

				});
		return myAlertDialog;
	}

	private AlertDialog.Builder positiveButton(AlertDialog.Builder myAlertDialog) {
		myAlertDialog.setPositiveButton(R.string.gallery,
				new DialogInterface.OnClickListener() {
					Intent pictureActionIntent;

					public void onClick(DialogInterface arg0, int arg1) {
						pictureActionIntent = new Intent(
								Intent.ACTION_GET_CONTENT, null);

						pictureActionIntent.setType("image/*");
						pictureActionIntent.putExtra("return-data", true);
						startActivityForResult(pictureActionIntent,
								GALLERY_PICTURE);
					}
				});
		return myAlertDialog;
	}
}
