/*
 * Tests the notes of one group against a Parse backend: the list screen onlineNoteMain with its
 * fragment, and newOnlineNote for adding, editing, viewing and sharing a note. Each test builds
 * its own users, groups and notes under unique names before it opens a screen, so tests do not see
 * each other's data. note opens an existing note and waits for its title. collectIds counts the
 * ids in a view tree. Most tests end by checking what the backend stored, not only what the screen
 * shows.
 */
package nl.brilavia.photonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 16 to 18: onlineNoteMain with OnlineNoteFragments, and newOnlineNote, against the Parse backend. */
@RunWith(RobolectricTestRunner.class)
public class GroupNotesTest {

    /**
     * objectID picks the note to load and groupID the group it belongs to; onlineNoteMain passes
     * only groupID for a new note.
     */
    private static newOnlineNote note(String group, String note, String loadedTitle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), newOnlineNote.class)
                .putExtra("objectID", note).putExtra("groupID", group);
        newOnlineNote screen = Robolectric.buildActivity(newOnlineNote.class, intent).setup().get();
        // Either title view may carry the loaded title: the owner gets the editable field and
        // another member the read-only text, as the last test shows.
        Online.await("the note", () -> loadedTitle.equals(((TextView) screen.findViewById(R.id.etNoteTitle)).getText().toString())
                || loadedTitle.equals(((TextView) screen.findViewById(R.id.tvNoteTitle)).getText().toString()));
        return screen;
    }

    /**
     * Depth-first walk: each view with an id adds it to the set and counts once in views[0], a
     * one-element array so every level of the recursion bumps the same counter.
     */
    private static void collectIds(View view, Set<Integer> ids, int[] views) {
        if (view.getId() != View.NO_ID) {
            ids.add(view.getId());
            views[0]++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectIds(((ViewGroup) view).getChildAt(i), ids, views);
            }
        }
    }

    @Test
    public void groupNotesAreListedAndEachOpensItsOwn() {
        Online.newUser("Kim");
        String group = Online.newGroup(Online.unique("Trip"), "lars");
        String[] titles = {Online.unique("day one"), Online.unique("day two"), Online.unique("day three")};
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = Online.newNote(group, titles[i], "text " + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), onlineNoteMain.class).putExtra("objectID", group);
        ActivityController<onlineNoteMain> notes = Online.open(onlineNoteMain.class, intent, 3);
        // The query asks for no order, so the rows may come in any.
        List<String> listed = Online.rows(notes.get());
        assertEquals(new HashSet<>(Arrays.asList(titles)), new HashSet<>(listed));

        // Every view in the screen, the rows' own included, has an id of its own, but for each
        // row's title, which shares its row's id.
        Set<Integer> distinct = new HashSet<>();
        int[] views = {0};
        collectIds(notes.get().findViewById(android.R.id.content), distinct, views);
        // Each of the three rows has one title that shares the row's id, so there are three fewer
        // distinct ids than id-bearing views: 20 views with ids give 17.
        assertEquals(views[0] - 3, distinct.size());

        ViewGroup rows = notes.get().findViewById(R.id.rlNotes);
        // Child i % 2 picks children 0, 1 and 0 of the three rows, so both a row's first and its
        // second child must open its note.
        for (int i = 0; i < 3; i++) {
            ((ViewGroup) rows.getChildAt(i)).getChildAt(i % 2).performClick();
            Intent opened = shadowOf(notes.get()).getNextStartedActivity();
            assertEquals(newOnlineNote.class.getName(), opened.getComponent().getClassName());
            // Row i's title is looked up among the created titles to find which id its click must
            // carry.
            assertEquals(ids[Arrays.asList(titles).indexOf(listed.get(i))], opened.getStringExtra("objectID"));
            assertEquals(group, opened.getStringExtra("groupID"));
        }
        notes.get().findViewById(R.id.bNewNote).performClick();
        // The new-note button passes the group as groupID and the details button as objectID, the
        // extra each target screen reads.
        assertEquals(group, shadowOf(notes.get()).getNextStartedActivity().getStringExtra("groupID"));
        notes.get().findViewById(R.id.bDetails).performClick();
        Intent details = shadowOf(notes.get()).getNextStartedActivity();
        assertEquals(NewGroup.class.getName(), details.getComponent().getClassName());
        assertEquals(group, details.getStringExtra("objectID"));
        Online.close(notes);
    }

    @Test
    public void noteListGoesOnWhilePausedListsANoteWhosePictureIsGoneAndOutlivesARefusedQuery() throws Exception {
        Online.newUser("Lou");
        String group = Online.newGroup(Online.unique("Club"), "max");
        String kept = Online.unique("kept");
        String lost = Online.unique("lost");
        String keptId = Online.newNote(group, kept, "one");
        // Only the second note's picture is taken away, so one row has a picture and one has not.
        Online.losePicture("notes", Online.newNote(group, lost, "two"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), onlineNoteMain.class).putExtra("objectID", group);

        // Left while it loads, the rows still come; only the note whose picture came is cached.
        Online.openAndLeave(onlineNoteMain.class, intent, kept, lost).destroy();
        assertEquals(Arrays.asList(keptId), Online.cached("note"));

        // While the session is expired the query is refused; the test waits on the fragment's done
        // flag, then checks that the cache still holds the earlier id instead of being cleared.
        try (AutoCloseable expired = Online.expireSession()) {
            ActivityController<onlineNoteMain> refused = Robolectric.buildActivity(onlineNoteMain.class, intent).setup();
            OnlineNoteFragments fragment = (OnlineNoteFragments) refused.get().getSupportFragmentManager().findFragmentById(R.id.fNoteFragment);
            Online.await("the refused query", () -> fragment.done);
            assertEquals(Arrays.asList(keptId), Online.cached("note"));
            Online.close(refused);
        }
    }

    @Test
    public void newNoteIsSavedInTheGroupButNeedsATitle() {
        Online.newUser("Mia");
        String group = Online.newGroup(Online.unique("Choir"), "noor");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), newOnlineNote.class).putExtra("groupID", group);
        newOnlineNote screen = Robolectric.buildActivity(newOnlineNote.class, intent).setup().get();
        screen.findViewById(R.id.bSaveButton).performClick();
        // Saving without a title shows the nameyournote message.
        assertEquals(screen.getString(R.string.nameyournote), Online.latestMessage());

        String title = Online.unique("rehearsal");
        Online.type(screen, R.id.etNoteTitle, title);
        Online.type(screen, R.id.etNote, "Friday at eight");
        screen.findViewById(R.id.bSaveButton).performClick();
        // A good save goes back to the group's note list, carrying the group as objectID.
        Intent back = Online.nextScreen(screen);
        assertEquals(onlineNoteMain.class.getName(), back.getComponent().getClassName());
        assertEquals(group, back.getStringExtra("objectID"));
        ParseObject note = Online.find("notes", "noteTitle", title);
        assertEquals("Friday at eight", note.getString("noteDescription"));
        assertEquals(group, note.getString("groupId"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), note.getString("noteOwner"));
        // Even with no picture picked, the saved note holds an image file, besides the group, the
        // current user as owner and the typed text.
        assertEquals(ParseFile.class, note.get("image").getClass());
    }

    @Test
    public void noteWhosePictureIsGoneOpensButOnceDeletedItNeitherSavesNorHangs() throws Exception {
        Online.newUser("Rik");
        String group = Online.newGroup(Online.unique("Pair"), "sem");
        String title = Online.unique("memo");
        String id = Online.newNote(group, title, "text");
        Online.losePicture("notes", id);
        newOnlineNote screen = note(group, id, title);

        // The note is deleted on the backend after the screen loaded it, so the save meets the
        // server's not-found error and starts no screen.
        Online.delete("notes", id);
        screen.findViewById(R.id.bSaveButton).performClick();
        assertEquals("Object not found.", Online.awaitLoaded());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Opening the deleted note again must still end its load, with an error, instead of
        // waiting forever.
        Robolectric.buildActivity(newOnlineNote.class, screen.getIntent()).setup();
        Online.awaitLoaded();
    }

    @Test
    public void refusedRequestsToLoadOrSaveANoteShowTheirError() throws Exception {
        Online.newUser("Sam");
        String group = Online.newGroup(Online.unique("Band"), "tess");
        String id = Online.newNote(group, Online.unique("memo"), "text");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), newOnlineNote.class).putExtra("groupID", group);
        try (AutoCloseable expired = Online.expireSession()) {
            Robolectric.buildActivity(newOnlineNote.class, new Intent(intent).putExtra("objectID", id)).setup();
            // With the session expired, loading an existing note shows the server's
            // invalid-session text.
            assertEquals("Invalid session token", Online.awaitLoaded());

            newOnlineNote screen = Robolectric.buildActivity(newOnlineNote.class, intent).setup().get();
            Online.type(screen, R.id.etNoteTitle, Online.unique("memo"));
            // A new titled note is refused too within the same expired session.
            Online.saveIsRefused(screen);
        }
    }

    @Test
    public void ownerEditsTheNoteKeepingItsPictureOnAFailedPickAndAnotherMemberSeesItReadOnly() {
        // Registers the test gallery provider under the authority photonote.gallery, so a gallery
        // pick in this test has a source to answer from.
        Robolectric.buildContentProvider(LocalNotesTest.Gallery.class).create("photonote.gallery");
        String other = Online.newUser("Olaf");
        Online.newUser("Pia");
        String group = Online.newGroup(Online.unique("Crew"), other);
        String title = Online.unique("plan");
        String id = Online.newNote(group, title, "first draft");
        // A 30 by 30 yellow picture is stored for the note, so the one kept after the save can be
        // checked.
        Online.storePicture("notes", id, 30, 30, Color.YELLOW);

        newOnlineNote screen = note(group, id, title);
        assertEquals("first draft", ((EditText) screen.findViewById(R.id.etNote)).getText().toString());
        Online.type(screen, R.id.etNote, "final");
        // The stored picture must be loaded, 30 wide, before the failed pick, or there would be
        // nothing on the screen to keep.
        Online.awaitPicture(screen, 30);
        // An empty path makes the pick fail, which shows wrongIntentGallery.
        LocalNotesTest.pickFromGallery(screen, "");
        assertEquals(screen.getString(R.string.wrongIntentGallery), Online.latestMessage());
        screen.findViewById(R.id.bSaveButton).performClick();
        Online.nextScreen(screen);
        assertEquals("final", Online.find("notes", "objectId", id).getString("noteDescription"));
        Bitmap picture = Online.storedPicture("notes", id);
        assertEquals(30, picture.getWidth());
        // Pixel (15, 15), the centre of the 30-pixel picture, is still yellow, so the failed pick
        // did not replace the stored picture.
        assertEquals(Color.YELLOW, picture.getPixel(15, 15));

        Online.logIn(other);
        newOnlineNote readOnly = note(group, id, title);
        // Another member sees child 1 of the title switcher and the text view, with no save or
        // delete button at all.
        assertEquals(1, ((ViewSwitcher) readOnly.findViewById(R.id.viewfliptitle)).getDisplayedChild());
        assertEquals("final", ((TextView) readOnly.findViewById(R.id.tvNote)).getText().toString());
        assertNull(readOnly.findViewById(R.id.bSaveButton));
        assertNull(readOnly.findViewById(R.id.bDeleteButton));

        readOnly.findViewById(R.id.bSharebutton).performClick();
        // Share wraps the send intent as EXTRA_INTENT of the started one; the send intent carries
        // the title as subject and the description as text.
        Intent send = shadowOf(readOnly).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("final", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
