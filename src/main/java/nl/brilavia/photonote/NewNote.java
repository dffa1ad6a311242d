/*
 * Screen for creating, viewing, editing, deleting and sharing a note that has a title, a
 * description and an optional picture path. When the launching intent carries a positive "pos"
 * extra, onCreate loads that note by walking the Notes table to the matching row; otherwise the
 * delete button is hidden and saving creates a new row. Tapping the picture opens a
 * gallery-or-camera dialog. The chosen image comes back through onActivityResult, which sets
 * imageurl and redraws the preview through setPic. Saving, confirmed deletion and back all end in
 * goToMain. imageurl, imageUri and the text fields are kept across recreation in the
 * saved-instance bundle.
 */
package nl.brilavia.photonote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles clicks for the picture, save, delete and share views itself, choosing what to do by view
 * id in onClick.
 */
public class NewNote extends Activity implements android.view.View.OnClickListener {
    public static int TAKE_IMAGE = 111;
    /**
     * Request codes for startActivityForResult. onActivityResult checks only for GALLERY_PICTURE,
     * so any other code, including the camera's 0, is handled as a camera result.
     */
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    /**
     * Content URI inserted into MediaStore before the camera is launched. The camera writes the
     * photo there, and the result handler turns it back into a file path.
     */
    Uri imageUri;
    Uri mCapturedImageURI;
    EditText noteDescription, noteTitle;
    String lastId;
    String FILENAME;
    Button addbutton, backbutton, sharebutton;
    Button deletebutton;
    RelativeLayout topbar;
    ImageView takenPicture, newPicture;
    /**
     * Created with this activity as its context. Each query here is bracketed by open() and
     * close().
     */
    Database database = new Database(this);
    Bitmap bitmap;
    Bitmap bmp;
    /**
     * Zero for a new note. When a note is loaded, it starts as the 1-based row index passed in
     * "pos" and is then replaced by the row's ID, which update and delete use.
     */
    int position;
    Bundle b;
    private int cameraData = 0;
    byte[] imageByteData;
    Intent cameraIntent;
    /**
     * Copy of imageurl taken by checkImageExist just before a row is written.
     */
    String savedImage;
    String path;
    /**
     * File path of the current picture; an empty string means no picture.
     */
    String imageurl = "";
    /**
     * imageurl as it was when the picture was tapped, put back if a gallery pick fails.
     */
    String backupLocation = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newnote);
        initialize();

        // The launcher icon is decoded into bmp, and the stream is closed afterwards; a failure to
        // close is only logged.
        InputStream is = getResources().openRawResource(+R.drawable.ic_launcher);
        bmp = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            b = getIntent().getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Extras mean the screen was opened for an existing entry. With none, this is a new note
        // and the delete button is hidden.
        if (b != null) {
            getNoteClicked(b);
        } else {
            try {
                deletebutton.setVisibility(View.GONE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void getNoteClicked(Bundle b2) {
        position = b2.getInt("pos");
        // Only a positive pos loads data. A pos of 0, or a missing key (getInt then returns 0),
        // leaves the form empty and position at 0, so saving creates a new row.
        if (position > 0) {
            database.open();
            getNoteValues();
            database.close();
        }
    }

    private void getNoteValues() {
        try {
            String query = "SELECT * FROM Notes";
            Cursor place = database.ourDatabase.rawQuery(query, null);
            // Rows are reached by walking the cursor, so pos counts rows in query order starting
            // at 1: pos 3 means moveToFirst plus two moveToNext calls, landing on the third row.
            place.moveToFirst();

            for (int i = 1; i < position; i++) {
                place.moveToNext();
            }
            String photo = database.getPhoto(place);
            imageurl = photo;
            // An empty stored photo path shows the placeholder camera image and keeps imageurl
            // empty.
            if (photo.length() > 0) {
                setPic();
            } else {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.camerawhite);
                takenPicture.setImageBitmap(bitmap);
                imageurl = "";
            }

            String title = database.getTitle(place);
            noteTitle.setText(title);
            String description = database.getDescription(place);
            noteDescription.setText(description);
            // From here on, position holds the value getID reads from the row, not the list index.
            position = database.getID(place);
            place.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views and registers this activity as their click listener. It must run after
     * setContentView and before anything touches the buttons or text fields.
     */
    private void initialize() {
        deletebutton = (Button) findViewById(R.id.bDeleteButton);
        addbutton = (Button) findViewById(R.id.bSaveButton);
        sharebutton = (Button) findViewById(R.id.bSharebutton);
        takenPicture = (ImageView) findViewById(R.id.ivTakenPicture);
        noteTitle = (EditText) findViewById(R.id.etNoteTitle);
        noteDescription = (EditText) findViewById(R.id.etNote);
        deletebutton.setOnClickListener(this);
        addbutton.setOnClickListener(this);
        takenPicture.setOnClickListener(this);
        sharebutton.setOnClickListener(this);
        topbar = (RelativeLayout) findViewById(R.id.topbar);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {


        // The picture path is saved only when set, so restoring finds no key for a note without a
        // picture.
        if (imageurl.length() > 0) {
            outState.putCharSequence("picture", imageurl);
        }
        // The camera writes to imageUri, which the result reads after a recreated screen too.
        outState.putParcelable("imageUri", imageUri);
        try {
            outState.putString("title", noteTitle.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outState.putString("description", noteDescription.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing or empty saved path leaves imageurl and the preview alone. A non-empty one is
        // decoded again, because the bitmap is not kept in the bundle.
        if (savedInstanceState.getString("picture") != null && savedInstanceState.getString("picture").length() > 0) {
            imageurl = savedInstanceState.getString("picture");

            setPic();
        }
        imageUri = savedInstanceState.getParcelable("imageUri");

        try {
            noteDescription.setText(savedInstanceState.getString("description"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            noteTitle.setText(savedInstanceState.getString("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImage(Bitmap bitmap) {
        takenPicture.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Tapping the picture remembers the current path in backupLocation and then opens the
            // picture-source dialog. Because this happens in the finally block, it runs even when
            // the database lookup fails.
            case R.id.ivTakenPicture:
                try {
                    database.open();

                    String query = "SELECT _id FROM Notes ";
                    Cursor place = database.ourDatabase.rawQuery(query, null);
                    int test = database.getLastID(place);

                    lastId = Integer.toString(test + 3);
                    place.close();
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    backupLocation = imageurl;
                    startDialog();
                }
                break;
            case R.id.bSaveButton:
                boolean diditWork = true;
                try {
                    final String name = noteTitle.getText().toString();
                    final String description = noteDescription.getText().toString();

                    // An empty title blocks saving and shows an error dialog instead.
                    if (name.length() > 0) {
                        // An existing note is updated only after a confirmation dialog, which
                        // navigates on its own. diditWork is cleared so the finally block does not
                        // leave the screen first.
                        if (position > 0) {
                            diditWork = false;
                            new AlertDialog.Builder(NewNote.this).setTitle(R.string.save).setMessage(getString(R.string.savenotequestion)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removing the listener makes further taps on the save button
                                    // do nothing while this write and the navigation run.
                                    addbutton.setOnClickListener(null);
                                    Database dbAdapter = new Database(NewNote.this);

                                    dbAdapter.open();
                                    // checkImageExist must run before the write so that savedImage
                                    // carries the current imageurl.
                                    checkImageExist();
                                    dbAdapter.updateEntry(name, description, savedImage, position);
                                    dbAdapter.close();
                                    goToMain();
                                }
                            })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        } else {
                            // A new note is written at once. diditWork stays true, so the finally
                            // block calls goToMain.
                            addbutton.setOnClickListener(null);

                            Database dbAdapter = new Database(this);

                            dbAdapter.open();
                            checkImageExist();
                            dbAdapter.createEntry(name, description, savedImage);
                            dbAdapter.close();
                        }

                    } else {
                        diditWork = false;
                        new AlertDialog.Builder(NewNote.this).setTitle(R.string.error).setMessage(getString(R.string.nameyournote)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                } catch (Exception e) {
                    // On any exception the screen stays open and nothing is shown to the user.
                    diditWork = false;
                } finally {
                    if (diditWork == true) {
                        goToMain();
                    }
                }

                break;
            case R.id.bDeleteButton:
                try {
                    // Delete acts only on a loaded note, whose position holds the row's ID; for a
                    // new note the tap does nothing.
                    if (position > 0) {
                        new AlertDialog.Builder(NewNote.this).setTitle(R.string.deletenote).setMessage(getString(R.string.deletenotequestion)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Database dbAdapter = new Database(NewNote.this);

                                dbAdapter.open();
                                dbAdapter.deleteEntry(position);
                                dbAdapter.close();
                                goToMain();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println(position);
                            }
                        }).show();
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.bSharebutton:

                Intent sendIntent = new Intent(Intent.ACTION_SEND);

                // The chooser always gets the title as subject and the description as text. The
                // picture file is attached as a stream only when imageurl is set.
                sendIntent.setType("image/jpeg");


                sendIntent.putExtra(Intent.EXTRA_SUBJECT, noteTitle.getText().toString());
                sendIntent.putExtra(Intent.EXTRA_TEXT, noteDescription.getText().toString());

                if (imageurl.length() > 0) {

                    Uri uri = Uri.fromFile(new File(imageurl));
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }

                // The description is also put on the clipboard, and a toast tells the user so.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(noteDescription.getText().toString());

                startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                Context context = getApplicationContext();
                CharSequence text = "Your note description has been copied to your clipboard";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                break;

        }
    }

    /**
     * Copies imageurl into savedImage, the value that the create and update calls take.
     */
    private void checkImageExist() {
        savedImage = imageurl;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through goToMain, which starts Main rather than only
        // finishing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts Main and finishes this activity, so this screen is removed from the back stack.
     */
    private void goToMain() {
        Intent mainIntent = new Intent(this, Main.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A gallery pick returns a content URI in data, and its DATA column is read to get a file
        // path. A cancelled result leaves imageurl unchanged.
        if (requestCode == GALLERY_PICTURE) {
            if (resultCode == RESULT_OK) {
                Uri _uri = data.getData();

                //User had picked an image.
                Cursor cursor = getContentResolver().query(_uri, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    // Column 0 is the DATA column requested above, which holds the file path. A
                    // null or empty value, or an empty cursor, is treated as a failed pick.
                    imageurl = cursor.moveToFirst() ? cursor.getString(0) : null;

                    cursor.close();
                    if (imageurl != null && imageurl.length() >= 1) {
                        setPic();
                    } else {
                        errorLoadingImage();
                    }
                } else {
                    // A null cursor means the provider could not be queried, and it is handled
                    // like a failed pick.
                    errorLoadingImage();
                }
            }
        } else {
            // Any other request code is treated as the camera. The photo is found through the
            // imageUri set in startDialog, not through data, and any failure to resolve it is only
            // logged.
            if (resultCode == RESULT_OK) {
                try {
                    imageurl = getRealPathFromURI(imageUri);

                    setPic();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Shows an error dialog and puts back the path saved in backupLocation, so the previous
     * picture stays the note's picture after a failed pick.
     */
    private void errorLoadingImage() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.wrongIntentGallery))
                .setTitle(R.string.error)
                .setCancelable(true)
                .setNeutralButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).show();
        imageurl = backupLocation;
    }

    /**
     * Queries the DATA column for the given content URI and returns the first row's value.
     * managedQuery ties the cursor to this activity's lifecycle, and a missing column throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void setPic() {

		/* There isn't enough memory to open up more than a few camera photos, so the file is decoded at a reduced sample size */
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        bmOptions.inJustDecodeBounds = false;
        // An inSampleSize of 4 keeps one pixel out of four in each direction. A 4000 by 3000 photo
        // therefore becomes a 1000 by 750 bitmap, about one sixteenth of the memory.
        int scaleFactor = 4;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(imageurl, bmOptions);
        // decodeFile returns null for a missing or unreadable file, and the placeholder camera
        // image is shown in that case.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.camerawhite);
        }
        takenPicture.setImageBitmap(bitmap);
    }

    /**
     * Builds the picture-source dialog: gallery and camera buttons always, plus a view button when
     * a picture is already set.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle(R.string.selectIntent);
        myAlertDialog.setMessage(getString(R.string.gallerycamera));

		/* Gallery button */
        myAlertDialog.setPositiveButton(R.string.gallery, new DialogInterface.OnClickListener() {
            private Intent pictureActionIntent;

            public void onClick(DialogInterface arg0, int arg1) {
                pictureActionIntent = new Intent(
                        Intent.ACTION_GET_CONTENT, null);

                pictureActionIntent.setType("image/*");
                pictureActionIntent.putExtra("return-data", true);

                startActivityForResult(
                        pictureActionIntent,
                        GALLERY_PICTURE);
            }
        });

		/* Camera button */
        myAlertDialog.setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // A new MediaStore image row is created first so the camera has a URI to write to.
                // imageUri keeps it for onActivityResult.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Note");
                values.put(MediaStore.Images.Media.DESCRIPTION, "Created with your camera");
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                // cameraData is 0, which matches CAMERA_REQUEST and differs from GALLERY_PICTURE.
                startActivityForResult(intent, cameraData);
            }
        });
        if (imageurl.length() > 0) {
            myAlertDialog.setNeutralButton(R.string.viewCurrentImage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent ii = new Intent();
                    ii.setAction(Intent.ACTION_VIEW);
                    // The stored path is opened as a file URI in an external image viewer.
                    ii.setDataAndType(Uri.parse("file://" + imageurl),
                            "image/*");

                    startActivity(ii);
                }
            });
        }
        myAlertDialog.show();

    }


}
