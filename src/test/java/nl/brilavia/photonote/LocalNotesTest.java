/*
 * Robolectric tests that drive the local-note screens by clicking their views and answering their
 * dialogs, then check the result by reading the Notes table back as one string. Notes are seeded
 * straight through Database before a screen opens, and each table read opens and closes its own
 * connection. After each click or dialog answer the main looper is idled, so that posted work has
 * run before anything is asserted. A nested provider stands in for both the gallery and the
 * camera's media store, and it has to be registered under the matching authority before a picture
 * result arrives.
 */
package nl.brilavia.photonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 6: local notes through Main, NewNote and Database. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotesTest {

    /** The gallery, and the camera's media store: answers the DATA column with the path the Uri carries. */
    public static class Gallery extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so it can answer queries as soon as it is
         * created.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {uri.getQueryParameter("path")});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * A camera insert gets back its own Uri with path=/sdcard/camera.png added, so a later
         * query on that Uri reads /sdcard/camera.png.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return uri.buildUpon().appendQueryParameter("path", "/sdcard/camera.png").build(); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes the row directly through Database, so the screens under test see it as an already
     * stored note.
     */
    private static void store(String title, String description, String photo) {
        Database database = new Database(RuntimeEnvironment.getApplication()).open();
        database.createEntry(title, description, photo);
        database.close();
    }

    /** The rows of SELECT * FROM Notes as "title|description|photo". */
    private static String rows() {
        // Reads the raw table through ourDatabase rather than a screen, so it shows exactly what
        // was saved.
        Database database = new Database(RuntimeEnvironment.getApplication()).open();
        Cursor place = database.ourDatabase.rawQuery("SELECT * FROM Notes", null);
        // Each row ends in ';', so two notes read "First|one|;Second|two|;" and an empty table
        // reads "".
        StringBuilder rows = new StringBuilder();
        while (place.moveToNext()) {
            rows.append(database.getTitle(place)).append('|').append(database.getDescription(place))
                    .append('|').append(database.getPhoto(place)).append(';');
        }
        place.close();
        database.close();
        return rows.toString();
    }

    private static NewNote open(int pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNote.class);
        // Zero leaves out the pos extra, which opens NewNote as a new note; the tests treat pos as
        // one-based, so open(2) loads the second stored note.
        if (pos > 0) {
            intent.putExtra("pos", pos);
        }
        return Robolectric.buildActivity(NewNote.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Without idling, dialogs and work posted by the click would not have run when the test
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Answers whichever alert is newest; in the picture dialog the positive button picks the
        // gallery and the negative one picks the camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the picture, picks the gallery and answers with the file at path (the Gallery provider must be up). */
    static void pickFromGallery(Activity note, String path) {
        click(note, R.id.ivTakenPicture);
        confirm();
        Intent pick = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The result Uri points at the Gallery provider, so it must already be registered under
        // photonote.gallery or the path lookup has nothing to query.
        Uri picked = Uri.parse("content://photonote.gallery/image").buildUpon().appendQueryParameter("path", path).build();
        shadowOf(note).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void startListsStoredNotesAndOpensTheTappedOne() {
        store("Shopping", "milk", "");
        store("Holiday", "beach", "");
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        ListView list = main.findViewById(R.id.lvNotes);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Holiday", list.getAdapter().getItem(1));
        // Tapping list position 1 must open the note with pos 2, one higher than the list index.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewNote.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("pos", 0));

        click(main, R.id.bOnline);
        assertEquals("android.intent.action.PHOTONOTELOGIN", shadowOf(main).getNextStartedActivity().getAction());
        click(main, R.id.bAddNote);
        // Add note starts a screen with no extras at all, so NewNote takes it as a new note.
        assertNull(shadowOf(main).getNextStartedActivity().getExtras());
    }

    @Test
    public void addedNoteIsStoredAndListedButAnEmptyTitleIsRefused() {
        // Registered up front because the second half of this test picks a picture from the
        // gallery.
        Robolectric.buildContentProvider(Gallery.class).create("photonote.gallery");
        NewNote note = open(0);
        click(note, R.id.bSaveButton);
        assertEquals(note.getString(R.string.nameyournote), message(ShadowAlertDialog.getLatestAlertDialog()));
        // A refused save writes no row and does not go back to Main.
        assertEquals("", rows());
        assertNull(shadowOf(note).getNextStartedActivity());

        ((EditText) note.findViewById(R.id.etNoteTitle)).setText("Shopping");
        ((EditText) note.findViewById(R.id.etNote)).setText("milk");
        pickFromGallery(note, "/sdcard/milk.png");
        click(note, R.id.bSaveButton);
        assertEquals("Shopping|milk|/sdcard/milk.png;", rows());
        Intent back = shadowOf(note).getNextStartedActivity();
        assertEquals(Main.class.getName(), back.getComponent().getClassName());
        // Builds Main from the very intent NewNote sent back, so the list is checked as the user
        // would see it.
        Main main = Robolectric.buildActivity(Main.class, back).setup().get();
        assertEquals("Shopping", ((ListView) main.findViewById(R.id.lvNotes)).getAdapter().getItem(0));
    }

    @Test
    public void openedNoteIsFilledAndAConfirmedSaveChangesOnlyItsRow() {
        store("First", "one", "");
        store("Second", "two", "");
        NewNote note = open(2);
        EditText title = note.findViewById(R.id.etNoteTitle);
        assertEquals("Second", title.getText().toString());
        assertEquals("two", ((EditText) note.findViewById(R.id.etNote)).getText().toString());

        title.setText("Second, changed");
        click(note, R.id.bSaveButton);
        // Saving an existing note first asks for confirmation; the row stays unchanged until the
        // positive button is pressed.
        assertEquals("First|one|;Second|two|;", rows());
        confirm();
        assertEquals("First|one|;Second, changed|two|;", rows());
    }

    @Test
    public void confirmedDeleteRemovesTheNote() {
        store("First", "one", "");
        store("Second", "two", "");
        NewNote note = open(1);
        click(note, R.id.bDeleteButton);
        assertEquals(note.getString(R.string.deletenotequestion), message(ShadowAlertDialog.getLatestAlertDialog()));
        confirm();
        // open(1) selects the first stored row, so deleting it leaves only the second.
        assertEquals("Second|two|;", rows());
    }

    @Test
    public void galleryPickSetsThePictureAndAFailedPickKeepsTheEarlierOne() {
        Robolectric.buildContentProvider(Gallery.class).create("photonote.gallery");
        store("Walk", "park", "/sdcard/old.png");
        NewNote note = open(1);
        pickFromGallery(note, "/sdcard/new.png");
        // The empty path stands for a failed pick: an error alert shows, and new.png is kept as
        // the picture that gets saved.
        pickFromGallery(note, "");
        assertEquals(note.getString(R.string.wrongIntentGallery), message(ShadowAlertDialog.getLatestAlertDialog()));
        click(note, R.id.bSaveButton);
        confirm();
        assertEquals("Walk|park|/sdcard/new.png;", rows());
    }

    @Test
    public void cameraPictureArrivesInAScreenRecreatedMeanwhile() {
        // The media authority makes the camera's media-store insert land in Gallery, which then
        // answers the query with /sdcard/camera.png.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        ActivityController<NewNote> controller = Robolectric.buildActivity(NewNote.class).setup();
        click(controller.get(), R.id.ivTakenPicture);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(controller.get()).getNextStartedActivity().getAction());
        Bundle state = new Bundle();
        // The screen is destroyed between starting the camera and getting its result, so the
        // pending picture Uri has to survive through the saved state.
        controller.pause().stop().saveInstanceState(state).destroy();

        NewNote note = Robolectric.buildActivity(NewNote.class).setup(state).get();
        // The camera result carries no data, so the picture can only come from the Uri restored
        // from state.
        note.onActivityResult(0, Activity.RESULT_OK, null);
        ((EditText) note.findViewById(R.id.etNoteTitle)).setText("Sunset");
        click(note, R.id.bSaveButton);
        // The description was never typed, so it is stored as an empty string between the
        // separators.
        assertEquals("Sunset||/sdcard/camera.png;", rows());
    }

    @Test
    public void shareStartsTheChooserAndCopiesTheText() {
        store("Walk", "park", "/sdcard/walk.png");
        NewNote note = open(1);
        click(note, R.id.bSharebutton);

        Intent chooser = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Walk", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("park", send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a file Uri built from the stored photo path.
        assertEquals(Uri.parse("file:///sdcard/walk.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
        // Sharing also puts the description on the clipboard and shows a toast.
        assertEquals("park", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
