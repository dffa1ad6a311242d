/*
 * Activity for creating a group, or for showing one already stored on Parse, with a name, a list
 * of member usernames and a picture. When the intent carries extras, getCurrentGroups and
 * getUpdatedData fetch the group, cache its image as a PNG under the photonote folder on external
 * storage, record it in onlineDatabase and fill the form: the leader gets editable member fields,
 * other members read-only TextViews. Member EditTexts are kept in groupMembers, and a TextWatcher
 * on the last one appends a fresh empty field on that field's first change, so saveGroup skips the
 * final entry. The picture comes from the gallery or camera through startDialog and
 * onActivityResult, is shown by setPic and, on save, is scaled and uploaded with the group before
 * the screen returns to onlineMain.
 */
package nl.brilavia.photonote;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.parse.DeleteCallback;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewGroup extends Activity implements View.OnClickListener {

	protected static final int CAMERA_REQUEST = 0;
	/**
	 * Request code for the gallery chooser; onActivityResult treats every other request code that
	 * returns RESULT_OK as a camera result.
	 */
	protected static final int GALLERY_PICTURE = 1;
	public static int TAKE_IMAGE = 111;
	Button addbutton, deletebutton;
	EditText noteTitle, noteDescription, latestMember;
	ImageView takenPicture, newPicture;
	String savedImage;
	String path;
	Uri mCapturedImageURI;
	Bitmap bitmap, bmp;
	String FILENAME;
	Uri imageUri;
	Intent cameraIntent;
	private int cameraData;
	public boolean active = true;
	/**
	 * Integer divisor for the uploaded picture's size in saveGroup; it starts at 1, which leaves
	 * the picture at full size.
	 */
	private int newRatio = 1;
	byte[] imageByteData;
	String lastId;
	/**
	 * Opened at the start of saveGroup and closed in that method's save or fetch callbacks.
	 */
	private onlineDatabase onlineDB = new onlineDatabase(this);
	/**
	 * File path of the current picture; an empty string means none has been chosen. startDialog,
	 * saveGroup, setPic and onSaveInstanceState all read it.
	 */
	String imageurl = "";
	/**
	 * Copy of imageurl taken just before the picture chooser opens, so errorLoadingImage can put
	 * the old path back.
	 */
	String backupLocation = "";
	String position;
	/**
	 * Intent extras: non-null means an existing group is being shown or edited, null means a new
	 * group. onCreate, initialize, onRestoreInstanceState and saveGroup all branch on it.
	 */
	Bundle b;
	Button backbutton;
	Button sharebutton;
	private TextView tvGroupName, tvGroupMember;
	private ViewSwitcher switcherName, switchMember;
	private EditText groupName;
	private ProgressDialog dialog;
	private EditText groupMember;
	/**
	 * Member fields in screen order: entry 0 is the layout's own field and later entries come from
	 * setNewEditText, with the last being the field that txtwt watches. The list is static, so it
	 * is shared by every instance of this activity until initialize replaces it.
	 */
	private static List<EditText> groupMembers;
	/**
	 * Number of member views added at runtime; it offsets their ids and decides where
	 * setNewTextView anchors a view.
	 */
	int currentEmailPosition = 0;
	/**
	 * groupleader objectId of the loaded group, or null for a new group; it decides between delete
	 * and leave and which picture options are offered.
	 */
	private Object ownerID;
	/**
	 * Read-only member views in screen order; each new one is placed below the last entry.
	 */
	private List<TextView> textViewMembers;
	private String currentObjectId;
	/**
	 * Only the watcher from the latest addChangeListener call is held here, so
	 * removeTextChangedListener(txtwt) can detach only that one.
	 */
	TextWatcher txtwt = null;
	private RelativeLayout rlGroupNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newgroup);
		// Pins the screen to its current orientation before any views are filled.
		setOrient();

		// Parse has to be initialised with the application id and client key before any query
		// below runs.
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		ParseAnalytics.trackAppOpened(getIntent());

		try {
			// Extras can be null; in that case a new group is being created.
			b = getIntent().getExtras();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The views must be bound before getCurrentGroups, because its callbacks write into them.
		initialize();

		if (b != null) {
			getCurrentGroups();
		} else {
			try {
				// A new group has nothing stored on the server to delete, so the button is hidden.
				deletebutton.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setOrient() {
		// Locks the activity to the orientation the device is in now. The natural orientation is
		// inferred from rotation and size: for example, a phone at ROTATION_90 that is 1920 wide
		// and 1080 high is wider than tall, so it takes the portrait-natural branch and gets
		// LANDSCAPE. A tablet at ROTATION_90 that is taller than wide takes the else branch and
		// gets PORTRAIT.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
				&& height > width
				|| (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
				&& width > height) {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		setRequestedOrientation(orientation);
	}

	private void getCurrentGroups() {
		// Without an objectID extra nothing is loaded and no progress dialog appears.
		currentObjectId = b.getString("objectID");
		if (currentObjectId != null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loadinggroup));
			// The dialog cannot be cancelled, so the form stays blocked until a getUpdatedData
			// callback dismisses it.
			dialog.setCancelable(false);
			dialog.show();
			getUpdatedData();
			// latestMember is still null here for a stored group, so this only creates txtwt; the
			// watcher is attached later, after the members are filled in.
			addChangeListener();
		}
	}

	private void getUpdatedData() {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("group");
		// objectId is the Parse record key, so this matches the one group passed in the extras.
		query.whereEqualTo("objectId", currentObjectId);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> results, ParseException e) {
				// A failed query says why; a group that is gone leaves an empty form.
				if (e != null) {
					dialog.dismiss();
					showError(e);
					return;
				}
				if (results.isEmpty()) {
					dialog.dismiss();
				}
				for (final ParseObject e2 : results) {
					ParseFile imageByteArray = (ParseFile) e2.get("image");
					// The group's image is downloaded separately from the record, and the form is
					// filled only after it arrives.
					imageByteArray.getDataInBackground(new GetDataCallback() {

						@Override
						public void done(byte[] data, ParseException error) {
							// A failed download or undecodable bytes yield null, so the camera
							// drawable is shown and saved instead.
							bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0,
									data.length);

							if (bitmap == null) {
								bitmap = BitmapFactory.decodeResource(
										getResources(), R.drawable.camera);
							}

							// The image is cached as <objectId>.png in the photonote folder, and
							// the old file is deleted first so each load replaces it.
							String newDirectory = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/photonote/";
							try {
								File currentDir = new File(newDirectory);
								if (!currentDir.exists()) {
									currentDir.mkdirs();
								}
								imageurl = newDirectory + currentObjectId
										+ ".png";
								File pictureImage = new File(newDirectory,
										currentObjectId + ".png");
								if (pictureImage.exists()) {
									pictureImage.delete();
								}
								pictureImage.createNewFile();

								OutputStream fOut = new FileOutputStream(
										pictureImage);

								// PNG is lossless, so the quality value of 100 has no effect on
								// the output.
								bitmap.compress(Bitmap.CompressFormat.PNG, 100,
										fOut);

								takenPicture.setImageBitmap(bitmap);

								fOut.flush();
								fOut.close();

								// This local onlineDatabase shadows the field; the cached row
								// stores the group name, the type "group", the PNG path and the
								// id.
								onlineDatabase onlineDB = new onlineDatabase(
										NewGroup.this);
								onlineDB.open();
								onlineDB.updateEntry(
										e2.getString("Groupname"),
										"group",
										newDirectory + currentObjectId + ".png",
										currentObjectId);
								onlineDB.close();
							} catch (Exception e) {
								// Without a local copy the group is still shown.
								e.printStackTrace();
							}
							try {
								dialog.dismiss();

								if (groupMembers.size() > 2
										&& groupMembers.get(1).getText()
												.toString().length() == 0) {
									groupMembers.remove(1);
								}

								groupName.setText(e2.getString("Groupname"));
								tvGroupName.setText(e2.getString("Groupname"));
								// members holds upper-cased usernames. The first one goes into the
								// layout's own field or TextView, and each later one gets a new
								// view below it.
								ArrayList<String> users = (ArrayList<String>) e2
										.get("members");

								// With several members the first field gets no watcher, because
								// the trailing empty field is added after the last member instead.
								// With exactly one member, the marker trick below appends that
								// empty field after it. With none, the empty first field itself is
								// watched.
								if (users.size() > 0) {
									if (users.size() > 1) {
										tvGroupMember.setText(users.get(0));
										groupMember
												.removeTextChangedListener(txtwt);
										groupMember.setText(users.get(0));
									} else {
										tvGroupMember.setText(users.get(0));
										groupMember.setText(users.get(0));

										latestMember = groupMember;
										addChangeListener();

										// Changing the text fires the watcher,
										// which appends a new empty field;
										// the marker is stripped again below.
										String text = latestMember.getText()
												.toString();
										text = text + "!@!#!$!";
										latestMember.setText(text);

										// By now setNewEditText has moved the watcher onto the new
										// empty field, so stripping the marker from field 0 adds
										// no further field.
										groupMembers.get(0)
												.removeTextChangedListener(
														txtwt);
										text = groupMembers.get(0).getText()
												.toString();
										text = text.replace("!@!#!$!", "");
										groupMembers.get(0).setText(text);
									}
								} else {
									latestMember = groupMember;
									addChangeListener();
								}
								textViewMembers.add(tvGroupMember);
								ownerID = e2.getString("groupleader");
								// Only the group leader, compared by Parse user objectId, gets
								// editable fields.
								if (e2.getString("groupleader").equals(
										ParseUser.getCurrentUser()
												.getObjectId())) {
									TextView title = (TextView) findViewById(R.id.tPhotoNote);
									title.setText(getString(R.string.edit));

									// Example with members [A, B, C]: field 0 already shows A, i =
									// 1 adds a field for B and i = 2 adds one for C. Because C is
									// the last member, the marker on C fires the watcher, which
									// appends an empty field 3, and C's text is then restored
									// through groupMembers.get(2).
									for (int i = 1; i < users.size(); i++) {
										setNewEditText(users.get(i));

										if (i + 1 >= users.size()) {
											String text = latestMember.getText()
													.toString();
											text = text + "!@!#!$!";
											latestMember.setText(text);

											groupMembers.get(i)
													.removeTextChangedListener(
															txtwt);
											text = groupMembers.get(i).getText()
													.toString();
											text = text
													.replace("!@!#!$!", "");
											groupMembers.get(i).setText(text);

										}

									}

								} else {
									TextView title = (TextView) findViewById(R.id.tPhotoNote);
									title.setText(getString(R.string.group));

									TextView backbutton = (TextView) findViewById(R.id.tOnline);
									backbutton.setText(getString(R.string.details));

									RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);

									// Non-leaders cannot save, so the save button is taken out of
									// the top bar.
									topbar.removeView(addbutton);

									// New params carry no layout rules, so the delete button,
									// which leaves the group for a non-leader, loses its old
									// placement and gets zero margins.
									RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
											deletebutton.getWidth(),
											deletebutton.getHeight());
									layoutparams.setMargins(0, 0, 0, 0);
									deletebutton.setLayoutParams(layoutparams);

									// Each switcher flips from the editable field to its TextView,
									// which makes the name and first member read-only.
									switcherName.showNext();
									switchMember.showNext();

									for (int i = 1; i < users.size(); i++) {
										setNewTextView(users.get(i));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}

	private void initialize() {
		addbutton = (Button) this.findViewById(R.id.bSaveButton);
		takenPicture = (ImageView) this.findViewById(R.id.ivTakenPicture);
		groupName = (EditText) this.findViewById(R.id.etGroupName);
		groupMember = (EditText) this.findViewById(R.id.etGroupMember);
		rlGroupNames = (RelativeLayout) this.findViewById(R.id.rlNoteContent);

		addbutton.setOnClickListener(this);
		takenPicture.setOnClickListener(this);

		// A fresh list each time, seeded with the layout's own member field as entry 0.
		groupMembers = new ArrayList<EditText>();

		groupMembers.add(groupMember);

		deletebutton = (Button) this.findViewById(R.id.bDeleteButton);
		deletebutton.setOnClickListener(this);

		textViewMembers = new ArrayList<TextView>();

		tvGroupName = (TextView) this.findViewById(R.id.tvGroupName);
		tvGroupMember = (TextView) this.findViewById(R.id.tvGroupMember);

		textViewMembers.add(tvGroupMember);

		switcherName = (ViewSwitcher) this.findViewById(R.id.groupnameflipper);
		switchMember = (ViewSwitcher) this
				.findViewById(R.id.groupmemberflipper);

		// Only a new group watches the first field now; for a stored group getUpdatedData attaches
		// the watcher after filling in the members.
		if (b == null) {
			latestMember = groupMember;
			addChangeListener();
		}

	}

	private void addChangeListener() {
		// Any text change in the watched field calls setNewEditText(""). That call first detaches
		// this watcher from the field, so each field adds at most one new field, on its first
		// change.
		txtwt = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				setNewEditText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		if (latestMember != null)
			latestMember.addTextChangedListener(txtwt);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// An empty string is stored when no picture exists, so onRestoreInstanceState can call
		// length() on the value without a null check.
		if (imageurl.length() > 0) {
			outState.putCharSequence("picture", imageurl);

		} else {
			outState.putCharSequence("picture", "");
		}

		outState.putString("groupname", groupName.getText().toString());

		// Every field's text is saved, including the empty trailing one.
		String stringArrayNames[] = new String[groupMembers.size()];

		for (int i = 0; i < groupMembers.size(); i++) {
			stringArrayNames[i] = groupMembers.get(i).getText().toString();
		}

		outState.putStringArray("groupMembers", stringArrayNames);

		outState.putString("orient", "true");
		// The camera writes to imageUri, which the result reads after a recreated screen too.
		outState.putParcelable("imageUri", imageUri);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// setPic falls back to the camera drawable if the saved path no longer decodes.
		if (savedInstanceState.getString("picture").length() > 0) {
			imageurl = savedInstanceState.getString("picture");

			setPic();
		}
		imageUri = savedInstanceState.getParcelable("imageUri");
		// A stored group gets its name and members from the server again once it loads.
		if (b != null) {
			return;
		}
		String stringArrayNames[] = savedInstanceState
				.getStringArray("groupMembers");

		// The currently watched trailing field is dropped from the list, detached and removed from
		// the layout, and currentEmailPosition is stepped back to match before the saved fields
		// are rebuilt.
		groupMembers.remove(latestMember);
		latestMember.removeTextChangedListener(txtwt);
		rlGroupNames.removeView(latestMember);
		groupName.setText(savedInstanceState.getString("groupname"));

		currentEmailPosition--;

		// Entry 0 is the layout's own field, whose text the framework restores. Example: saved
		// ["A", "B", ""] creates fields "B" and "", and the last of these becomes the watched
		// field.
		for (int i = 1; i < stringArrayNames.length; i++)
		{
			setNewEditText(stringArrayNames[i]);
		}

	}

	public void setImage(Bitmap bitmap) {

		takenPicture.setImageBitmap(bitmap);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	// This prevents a warning later
	protected int sizeOf(Bitmap data) {
		// Before API 12 the size is row bytes times height; for example, 100 rows of 400 bytes
		// give 40000.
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
					String name = groupName.getText().toString();

					// A name is required; saveGroup dismisses the progress dialog in its
					// callbacks.
					if (name.length() > 0) {

						System.gc();
						dialog = ProgressDialog.show(this, "",
								getString(R.string.uploading));
						saveGroup();

					} else {
						new AlertDialog.Builder(NewGroup.this)
								.setTitle(R.string.error)
								.setMessage(getString(R.string.nameyourgroup))
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.show();
					}

				} catch (Exception e) {
					// If saveGroup throws before any request starts, the progress dialog would
					// otherwise stay on screen.
					dialog.dismiss();
				}

				break;

			case R.id.bDeleteButton:
				// ownerID is null for a new group, so the button just returns to the list; the
				// leader deletes the group and any other member leaves it.
				if (ownerID == null) {
					Intent backToOnlineMain = new Intent(NewGroup.this,
							onlineMain.class);
					startActivity(backToOnlineMain);
					finish();
				} else if (ownerID.equals(ParseUser.getCurrentUser()
						.getObjectId())) {
					deleteGroup();
				} else {
					leaveGroup();
				}
				break;

			case R.id.ivTakenPicture:
				// Remembers the current path so a failed gallery pick can restore it.
				backupLocation = imageurl;
				startDialog();
				break;
		}

	}

	/**
	 * Asks for confirmation, fetches the group again, removes the current user's name from its
	 * stored members, saves it and returns to onlineMain; a failed fetch or save shows the error
	 * and stays here.
	 */
	private void leaveGroup() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle(R.string.leavegroup);
		myAlertDialog.setMessage(getString(R.string.leavegrouptext));
		myAlertDialog.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {

						ParseQuery<ParseObject> query = ParseQuery
								.getQuery("group");
						query.getInBackground(currentObjectId,
								new GetCallback<ParseObject>() {
									public void done(
											final ParseObject updateGroup,
											ParseException e) {
										if (e == null) {

											// The progress dialog appears only after the fetch
											// succeeds and is dismissed in the save callback.
											dialog = ProgressDialog
													.show(NewGroup.this,
															"",
															getString(R.string.leaving));

											ArrayList<String> mem = new ArrayList<String>();

											// The username is upper-cased as saveGroup stores
											// members.
											// The stored members are walked, since a member who
											// is not the leader has only the first one in an
											// EditText.
											for (String str : (ArrayList<String>) updateGroup
													.get("members")) {
												if (!str.equals(ParseUser
																.getCurrentUser()
																.getUsername().toUpperCase(Locale.getDefault()))) {
													mem.add(str);
												}
											}
											updateGroup.put("members", mem);

											updateGroup
													.saveInBackground(new SaveCallback() {

														@Override
														public void done(
																ParseException e) {
															dialog.dismiss();
															if (e != null) {
																showError(e);
																return;
															}

															Intent backToOnlineMain = new Intent(
																	NewGroup.this,
																	onlineMain.class);
															startActivity(backToOnlineMain);

															finish();
														}
													});
										} else {
											showError(e);
										}
									}
								});
					}
				});
		myAlertDialog.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		myAlertDialog.show();
	}

	/**
	 * Asks for confirmation, deletes the group record, then deletes every note whose groupId
	 * matches and returns to onlineMain.
	 */
	private void deleteGroup() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle(R.string.deletegroup);
		myAlertDialog.setMessage(getString(R.string.deletegrouptext));
		myAlertDialog.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {

						dialog = ProgressDialog.show(NewGroup.this, "",
								getString(R.string.deleting));

						ParseObject.createWithoutData("group", currentObjectId)
								.deleteInBackground(new DeleteCallback() {
									@Override
									public void done(ParseException e) {
										// A group that could not be deleted keeps its notes.
										if (e != null) {
											dialog.dismiss();
											showError(e);
											return;
										}

										// also delete all notes of this group
										ParseQuery<ParseObject> query = ParseQuery
												.getQuery("notes");
										query.whereEqualTo("groupId",
												currentObjectId);
										query.findInBackground(new FindCallback<ParseObject>() {
											@Override
											public void done(
													List<ParseObject> parseObjects,
													ParseException e) {

												// The screen returns to the list once this callback
												// runs, whatever the result of deleting the notes.
												ParseObject.deleteAllInBackground(
														parseObjects,
														new DeleteCallback() {
															@Override
															public void done(
																	ParseException e) {

																dialog.dismiss();

																Intent backToOnlineMain = new Intent(
																		NewGroup.this,
																		onlineMain.class);
																startActivity(backToOnlineMain);

																finish();

															}
														});
											}
										});

									}
								});

					}
				});
		myAlertDialog.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		myAlertDialog.show();

	}

	/**
	 * Builds the member list and an uploadable PNG from the form, then creates a new group record
	 * or overwrites the fields of the stored one. Each path dismisses the progress dialog and
	 * closes onlineDB in its callback.
	 */
	private void saveGroup() {

		onlineDB.open();

		String groupName = this.groupName.getText().toString();

		// Names are upper-cased with the default locale, the same form leaveGroup compares
		// against. Example: fields ["bob", "ann", ""] give ["BOB", "ANN"].
		ArrayList<String> members = new ArrayList<String>();

		// the last field is always the empty one for a new member
		for (int i = 0; i < groupMembers.size() - 1; i++) {
			members.add((groupMembers.get(i).getText().toString())
					.toUpperCase(Locale.getDefault()));
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// The chosen picture is read from its path, and the nophoto drawable is used when there is
		// no path or the file will not decode.
		bitmap = BitmapFactory.decodeFile(imageurl);

		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.nophoto);
		}

		// Height is checked before width, and integer division rounds down. A 1200×1600 picture
		// gives 1600 / 350 = 4, so 300×400 is uploaded. An 800×300 picture gives 800 / 466 = 1, so
		// it stays unchanged, as does one 400 high.
		if (bitmap.getHeight() > 350) {
			newRatio = bitmap.getHeight() / 350;
		} else if (bitmap.getWidth() > 466) {
			newRatio = bitmap.getWidth() / 466;
		}

		Bitmap bm = Bitmap.createScaledBitmap(bitmap,
				bitmap.getWidth() / newRatio,
				bitmap.getHeight() / newRatio, false);
		bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] image = stream.toByteArray();

		// Create the ParseFile
		ParseFile file = new ParseFile("groupImage.png", image);
		// Upload the image into Parse Cloud
		file.saveInBackground();

		if (b == null) {
			final ParseObject createGroup = new ParseObject("group");
			createGroup.put("Groupname", groupName);
			createGroup.put("members", members);
			// A new group's leader is the current user's objectId, which later decides edit versus
			// read-only access.
			createGroup.put("groupleader", ParseUser.getCurrentUser()
					.getObjectId());
			createGroup.put("image", file);

			createGroup.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					dialog.dismiss();
					onlineDB.close();
					// A failed save stays on this screen, so nothing typed is lost.
					if (e != null) {
						showError(e);
						return;
					}

					Intent backToOnlineMain = new Intent(NewGroup.this,
							onlineMain.class);
					startActivity(backToOnlineMain);

					finish();
				}
			});
		} else {

			final String name = groupName;
			final ArrayList<String> mem = members;
			final ParseFile img = file;

			ParseQuery<ParseObject> query = ParseQuery.getQuery("group");
			query.getInBackground(currentObjectId,
					new GetCallback<ParseObject>() {
						public void done(final ParseObject updateGroup,
										 ParseException e) {
							if (e == null) {

								try {
									// The local cached row for this group is removed before the
									// record is overwritten.
									onlineDB.deleteEntry(currentObjectId);
								} catch (Exception e1) {
									e1.printStackTrace();
								}

								updateGroup.put("Groupname", name);
								updateGroup.put("members", mem);
								updateGroup.put("image", img);

								updateGroup.saveInBackground(new SaveCallback() {

									@Override
									public void done(ParseException e) {
										dialog.dismiss();
										onlineDB.close();
										if (e != null) {
											showError(e);
											return;
										}

										Intent backToOnlineMain = new Intent(
												NewGroup.this, onlineMain.class);
										startActivity(backToOnlineMain);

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

		// The toast appears as soon as the requests are started, without waiting for their
		// callbacks.
		Toast.makeText(NewGroup.this, "Image Uploaded", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back always opens onlineMain and finishes this screen, instead of the default back
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToMain();
			handled = true;

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void goToMain() {
		Intent mainIntent = new Intent(NewGroup.this, onlineMain.class);
		startActivity(mainIntent);

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GALLERY_PICTURE) {
			if (resultCode == RESULT_OK) {

				// The gallery result is a content URI; its DATA column gives the file path that
				// setPic and saveGroup decode.
				Uri _uri = data.getData();

				// User had pick an image.
				Cursor cursor = getContentResolver()
						.query(_uri,
								new String[]{android.provider.MediaStore.Images.ImageColumns.DATA},
								null, null, null);
				if (cursor != null) {
					// Only the first row is read, and column 0 is the only projected column, DATA.
					// Link to the image; an empty cursor has none.
					imageurl = cursor.moveToFirst() ? cursor.getString(0) : null;
					cursor.close();

					if (imageurl == null || imageurl.length() < 1) {
						errorLoadingImage();
					} else {
						setPic();
					}
				} else {
					errorLoadingImage();
				}
			}

		}

		else {
			if (resultCode == RESULT_OK) {

				try {

					// The camera wrote into imageUri, which negativeButtons created; its file path
					// becomes the current picture. If resolving the path throws, imageurl is left
					// unchanged.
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
		new AlertDialog.Builder(NewGroup.this)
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

	/**
	 *
	 * @param contentUri
	 * @return Path of the picture
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		// managedQuery ties the cursor's lifetime to this activity, so it is not closed here; only
		// the first row's DATA column is read.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void setPic() {

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		// inSampleSize 4 decodes every fourth pixel in each direction; for example, a 2000×1500
		// file becomes 500×375, a sixteenth of the pixels.
		int scaleFactor = 4;

		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		bitmap = BitmapFactory.decodeFile(imageurl, bmOptions);

		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.camera);
		}

		takenPicture.setImageBitmap(bitmap);

		System.gc();
	}

	private void startDialog() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle(R.string.selectIntent);
		myAlertDialog.setMessage(getString(R.string.gallerycamera));

		// A new group offers both gallery and camera; for a stored group only the leader gets
		// them, while anyone can view an existing picture.
		if (ownerID == null) {
			positiveButton(myAlertDialog);
			negativeButtons(myAlertDialog);
		} else {
			if (ownerID.equals(ParseUser.getCurrentUser().getObjectId()))
				positiveButton(myAlertDialog);

			if (ownerID.equals(ParseUser.getCurrentUser().getObjectId()))
				negativeButtons(myAlertDialog);
		}

		if (imageurl.length() > 0) {
			myAlertDialog.setNeutralButton(R.string.viewCurrentImage,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
											 int which) {

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse("file://"
									+ imageurl), "image/*");
							startActivity(intent);
						}
					});
		}

		myAlertDialog.show();

	}

	private void setNewEditText(String text) {

		// Only the newest field should grow the list, so the watcher leaves the previous last
		// field.
		if (latestMember != null)
			latestMember.removeTextChangedListener(txtwt);

		final EditText newMember = new EditText(this);
		newMember.setTag("groupmember");
		newMember.setText(text);
		newMember.setTextColor(Color.WHITE);
		newMember.setInputType(InputType.TYPE_CLASS_TEXT);
		// Set id of text view dynamically
		newMember.setId(2131304990 + currentEmailPosition);

		newMember.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inputfields));

		RelativeLayout.LayoutParams rlRl = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		// set layout attributes

		rlRl.setMargins(5, 25, 5, 0);

		// The first added field goes below the member switcher; each later one goes below the
		// current last field.
		if (groupMembers.size() == 1) {
			rlRl.addRule(RelativeLayout.BELOW, switchMember.getId());
		} else {
			rlRl.addRule(RelativeLayout.BELOW, groupMembers.get(
					groupMembers.size() - 1).getId());
		}

		newMember.setHint(getString(R.string.groupemail));

		newMember.setLayoutParams(rlRl);

		rlGroupNames.addView(newMember);

		groupMembers.add(newMember);

		latestMember = newMember;
		// The new field becomes the watched one, and its first change will append yet another
		// field.
		addChangeListener();

		currentEmailPosition++;
	}

	private void setNewTextView(String text) {

		final TextView newMember = new TextView(this);
		newMember.setTag("groupmember");
		newMember.setText(text);
		newMember.setTextSize(18);
		newMember.setTextColor(Color.WHITE);
		// Set id of text view dynamically
		newMember.setId(2131304990 + currentEmailPosition);

		newMember.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inputfields));

		RelativeLayout.LayoutParams rlRl = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		// set layout attributes

		rlRl.setMargins(5, 25, 5, 0);

		// The first TextView added goes below the member switcher; later ones go below the last
		// entry in textViewMembers.
		if (currentEmailPosition == 0) {
			rlRl.addRule(RelativeLayout.BELOW, R.id.groupmemberflipper);
		} else {
			rlRl.addRule(RelativeLayout.BELOW, textViewMembers.get(
					textViewMembers.size() - 1).getId());
		}

		newMember.setHint(getString(R.string.groupemail));

		newMember.setLayoutParams(rlRl);

		textViewMembers.add(newMember);
		rlGroupNames.addView(newMember);

		currentEmailPosition++;
	}

	private AlertDialog.Builder negativeButtons(AlertDialog.Builder myAlertDialog) {

		myAlertDialog.setNegativeButton(R.string.camera,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
										 int which) {

						// A new MediaStore row is inserted and its URI passed as EXTRA_OUTPUT, so
						// the camera writes the full image there. imageUri is kept for
						// onActivityResult and saved across recreation.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, "New Note");
						values.put(MediaStore.Images.Media.DESCRIPTION,
								"Created with your camera");
						// imageUri is the current activity attribute,
						// define and save it for later usage
						imageUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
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
					private Intent pictureActionIntent;

					@Override
					public void onClick(DialogInterface dialogInterface,
										 int which) {

						// ACTION_GET_CONTENT limited to images; the result returns under
						// GALLERY_PICTURE.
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
