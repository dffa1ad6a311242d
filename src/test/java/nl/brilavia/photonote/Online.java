package nl.brilavia.photonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the tests against the Parse backend that stubs/parse-server/start.sh runs. */
final class Online {
    private Online() {
    }

    /** Idles the main looper, where the Parse callbacks land, until the condition holds. */
    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the screen starts the next one, and takes that intent off the started queue. */
    static Intent nextScreen(Activity screen) {
        await("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A name no earlier run has used, in upper case as SignUpPN stores it. */
    static String unique(String prefix) {
        return (prefix + Long.toString(System.nanoTime(), 36)).toUpperCase();
    }

    static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** Whether a progress dialog is still up. */
    static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until no progress dialog is up, and returns the message of the latest alert. */
    static String awaitLoaded() {
        await("the progress dialog to close", () -> !loading());
        return latestMessage();
    }

    static void awaitMessage(Activity activity, int message) {
        String expected = activity.getString(message);
        await("dialog \"" + expected + "\"", () -> latestMessage().equals(expected));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills in the sign-up screen and sends it; the password is "secret". */
    static SignUpPN signUp(String name, String email) {
        SignUpPN screen = Robolectric.buildActivity(SignUpPN.class).setup().get();
        type(screen, R.id.etUserName, name);
        type(screen, R.id.etEmail, email);
        type(screen, R.id.etPassword, "secret");
        type(screen, R.id.etVerifyPassword, "secret");
        screen.findViewById(R.id.bSignUp).performClick();
        return screen;
    }

    /** Logs in through the Login screen and returns it. */
    static Login logIn(String name, String password) {
        Login screen = Robolectric.buildActivity(Login.class).setup().get();
        type(screen, R.id.etUserName, name.toLowerCase());
        type(screen, R.id.etPassword, password);
        screen.findViewById(R.id.bSignIn).performClick();
        return screen;
    }

    static void logIn(String name) {
        Login screen = logIn(name, "secret");
        nextScreen(screen);
    }

    /** Starts the screen as the app does and waits until its fragment shows the given rows. */
    static <T extends FragmentActivity> ActivityController<T> open(Class<T> screen, Intent intent, int rows) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        await(rows + " rows", () -> rows(controller.get()).size() == rows);
        return controller;
    }

    /** The titles in the fragment's list, in row order. */
    static List<String> rows(Activity screen) {
        ViewGroup list = screen.findViewById(R.id.rlNotes);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            titles.add(row.getChildCount() < 2 ? "" : ((TextView) row.getChildAt(1)).getText().toString());
        }
        return titles;
    }

    /** The object ids in the local cache of online groups or notes ("group" or "note"). */
    static List<String> cached(String kind) {
        onlineDatabase cache = new onlineDatabase(RuntimeEnvironment.getApplication()).open();
        Cursor place = cache.ourDatabase.rawQuery("select * from Notes where note_description = ?", new String[] {kind});
        List<String> ids = new ArrayList<>();
        while (place.moveToNext()) {
            ids.add(cache.getObjectId(place));
        }
        place.close();
        cache.close();
        return ids;
    }

    /**
     * Starts the list screen and leaves it at once, as when the ad covers it; waits until it still
     * lists these titles and nothing loads any more.
     */
    static <T extends FragmentActivity> ActivityController<T> openAndLeave(Class<T> screen, Intent intent, String... titles) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controller.pause().stop();
        await(titles.length + " rows", () -> rows(controller.get()).size() == titles.length);
        assertEquals(new HashSet<>(Arrays.asList(titles)), new HashSet<>(rows(controller.get())));
        awaitLoaded();
        return controller;
    }

    /** Saves on the screen, which the server refuses: a new error shows and the screen stays. */
    static void saveIsRefused(Activity screen) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.bSaveButton).performClick();
        awaitLoaded();
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Ends the screen, which stops its fragment's polling thread. */
    static void close(ActivityController<?> controller) {
        controller.pause().stop().destroy();
    }

    /** The stored object of the class with this field value, read back through the Parse client. */
    static ParseObject find(String className, String key, String value) {
        List<ParseObject> found = new ArrayList<>();
        boolean[] done = {false};
        ParseQuery.getQuery(className).whereEqualTo(key, value).findInBackground((results, e) -> {
            if (results != null) {
                found.addAll(results);
            }
            done[0] = true;
        });
        await("the query", () -> done[0]);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Gives the stored object a picture of one colour, through the Parse client. */
    static void storePicture(String className, String id, int width, int height, int color) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        storeImage(className, id, new ParseFile("picture.png", png.toByteArray()));
    }

    /** Points the stored object's picture at a file the server does not have, so its download fails. */
    static void losePicture(String className, String id) throws Exception {
        storeImage(className, id, new JSONObject().put("__type", "File").put("name", "gone.png"));
    }

    private static void storeImage(String className, String id, Object image) {
        ParseObject object = ParseObject.createWithoutData(className, id);
        object.put("image", image);
        boolean[] saved = {false};
        object.saveInBackground(e -> saved[0] = e == null);
        await("the picture upload", () -> saved[0]);
    }

    /** Deletes the stored object through the Parse client, as another phone would. */
    static void delete(String className, String id) {
        boolean[] deleted = {false};
        ParseObject.createWithoutData(className, id).deleteInBackground(e -> deleted[0] = e == null);
        await("the delete", () -> deleted[0]);
    }

    /** The logged-in user's session runs out until the result is closed: the server refuses its requests. */
    static AutoCloseable expireSession() {
        ParseUser user = ParseUser.getCurrentUser();
        Object token = user.get("sessionToken");
        user.put("sessionToken", "expired");
        return () -> user.put("sessionToken", token);
    }

    /** The stored object's picture, read back through the Parse client. */
    static Bitmap storedPicture(String className, String id) {
        byte[][] image = {null};
        ((ParseFile) find(className, "objectId", id).get("image")).getDataInBackground((data, e) -> image[0] = data);
        await("the picture", () -> image[0] != null);
        return BitmapFactory.decodeByteArray(image[0], 0, image[0].length);
    }

    /** Waits until the screen shows the stored picture, known by its width. */
    static void awaitPicture(Activity screen, int width) {
        ImageView picture = screen.findViewById(R.id.ivTakenPicture);
        await("the picture on screen", () -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == width);
    }

    /** Creates a group as the logged-in user through NewGroup and returns its id. */
    static String newGroup(String name, String... members) {
        NewGroup screen = Robolectric.buildActivity(NewGroup.class).setup().get();
        type(screen, R.id.etGroupName, name);
        int field = R.id.etGroupMember;
        for (String member : members) {
            type(screen, field, member);
            field = field == R.id.etGroupMember ? 2131304990 : field + 1;
        }
        screen.findViewById(R.id.bSaveButton).performClick();
        nextScreen(screen);
        return find("group", "Groupname", name).getObjectId();
    }

    /** Creates a note in the group as the logged-in user through newOnlineNote and returns its id. */
    static String newNote(String group, String title, String description) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), newOnlineNote.class).putExtra("groupID", group);
        newOnlineNote screen = Robolectric.buildActivity(newOnlineNote.class, intent).setup().get();
        type(screen, R.id.etNoteTitle, title);
        type(screen, R.id.etNote, description);
        screen.findViewById(R.id.bSaveButton).performClick();
        nextScreen(screen);
        return find("notes", "noteTitle", title).getObjectId();
    }

    /** Signs a new user up through SignUpPN and returns the name. */
    static String newUser(String prefix) {
        String name = unique(prefix);
        awaitMessage(signUp(name, name.toLowerCase() + "@example.com"), R.string.accountCreated);
        return name;
    }
}
