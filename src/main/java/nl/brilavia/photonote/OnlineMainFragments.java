/*
 * Lists the groups the signed-in user belongs to or leads as rows of picture and title, first from
 * a local cache and then brought in line with the Parse server, and may show an interstitial ad
 * once per day. onCreateView starts checkDatabase, whose thread reads cached group rows and their
 * PNG files into the parallel lists photoBitmaps, photoTitles, objectID and photoLocations, which
 * share one index per group. When that read ends, AsyncTaskRunner queries the server, drops cached
 * groups the server no longer returns and downloads pictures for new ones into the same lists, the
 * files and the database. A polling thread started in onPostExecute watches photoBitmaps grow and
 * has setData build one row per new index on the UI thread, and a tap on a row opens
 * onlineNoteMain with that group's object id.
 */
package nl.brilavia.photonote;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.InterstitialAd;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("HandlerLeak") 
public class OnlineMainFragments extends Fragment implements View.OnClickListener, AdListener{

	/**
	 * Created only after the cached groups are loaded, and cancelled in onDestroy.
	 */
	AsyncTaskRunner runner;
	/**
	 * Holds the last bitmap decoded from the cache; each one is also appended to photoBitmaps.
	 */
	private Bitmap bitmap;
	protected String format;
	/**
	 * Written by the server query callback and read by the polling thread, hence volatile; while
	 * it is null the polling thread keeps waiting.
	 */
	private volatile List<ParseObject> currentGroups;
	protected ProgressDialog progressBar;
	/**
	 * Preferences file that keeps lastAdDate, the day an interstitial was last shown.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		database = new Database(getActivity());
		try {
			// The screen size sizes each row in setData; if reading it fails both stay 0, so rows
			// and images get a size of 0.
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();  // deprecated
			screenHeight = display.getHeight();  // deprecated

		} catch (Exception e) {
			e.printStackTrace();  
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragmentphotonote, container, false);
		
		// Loading starts here, but the ad is only shown if loadAd has made this fragment its
		// listener.
		interstitial = new InterstitialAd(getActivity(), "YOUR_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest();  
		adRequest.addTestDevice("YOUR_TEST_DEVICE_ID"); 
		interstitial.loadAd(adRequest);
		
		// Starts the chain of cache read, then server check, then row building; the view is
		// returned before any row exists.
		checkDatabase();

		return view;
	}
	/**
	 * Makes this fragment the interstitial's listener, so onReceiveAd can show the ad, only when
	 * the stored day is before today or a date is missing. Both dates pass through yyyy-MM-dd, so
	 * the time of day is dropped.
	 */
	@SuppressLint("SimpleDateFormat")
	public void loadAd() {
		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Date cDate = new Date();
		String fDate = new SimpleDateFormat("yyyy-MM-dd").format(cDate);
		String getlastdate = settings.getString("lastAdDate", "");
		System.out.println(getlastdate + "hiero");
		Date currentdate = null;
		Date lastdate = null;
		try {
			currentdate = new SimpleDateFormat("yyyy-MM-dd").parse(fDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		System.out.println(currentdate + "hiereo");
		try {
			lastdate = new SimpleDateFormat("yyyy-MM-dd").parse(getlastdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Fields are compared in order year, month, day: a stored date in an earlier year passes
		// even if its month is later, and a stored date of today fails every test, so the listener
		// is left unset.
		if (currentdate != null && lastdate != null) {
			if (lastdate.getYear() < currentdate.getYear()) {
				interstitial.setAdListener(this);
			} else if (lastdate.getMonth() < currentdate.getMonth()) {
				interstitial.setAdListener(this);
			} else if (lastdate.getDate() < currentdate.getDate()) {
				System.out.println(lastdate + "hierefdfdo");
				interstitial.setAdListener(this);
			} 
		} else {
			// When either date is missing after parsing, the ad is allowed.
			System.out.println("hier");
			interstitial.setAdListener(this);
		}
	}
	/**
	 * Acts only for the interstitial; today's date is stored before showing, so a later loadAd on
	 * the same day will not register the listener again.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onReceiveAd(Ad ad) {
		System.out.println("ad " + ad);
		if (ad == interstitial) {
			SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			Date cDate = new Date();
			String fDate = new SimpleDateFormat("yyyy-MM-dd").format(cDate);
			editor.putString("lastAdDate", fDate);
			editor.commit();

			String getlastdate = settings.getString("lastAdDate", "");
			System.out.println(getlastdate + "hiero");

			interstitial.show();
		}
	}
	/**
	 * Locks the requested orientation to the current one; from FROYO on, the display rotation
	 * picks the reverse variant. Example: portrait at ROTATION_180 asks for reverse portrait,
	 * landscape at ROTATION_270 asks for reverse landscape. Before FROYO only plain portrait or
	 * landscape is requested.
	 */
	@SuppressLint("InlinedApi")
	private void setOrient() {
		switch (getResources().getConfiguration().orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else {

				int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();            

				if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				else {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}   
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else {

				int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();            

				if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
			break;
		}
	}
	/**
	 * Syncs the cached groups with the server. doInBackground only launches the query; the work
	 * happens in its callbacks, and onPostExecute starts the thread that turns new entries into
	 * rows.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {

		/**
		 * Set once stale groups are pruned; the polling thread builds no rows until it is true, so
		 * pruned groups never get a row.
		 */
		protected volatile boolean dbChecked;
		/**
		 * Separate from the fragment's progressBar: it holds the download dialog, which
		 * onProgressUpdate advances and the polling thread dismisses.
		 */
		protected ProgressDialog progressBar;

		@SuppressLint("SimpleDateFormat")
		@Override
		protected String doInBackground(String... params) {
			try {
				// Matches groups whose members field equals the user's name or whose groupleader
				// is the user's object id, combined with or.
				final ParseQuery<ParseObject> arrayMembers = ParseQuery.getQuery("group"); 
				arrayMembers.whereEqualTo("members", ParseUser.getCurrentUser().getUsername()); 

				final ParseQuery<ParseObject> groupLeader = ParseQuery.getQuery("group"); 
				groupLeader.whereEqualTo("groupleader", ParseUser.getCurrentUser().getObjectId()); 

				List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
				queries.add(arrayMembers);
				queries.add(groupLeader);

				ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);

				// findInBackground returns at once, so doInBackground returns and onPostExecute
				// starts polling before any result arrives.
				mainQuery.findInBackground(new FindCallback<ParseObject>() {
					public void done(final List<ParseObject> results, com.parse.ParseException e) {
						// Without the server's list nothing is pruned or downloaded, and the
						// polling thread ends.
						if (e != null) {
							done = true;
							return;
						}
						// Published for the polling thread, whose finish test compares against its
						// size.
						currentGroups = results;

						// Collects the server's ids so stale local entries can be found.
						ArrayList<String> tempArray = new ArrayList<String>();
						for (ParseObject po : currentGroups) {
							String object = po.getObjectId();
							tempArray.add(object);
						}

						// drop local groups that are no longer on the server
						for (int dbPos = 0; dbPos <= objectID.size(); dbPos++){
							try {
								// A stale entry loses its PNG file and database row, then its slot
								// in each parallel list; dbPos is stepped back because the next
								// entry shifts into the same index. Each step's exception is
								// caught, so one failure does not stop the loop.
								if (!tempArray.contains(objectID.get(dbPos))) {

									String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/photonote/";
									File file = new File(fullPath, objectID.get(dbPos) + ".png"); 
									if (file.exists ()) 
										file.delete(); 

									onlineDB.deleteEntry(objectID.get(dbPos));

									objectID.remove(dbPos);
									photoBitmaps.remove(dbPos);
									photoTitles.remove(dbPos);
									photoLocations.remove(dbPos);
									photoCounter--;
									dbPos--;

								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}


						dbChecked = true;

						// A dialog is shown when the server and local counts differ. Example: 5
						// server groups and 3 cached gives a dialog with max 5, and 2 downloads
						// below.
						if (currentGroups.size() != objectID.size()) {
							progressBar = new ProgressDialog(getView().getContext());
							progressBar.setCancelable(false);
							progressBar.setMessage(getString(R.string.downloadingnewdata));
							progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progressBar.setProgress(0);
							progressBar.setMax(currentGroups.size());
							progressBar.show();
						}
						// Only groups missing from objectID are fetched; each picture downloads on
						// its own, so entries are appended in the order the downloads finish, not
						// the server order.
						for (final ParseObject objects : results) {
							if (!objectID.contains(objects.getObjectId())) {
								final String groupName = objects.getString("Groupname");
								final SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyhhmmss");
								final ParseFile imageByteArray = (ParseFile)objects.get("image");
								imageByteArray.getDataInBackground(new GetDataCallback() {
									String fullPath = null;
									Bitmap bitmap;
									public void done(byte[] data, com.parse.ParseException e) {
										// photoCounter is raised with each id, so the file name
										// and the entry below read the id just added at
										// objectID.get(photoCounter - 1).
										objectID.add(objects.getObjectId());
										photoCounter++;
										if (e == null) {
											// Bytes that do not decode fall back to the camera
											// drawable, so a non-null bitmap is written and
											// listed.
											bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
											if (bitmap == null) {
												bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.camera);
											}

											format = s.format(new Date());
											fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/photonote/";

											try {
												// The folder is created on first use and an older
												// file with the same id is replaced; the finally
												// closes the stream even if compress throws.
												File dir = new File (fullPath); 
												if (!dir.exists())
												{
													dir.mkdirs();
												}
												File file = new File(fullPath, objectID.get((photoCounter - 1)) + ".png"); 
												if (file.exists ()) {
													file.delete(); 
												}
												try {
													file.createNewFile();
													OutputStream fOut = new FileOutputStream(file);
													try {
														bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

														fOut.flush();
													} finally {
														fOut.close();
													}
												} catch (Exception eB) {
													eB.printStackTrace();
												}
											} catch (Exception eA) { }

											// Appending the bitmap is what the polling thread
											// waits for; photoByteArray keeps the raw bytes
											// alongside.
											photoBitmaps.add(bitmap);
											photoByteArray.add(data);

											try {  
												// The "group" description is what checkDatabase's
												// query selects, so this row is read back from the
												// cache on the next visit.
												onlineDB.createEntry(groupName, "group", fullPath + objectID.get(photoCounter - 1) + ".png", objectID.get(photoCounter - 1), "");   
											} catch(Exception a) {
												a.printStackTrace();
											}
										} else {
											// A failed download still lists the group, without
											// a picture, and caches nothing, so the next visit
											// downloads it again.
											photoBitmaps.add(null);
										}
										// The title is added after both branches, so every
										// downloaded id gets a title whether or not its picture
										// arrived.
										photoTitles.add(groupName);
									}
								});
							}

						}

					}


				});
			} catch (Exception e) {
				e.printStackTrace();
				e.getMessage();
			}
			return "";

		}

		/**
		 * Builds a thread that waits for new bitmaps and hands each one to the UI thread through a
		 * Handler.
		 */
		@Override
		protected void onPostExecute(String result) {

			Thread background2 = new Thread(new Runnable() {
				// Handler() binds to the looper of the thread creating it; onPostExecute runs on
				// the UI thread, so handleMessage can build views.
				private final Handler handler = new Handler() {
					@Override  
					public void handleMessage(Message msg) {
						String responseString = msg.getData().getString("message");
						// Moves the dialog to the rows built so far, builds the row at
						// actualPosition, then publishProgress updates the dialog again.
						if (responseString.equals("true")) { 
							onProgressUpdate();

							setData(actualPosition);
							publishProgress();
						} 
					}
				};
				// hands each newly available bitmap to setData until all groups are shown
				public void run() {
					try {
						// The loop never sleeps; it keeps checking until done is set here, by
						// onDestroy or by a failed query.
						while (!done) {
							if (photoBitmaps != null) {
								if (dbChecked) {
									if (currentGroups != null) {
										// position counts bitmaps already announced. While
										// photoBitmaps is ahead, position steps up and one message
										// goes out; once it has caught up and reached the server
										// count, the loop ends. Example: 3 cached plus 2 downloads
										// sends 3 messages quickly, then one per finished
										// download, and stops when position reaches 5.
										if (photoBitmaps.size() <= position) {
											if (position >= currentGroups.size()) {
												done = true;


												if (progressBar != null) {
													progressBar.dismiss();
												}
											}
										} else if (photoBitmaps.size() > position) {
											position++;
											threadMsg("true");

										}
									}
								}
							}
						}
					} catch (Throwable t) {
						Log.i("Animation", "Thread  exception " + t);
					}
				}


				// Wraps the string in a Bundle under "message"; empty strings are not sent.
				private void threadMsg(String msg) {

					if (!msg.equals(null) && !msg.equals("")) {
						Message msgObj = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("message", msg);
						msgObj.setData(b);
						handler.sendMessage(msgObj);
					}
				}

			});
			background2.start();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(String... text) {
			if (progressBar != null) {
				progressBar.setProgress(actualPosition);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting done stops the polling thread in onPostExecute. Downloads and rows go on
		// while the screen is paused or stopped, so the database closes only here.
		done = true;
		if (runner != null) {
			runner.cancel(true);
		}
		onlineDB.close();
	}

	/**
	 * Id of the last row added; the next row is placed below it.
	 */
	int lastRl;
	TextView tv;
	ImageView imageNew;

	/**
	 * Bases for generated ids: the row at index c and its text both get rlId + c, its image tvId +
	 * c, and onClick matches these offsets to recognise a tapped row.
	 */
	int rlId = 2131309360;
	int tvId = 2131304990;
	/**
	 * Number of bitmaps the polling thread has announced; volatile because it is raised there and
	 * read by setData on the UI thread.
	 */
	volatile int position=0;
	RelativeLayout rl;
	RelativeLayout rlmain;
	Cursor c;
	/**
	 * Number of rows built, which is also the index of the next row to build.
	 */
	int actualPosition=0;
	ArrayList<RelativeLayout> links = new ArrayList<RelativeLayout>();
	ArrayList<ImageView> images = new ArrayList<ImageView>();
	ArrayList<TextView> texts = new ArrayList<TextView>();
	/**
	 * Copy-on-write so the polling thread can read its size while the cache thread and downloads
	 * append and pruning removes. A null entry stands for a missing picture.
	 */
	List<Bitmap> photoBitmaps = new CopyOnWriteArrayList<Bitmap>();
	ArrayList<String> photoTitles = new ArrayList<String>();
	ArrayList<byte[]> photoByteArray = new ArrayList<byte[]>();
	/**
	 * Server object id per entry; it tags every view of a row and names the cached PNG file.
	 */
	ArrayList<String> objectID = new ArrayList<String>();
	Database database;
	RelativeLayout imageRl;
	int screenWidth;
	int screenHeight;
	Button newnote;
	/**
	 * Created before the fragment is attached; checkDatabase replaces it with an opened instance,
	 * and onDestroy closes whichever is current.
	 */
	onlineDatabase onlineDB = new onlineDatabase(getActivity());
	boolean orientChange = true;
	/**
	 * Filled only from the cache, one file path per cached group.
	 */
	private ArrayList<String> photoLocations = new ArrayList<String>();

	View view;

	// Volatile, so the polling thread sees each change it waits for and does not spin forever.
	volatile boolean done = false;
	/**
	 * Equals the number of ids in objectID: raised per cached row and per download, lowered per
	 * pruned entry.
	 */
	int photoCounter = 0;

	/**
	 * Reads the cached groups on a background thread, reporting to a UI-thread Handler, and starts
	 * the server sync only after the read is done.
	 */
	private void checkDatabase() {
		Thread background = new Thread(new Runnable() {

			int progress;
			private int maxProgress;

			// Built while checkDatabase runs on the UI thread, so dialogs and the runner are
			// created on that thread; "true" closes the cache dialog and starts the runner.
			private final Handler handler = new Handler() {
				@Override  
				public void handleMessage(Message msg) {
					String aResponse = msg.getData().getString("message");
					if (aResponse.equals("true")) {
						if (progressBar != null) {
							progressBar.dismiss();
						}
						runner = new AsyncTaskRunner();
						runner.execute();
					} else if (aResponse.equals("progressCreate")) {
						progressBar = new ProgressDialog(getView().getContext());
						progressBar.setCancelable(false);
						progressBar.setMessage(getString(R.string.checklocal));
						progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressBar.setProgress(progress);
						progressBar.setMax(maxProgress);
						progressBar.show();
					} else if (aResponse.equals("progressUpdate")) {
						if (progressBar != null) {
							progressBar.setProgress(progress);
						}
					}
				}
			};
			@Override
			public void run() {
				try {
					try {
						onlineDB = new onlineDatabase(getActivity());
						try {
							onlineDB.open();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only rows marked 'group' are read, the same value downloads write; a
						// progress dialog appears only if there are any.
						Cursor place = onlineDB.ourDatabase.rawQuery("select * from Notes where note_description = 'group'", null);
						if (place.getCount() > 0) {
							progress = 0;
							maxProgress = place.getCount();

							threadMsg("progressCreate");
						}
						place.moveToFirst();
						while (!place.isAfterLast()) {
							progress++;
							photoLocations.add(onlineDB.getPhoto(place));
							BitmapFactory.Options bmOptions = new BitmapFactory.Options();
							bmOptions.inJustDecodeBounds = true;
							int scaleFactor = 2;

							// Decode the image file at half resolution
							bmOptions.inJustDecodeBounds = false;
							bmOptions.inSampleSize = scaleFactor;
							bmOptions.inPurgeable = true;

							// Example: a 1000 by 800 file decodes to 500 by 400. A missing or
							// unreadable file gives a null bitmap, which setData shows as nophoto.
							bitmap = BitmapFactory.decodeFile(onlineDB.getPhoto(place), bmOptions);
							photoBitmaps.add(bitmap );

							photoTitles.add(onlineDB.getTitle(place));
							objectID.add(onlineDB.getObjectId(place));
							threadMsg("progressUpdate");
							// Keeps photoCounter equal to the size of objectID, which the download
							// callbacks rely on for their index.
							photoCounter++;

							place.moveToNext();
						}
						place.close();
						// Sent after the cursor is closed, so the runner sees the whole cache; an
						// exception during the read is logged and skips this message, and the
						// server check does not start.
						threadMsg("true");

					} catch (Throwable t) {
						Log.i("Animation", "Thread  exception " + t);
					}
				} catch (Throwable e) {
					throw e;
				}

			}
			private void threadMsg(String msg) {

				if (!msg.equals(null) && !msg.equals("")) {
					Message msgObj = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("message", msg);
					msgObj.setData(b);
					handler.sendMessage(msgObj);
				}
			}

		});
		background.start();
	}

	/**
	 * Builds one row for index c from the parallel lists and places it under the previous row in
	 * rlNotes. Sizes come from the larger screen side: with 480 by 800 the row is 800/9 = 88
	 * pixels high and the image 800/8 = 100 pixels square.
	 */
	private void setData(int c) {	
		try {
			// each row's ids are offset from rlId / tvId by its position
			rl = (RelativeLayout) getView().findViewById(R.id.rlNotes);
			imageRl = new RelativeLayout(getActivity());

			int number = 0;
			if (screenHeight > screenWidth) {
				number = screenHeight;
			} else {
				number = screenWidth;
			}

			RelativeLayout.LayoutParams rlRl = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, number / 9));
			rlRl.setMargins(5, 10, 5, 0);
			rlRl.addRule(RelativeLayout.BELOW, lastRl);

			int rowPosition = c;

			imageRl.setId(rlId + rowPosition);
			imageRl.setClickable(true);
			imageRl.setBackgroundColor(Color.WHITE);
			imageRl.setLayoutParams(rlRl);
			imageRl.setOnClickListener(this);
			imageRl.setTag(objectID.get(c));

			rl.addView(imageRl);

			// Looks the row up again by its id to record it as the anchor for the next one.
			RelativeLayout layout = (RelativeLayout) getActivity().findViewById(rlId + rowPosition);
			lastRl = layout.getId();
			links.add(layout);

			imageNew = new ImageView(getActivity());
			imageNew.setTag(objectID.get(c));

			// A null bitmap, from a failed download or an unreadable file, shows the nophoto
			// image.
			if (photoBitmaps.get(c) == null) {
				imageNew.setImageResource(R.drawable.nophoto);
			} else {
				imageNew.setImageBitmap(photoBitmaps.get(c));
			}

			imageNew.setId(tvId + rowPosition);
			RelativeLayout.LayoutParams ivrl = new RelativeLayout.LayoutParams(new LayoutParams((number / 8), (number / 8)));
			ivrl.setMargins(3, 3, 3, 3);
			ivrl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			ivrl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageNew.setLayoutParams(ivrl);
			imageRl.addView(imageNew);
			imageNew.setOnClickListener(this);
			images.add(imageNew);

			TextView textView = new TextView(getActivity());
			textView.setId(rlId + rowPosition);
			textView.setText(photoTitles.get(c));

			RelativeLayout.LayoutParams tvrl = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			tvrl.setMargins(15, 3, 0, 3);
			tvrl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setClickable(true);
			textView.setTextColor(Color.BLACK);
			// The text sits right of the image by referring to the image's id.
			tvrl.addRule(RelativeLayout.RIGHT_OF, tvId + rowPosition);
			textView.setLayoutParams(tvrl);
			textView.setTag(objectID.get(c));
			texts.add(textView);
			textView.setOnClickListener(this);
		
			imageRl.addView(textView);

			actualPosition++;

			// When rows have caught up with position but the child count of rlNotes still differs
			// from the bitmap count, the next row is built at once rather than waiting for another
			// message.
			if (actualPosition == position) {
				if (rl.getChildCount() != photoBitmaps.size()) {
					setData(actualPosition);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens onlineNoteMain for the tapped group, passing the object id from the view's tag as
	 * "objectID". Rows and texts are matched against rlId offsets, images against tvId offsets,
	 * for j from 0 up to the server's group count.
	 */
	@Override
	public void onClick(View v) {

		if (v instanceof RelativeLayout) {
			for (int j = 0; j <= currentGroups.size(); j++) {
				if (rlId + j == v.getId()) {

					Intent newNote = new Intent (getActivity(), onlineNoteMain.class);
					Bundle b = new Bundle();
					newNote.putExtra("objectID",v.getTag().toString());
					newNote.putExtras(b);
					startActivity(newNote);
					return;
				}
			}
		} else if (v instanceof ImageView) {
			for (int j = 0; j <= currentGroups.size(); j++) {
				if (tvId + j == v.getId()) {

					Intent newNote = new Intent (getActivity(), onlineNoteMain.class);
					newNote.putExtra("objectID",v.getTag().toString());

					startActivity(newNote);
					return;
				}
			}
		} else if (v instanceof TextView) {
			for (int j = 0; j <= currentGroups.size(); j++) {
				if (rlId + j == v.getId()) {

					Intent newNote = new Intent (getActivity(), onlineNoteMain.class);
					newNote.putExtra("objectID",v.getTag().toString());
					startActivity(newNote);
					return;
				}
			}
		}
	}
	/**
	 * Only onReceiveAd acts; the other ad callbacks are left empty.
	 */
	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode error) {
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

}
