/*
 * Shows the notes of one group as a list of rows, first from the local database and picture files
 * and then brought in line with the Parse "notes" class. onCreateView locks the orientation and
 * starts a worker thread that loads local rows into the parallel lists objectID, photoBitmaps and
 * photoTitles, reporting to a main-thread Handler; when that finishes it runs AsyncTaskRunner. The
 * runner's query removes local notes that no longer exist online and downloads missing pictures,
 * appending to the same lists. Meanwhile a polling thread started in onPostExecute asks setData to
 * build one row per list entry until every online note is shown, then frees the orientation.
 * Clicking a row opens newOnlineNote with the note's id and the group id.
 */
package nl.brilavia.photonote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint({"HandlerLeak", "InlinedApi"})
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OnlineNoteFragments extends Fragment implements OnClickListener{
	
	private Bundle extras;
	// Group id taken from the activity intent's "objectID" extra; it filters both the local query
	// and the Parse query and is passed on as "groupID" when a note is opened.
	private String currentObjectId;
	RelativeLayout imageRl;
	// Id of the row added last; setData places each new row BELOW it and then moves this to the
	// new row.
	int lastRl;
	ImageView imageNew;
	RelativeLayout rl;
	TextView tv;
	// Filled once in onCreate; setData only uses the larger of the two values, so row sizes do not
	// depend on which side was longer at creation.
	int screenHeight;
	int screenWidth;
    RelativeLayout rlmain;
    // Server result list, null until the Parse query succeeds; the polling thread waits for it, so
    // it is volatile.
    private volatile List<ParseObject> currentNotes;
	protected String format;
    protected ProgressDialog progressBar;
	// Base ids: row k and its text get rlId + k, its image gets tvId + k, and onClick matches
	// clicks against these ranges.
	int rlId = R.id.rlNote;
	int tvId = R.id.tvNote;
	ArrayList<RelativeLayout>links = new ArrayList<RelativeLayout>();
	ArrayList<ImageView>images = new ArrayList<ImageView>();
	ArrayList<TextView>texts = new ArrayList<TextView>();
    AsyncTaskRunner runner;
    // Replaced on checkDatabase's worker thread by a database built with the attached activity;
    // onDestroy closes whichever instance is current.
    onlineDatabase onlineDB = new onlineDatabase(getActivity());
    // Number of rows the polling thread has requested; it only grows, one step per list entry it
    // has seen appear.
    volatile int position = 0;
    // Number of rows setData has actually built; it is always the index of the next row to build.
    int actualPosition = 0;
    // Read by the polling thread through size() while other code appends and removes entries,
    // which is why a copy-on-write list is used.
    List<Bitmap>photoBitmaps = new CopyOnWriteArrayList<Bitmap>();
    ArrayList<String>photoTitles = new ArrayList<String>();
    ArrayList<byte[]>photoByteArray = new ArrayList<byte[]>();
    // Index k in objectID, photoBitmaps and photoTitles describes the same note; every add and
    // remove in this class touches all three so the indexes stay aligned for setData.
    ArrayList<String>objectID = new ArrayList<String>();
    boolean orientChange= true;
    Cursor cursor;
    View view;
    Button newnote;
    Database database;
    // Only the local load adds file paths here, while pruning removes at the same index as the
    // other lists.
    private ArrayList<String> photoLocations = new ArrayList<>();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // When the intent has no extras, extras stays null and currentObjectId stays null.
        try {
            extras = getActivity().getIntent().getExtras();
        }catch (Exception e){
            e.printStackTrace();
        }		

        if (extras != null)
        	currentObjectId = extras.getString("objectID");        

        try{
        	Display display = getActivity().getWindowManager().getDefaultDisplay();
    	    // These deprecated calls give the display size in pixels for the orientation at
    	    // creation time.
    	    screenWidth = display.getWidth();
    	    screenHeight = display.getHeight();
        }catch (Exception e){
            e.printStackTrace();
        }
        		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {         
		// The view must exist before checkDatabase runs, because its handler later builds dialogs
		// from getView().
		view = inflater.inflate(R.layout.fragmentphotonote, container, false);				
		setOrient();
		checkDatabase();
		return view;
	}
	
    // Locks the activity to its current orientation so the screen does not rotate while rows load;
    // the lock is released with SCREEN_ORIENTATION_FULL_SENSOR when the sync ends or the query
    // fails.
    private void setOrient(){
        int orientation;
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
    	int height = dm.heightPixels;
        
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
            (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation=ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation=ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch(rotation) {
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
                break;
            }
        }
        getActivity().setRequestedOrientation(orientation);
    }

    private void checkDatabase(){
        // The Runnable is constructed on the main thread, so its Handler field binds to the main
        // looper; the worker thread reaches the UI only through threadMsg.
        Thread background = new Thread(new Runnable() {
            int progress;
            private int maxProgress;
            // After call for background.start this run method call
            public void run() {
                try {
                    onlineDB = new onlineDatabase(getActivity());

                    try {
                        // Open the database
                        onlineDB.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String note = "note";
                        // Load all notes of the current group
                        Cursor place = onlineDB.ourDatabase.rawQuery("select * from Notes where note_description =? AND note_group_objectId=?", new String[]{note, currentObjectId});

                        // A dialog is created only when there are rows; an empty result skips
                        // straight to the "true" message, which starts the runner.
                        if(place.getCount() > 0) {
                            progress = 0;
                            maxProgress = place.getCount();
                            threadMsg("progressCreate");
                        }

                        place.moveToFirst();

                        while (!place.isAfterLast()){
                            progress++;
                            photoLocations.add(onlineDB.getPhoto(place));
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            // A sample size of 2 halves each side, for example a 2000x1500 photo
                            // decodes as 1000x750, a quarter of the pixels.
                            int scaleFactor = 2;

                            // Decode the image file into a Bitmap at half size
                            bmOptions.inJustDecodeBounds = false;
                            bmOptions.inSampleSize = scaleFactor;
                            bmOptions.inPurgeable = true;
                            // Decodes into the fragment's shared bitmap field; a missing or
                            // unreadable file yields null, which setData shows as the nophoto
                            // image.
                            bitmap = BitmapFactory.decodeFile(onlineDB.getPhoto(place), bmOptions);

                            photoBitmaps.add(bitmap);
                            photoTitles.add(onlineDB.getTitle(place));
                            objectID.add(onlineDB.getObjectId(place));
                            // progress is a field of this Runnable that the main-thread handler
                            // reads when the message arrives.
                            threadMsg("progressUpdate");
                            photoCounter++;
                            place.moveToNext();
                        }
                        place.close();
                        // Sent only after the loop; if anything above throws, the catch ends the
                        // thread without this message, so the online check never starts.
                        threadMsg("true");
                } catch (Throwable t) {
                    //just end the background thread
                    Log.i("Animation", "Thread  exception " + t);
                }
            }
            private void threadMsg(String msg) {
                if (!msg.equals(null) && !msg.equals("")) {
                    // Wraps the string under the key "message", the only key the handler reads.
                    Message msgObj = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putString("message", msg);
                    msgObj.setData(b);
                    //Calls the handler to post the message.
                    handler.sendMessage(msgObj);
                }
            }
            private final Handler handler = new Handler() {
                @Override
                // This method is called once the message is posted
                public void handleMessage(Message msg) {
                    String aResponse = msg.getData().getString("message");
                    // "true" closes the local-load dialog and starts the online check.
                    if (aResponse.equals("true")) {
                        if(progressBar != null)
                            progressBar.dismiss();

                        runner = new AsyncTaskRunner();
                        runner.execute();
                    }else if(aResponse.equals("progressCreate")){
                        progressBar = new ProgressDialog(getView().getContext());
                        progressBar.setCancelable(false);
                        progressBar.setMessage(getString(R.string.checklocal));
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(progress);
                        progressBar.setMax(maxProgress);
                        progressBar.show();
                    }else if(aResponse.equals("progressUpdate")){
                        if(progressBar != null)
                            progressBar.setProgress(progress);
                    }
                }
            };
        } );
        background.start();
    }
		
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Setting done stops the polling thread started in onPostExecute. The runner is cancelled
		// as well. Downloads and rows go on while the screen is paused or stopped, so the local
		// database, which checkDatabase opened on its worker thread, closes only here.
		done = true;
		if(runner != null)
			runner.cancel(true);
        onlineDB.close();
	}

    @SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        // Set once pruning has finished; the polling thread builds no rows before that.
        protected volatile boolean dbChecked;
        protected ProgressDialog progressBar;

		@Override
		protected String doInBackground(String... params) {
            try{
            ParseQuery<ParseObject> arrayMembers =ParseQuery.getQuery("notes");
            // Stelt de query in: alle notities met de huidige groep als "groupId"
            arrayMembers.whereEqualTo("groupId", currentObjectId);
            // findInBackground returns at once, so doInBackground returns "" before any results
            // arrive. onPostExecute therefore waits for dbChecked and currentNotes instead of
            // assuming the sync is finished.
            arrayMembers.findInBackground(new FindCallback<ParseObject>() {
                public void done(final List<ParseObject> results, ParseException e) {
                    // Without the server's list nothing is pruned or downloaded, the polling
                    // thread ends and the orientation is free again.
                    if (e != null) {
                        done = true;
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        return;
                    }
                    // Kept for the polling thread and onClick, which compare against its size.
                    currentNotes = results;

                    // Tijdelijke array met de ids die online nog bestaan
                    ArrayList<String> tempArray=new ArrayList<>();
                    // Loopt door "results" om de ids eruit te halen
                    for (ParseObject po : currentNotes)
                        tempArray.add(po.getObjectId());

                    // Verwijdert lokale notities die online niet meer bestaan
                    for (int j = 0; j <= objectID.size(); j++) {
                        try{
                        // Only ids that are stored locally but missing from the server list are
                        // removed, together with their picture file and database row.
                        if (objectID.size() > 0 && !tempArray.contains(objectID.get(j))){
                            String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/photonote/";
                            File file = new File (fullPath, objectID.get(j)+".png");
                            if (file.exists()) {
                                file.delete();
                            }
                            onlineDB.deleteEntry(objectID.get(j));
                            // Removing at j shifts later entries down, so j-- makes the loop look
                            // at the same index again; for ids [a,b,c] and online [a,c], b is
                            // removed at j=1 and c is then checked at index 1.
                            objectID.remove(j);
                            photoBitmaps.remove(j);
                            photoTitles.remove(j);
                            photoLocations.remove(j);
                            // Teller en index gelijk houden met de ingekorte lijsten
                            photoCounter--;
                            j--;
                        }
                        }catch (Exception e1){e1.printStackTrace();}
                    }

                    dbChecked = true;
                    // Differing counts mean downloads are pending; the dialog's maximum is the
                    // online count, and the polling thread dismisses it at the end.
                    if(currentNotes.size() != objectID.size()) {
                        progressBar = new ProgressDialog(getView().getContext());
                        progressBar.setCancelable(false);
                        progressBar.setMessage(getString(R.string.downloadingnewdata));
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        progressBar.setMax(currentNotes.size());
                        progressBar.show();
                    }

                    // Loopt diegene die in de Parse class staan door de "results" door
                    for ( final ParseObject objects : results){
                        // Vind het deel van de array die niet in de objectID opgetekend zijn
                        if (!objectID.contains(objects.getObjectId())){
                            final String noteTitle = objects.getString("noteTitle");
                            // Day-month-year-hour-minute-second pattern; the formatted time is
                            // stored in format.
                            final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
                            ParseFile imageByteArray = (ParseFile) objects.get("image");

                            imageByteArray.getDataInBackground(new GetDataCallback() {
                                String fullPath = null;
                                Bitmap bitmap;
                                public void done(byte[] data, ParseException e) {
                                    // Het id krijgen van de objecten
                                    objectID.add(objects.getObjectId());
                                    // Raised with each id, so objectID.get(photoCounter - 1)
                                    // below is the id just added, written or not.
                                    photoCounter++;
                                    if (e == null) {
                                        // The query was successful.
                                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        if (bitmap == null){
                                            // Data that does not decode is replaced by the camera
                                            // drawable, so a picture is still saved and shown.
                                            bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.camera);
                                        }
                                        format = dateFormat.format(new Date());
                                        fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/photonote/";

                                        try {
                                            File dir = new File(fullPath);
                                            if (!dir.exists()) {
                                                dir.mkdirs();
                                            }

                                            // The file is named after the object id, the same path
                                            // pruning deletes.
                                            File file = new File (fullPath, objectID.get(photoCounter - 1)+".png");
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            file.createNewFile();
                                            OutputStream fOut = new FileOutputStream(file);
                                            try {
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                                fOut.flush();
                                            } finally {
                                                fOut.close();
                                            }
                                        } catch (Exception e1) {e1.printStackTrace();}

                                        photoBitmaps.add(bitmap);
                                        photoByteArray.add(data);

                                        try {
                                            // photoCounter - 1 refers to the same id that was used
                                            // for the file name above.
                                            onlineDB.createEntry(noteTitle, "note", fullPath + objectID.get(photoCounter - 1) + ".png", objectID.get(photoCounter - 1), currentObjectId);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    } else {
                                        // A failed download still lists the note, without a
                                        // picture, and caches nothing, so the next visit
                                        // downloads it again.
                                        photoBitmaps.add(null);
                                    }
                                    photoTitles.add(noteTitle);
                                }
                            });
                        }
                    }
                }
            });
            }catch(Exception e){e.printStackTrace();e.getMessage(); }
			// Returns at once; the real work happens in the Parse callbacks above.
			return "";
		}	
		protected void onPreExecute(){}
		
        // Moves the runner's dialog to the number of rows built so far; a null dialog, when
        // nothing was downloaded, is skipped.
        protected void onProgressUpdate(String... text){
            if(progressBar != null)
                progressBar.setProgress(actualPosition);
		}
		@Override
		protected void onPostExecute(String result){
            // onPostExecute runs on the main thread, so the Handler created inside this Runnable
            // posts rows there.
            Thread background2 = new Thread(new Runnable() {
                public void run() {
                    try {
                        // This loop polls with no sleep until done is true. The flag is set here,
                        // by a failed query or by onDestroy, so closing the screen also ends the
                        // thread.
                        while(!done){
                            if (photoBitmaps != null && dbChecked && currentNotes != null)
                            if(photoBitmaps.size() <= position && position >= currentNotes.size() ){
                                done = true;
                                if(progressBar != null)
                                    progressBar.dismiss();
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            }else if(photoBitmaps.size() > position){
                                // One message per new list entry, each asking for one more row.
                                position++;
                                threadMsg("true");
                            }
                        }
                    } catch (Throwable t) {
                        //just end the background thread
                        Log.i("Animation", "Thread  exception " + t);
                    }
                }
                private void threadMsg(String msg) {
                    if (!msg.equals(null) && !msg.equals("")) {
                        Message msgObj = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("message", msg);
                        msgObj.setData(b);
                        //Calls the handler to post the message.
                        handler.sendMessage(msgObj);
                    }
                }
                private final Handler handler = new Handler() {
                    @Override
                    // This method is called once the message is posted
                    public void handleMessage(Message msg) {
                        String aResponse = msg.getData().getString("message");
                        // Adds the next row to the list
                        if(aResponse.equals("true")){
                            onProgressUpdate();
                            // actualPosition is the index of the first row not yet built.
                            setData(actualPosition);
                            publishProgress();
                        }
                    }
                };
            } );
            background2.start();
		}

	}
    // Builds row k from objectID, photoBitmaps and photoTitles at index k: a white clickable
    // RelativeLayout holding a square image and a title, each tagged with the note's id so onClick
    // knows which note to open.
    private void setData(int k){
        try {
            rl = (RelativeLayout) getView().findViewById(R.id.rlNotes);

            imageRl = new RelativeLayout(getActivity());
            int number = 0;
            if (screenHeight > screenWidth)
                number = screenHeight;
            else
                number = screenWidth;
            // Rows are a ninth of the longer screen side high and images an eighth wide and high;
            // on a 1920x1080 screen that is a 213 px row and a 240 px image.
            LayoutParams rlRl = new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, number / 9));
            rlRl.setMargins(5, 10, 5, 0);
            rlRl.addRule(RelativeLayout.BELOW, lastRl);
            // The text view gets the same id, rlId + k, and onClick's RelativeLayout and TextView
            // branches both test against it.
            imageRl.setId(rlId + k);
            imageRl.setClickable(true);
            imageRl.setBackgroundColor(Color.WHITE);
            imageRl.setLayoutParams(rlRl);
            imageRl.setOnClickListener(this);
            imageRl.setTag(objectID.get(k));

            rl.addView(imageRl);

            // Looks up the row just added by its id to record it as the anchor for the next row.
            RelativeLayout rl1 = (RelativeLayout) getActivity().findViewById(rlId + k);
            lastRl = rl1.getId();
            links.add(rl1);
            imageNew = new ImageView(getActivity());
            imageNew.setTag(objectID.get(k));
            if (photoBitmaps.get(k) == null) {
                imageNew.setImageResource(R.drawable.nophoto);
            } else {
                imageNew.setImageBitmap(photoBitmaps.get(k));
            }
            imageNew.setId(tvId + k);
            LayoutParams ivrl = new LayoutParams(new ViewGroup.LayoutParams(number / 8, number / 8));
            ivrl.setMargins(3, 3, 3, 3);
            ivrl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ivrl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageNew.setLayoutParams(ivrl);
            imageRl.addView(imageNew);
            imageNew.setOnClickListener(this);
            images.add(imageNew);

            TextView tv = new TextView(getActivity());
            tv.setId(rlId + k);
            tv.setText(photoTitles.get(k));

            LayoutParams tvrl = new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tvrl.setMargins(15, 3, 0, 3);
            tvrl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setClickable(true);
            tv.setTextColor(Color.BLACK);
            tvrl.addRule(RelativeLayout.RIGHT_OF, tvId + k);
            tv.setLayoutParams(tvrl);
            tv.setTag(objectID.get(k));
            texts.add(tv);
            tv.setOnClickListener(this);
            imageRl.addView(tv);
            // After counting this row, if the built rows have caught up with the requested ones
            // while the container's child count differs from the bitmap count, the next row is
            // built at once by recursion.
            actualPosition++;
            if (actualPosition == position){
                if (rl.getChildCount() != photoBitmaps.size()) {
                    setData(actualPosition);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Count of known ids; the download callback raises it right after appending an id, so
    // photoCounter - 1 is that id's index, and pruning lowers it with each removal.
    int photoCounter = 0;
    // Volatile, so the polling thread sees each change it waits for and does not spin forever.
    volatile boolean done = false;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only asks the runtime to collect garbage; the layout is not rebuilt here.
        System.gc();
    }


    // Shared target of the local decode in checkDatabase.
    private Bitmap bitmap;
    @Override
    public void onClick(View v) {
        if(v instanceof RelativeLayout){
            // The loop only checks that the id falls in rlId..rlId + size; the note to open comes
            // from the view's tag, not from i.
            for (int i = 0; i <= currentNotes.size(); i++) {
                if(rlId + i ==v.getId()) {
                    Intent newNote = new Intent(getActivity(), newOnlineNote.class);
                    Bundle bundle = new Bundle();

                    newNote.putExtra("objectID",v.getTag().toString());
                    newNote.putExtra("groupID",currentObjectId);

                    // The bundle is empty, so this adds no extras.
                    newNote.putExtras(bundle);
                    startActivity(newNote);
                    break;
                }
            }
        } else if(v instanceof ImageView){
            // Images carry ids based on tvId, so they are matched against that range.
            for (int i = 0; i <= currentNotes.size(); i++) {
                if(tvId + i == v.getId()) {
                    Intent newNote = new Intent(getActivity(), newOnlineNote.class);

                    newNote.putExtra("objectID", v.getTag().toString());
                    newNote.putExtra("groupID", currentObjectId);

                    startActivity(newNote);
                    break;
                }
            }
        } else if(v instanceof TextView){
            // Title texts share their row's id, so they are matched against rlId like the rows.
            for (int i = 0; i <= currentNotes.size(); i++) {
                if(rlId + i ==v.getId()) {
                    Intent newNote = new Intent(getActivity(), newOnlineNote.class);

                    newNote.putExtra("objectID",v.getTag().toString());
                    newNote.putExtra("groupID",currentObjectId);

                    startActivity(newNote);
                    break;
                }
            }
        }
    }
}
