/*
 * Tests the online group screens against a Parse backend. They cover Login, the group list in
 * onlineMain with its fragment and its cache, NewGroup for creating, editing, viewing, leaving and
 * deleting a group, and the once-a-day ad. Each test builds its own users and groups, opens a real
 * activity in Robolectric, and checks both what the screen shows and what the backend stored
 * afterwards. The helpers build the intent with an objectID extra, open a group and wait for its
 * name, confirm a delete or leave dialog, and read a group's member list from the backend.
 */
package nl.brilavia.photonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 to 15: Login, the group list, NewGroup and the daily ad, against the Parse backend. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Passing null gives an intent for the group list, which the tests open with no group.
     */
    private static Intent screen(Class<?> activity, String objectId) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("objectID", objectId);
    }

    private static NewGroup details(String group, String loadedName) {
        NewGroup screen = Robolectric.buildActivity(NewGroup.class, screen(NewGroup.class, group)).setup().get();
        // The load counts as done once the read-only name text shows the name, which it does for
        // leader and member alike in these tests.
        Online.await("the group", () -> loadedName.equals(((TextView) screen.findViewById(R.id.tvGroupName)).getText().toString()));
        return screen;
    }

    private static void confirmAndAwaitList(Activity screen) {
        // The positive button confirms a delete or a leave; either way the screen must then go
        // back to the group list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(onlineMain.class.getName(), Online.nextScreen(screen).getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static List<String> members(String group) {
        // The cast is unchecked because Parse returns the stored list as a plain Object.
        return (List<String>) Online.find("group", "objectId", group).get("members");
    }

    @Test
    public void logInOpensTheGroupsAndAWrongPasswordGetsItsDialog() {
        String name = Online.newUser("Ian");
        // Same user, wrong password first: the error dialog appears and no screen starts.
        Login screen = Online.logIn(name, "wrong");
        Online.awaitMessage(screen, R.string.usernameOrPasswordIncorrect);
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen = Online.logIn(name, "secret");
        // The right password opens the groups and makes that user Parse's current user.
        assertEquals(onlineMain.class.getName(), Online.nextScreen(screen).getComponent().getClassName());
        assertEquals(name, ParseUser.getCurrentUser().getUsername());

        // The two links still route after a login, each to its own screen.
        screen.findViewById(R.id.tvSignUp).performClick();
        assertEquals(SignUpPN.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.tvForgotPassword).performClick();
        assertEquals(forgotPassword.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupListShowsTheGroupsLedAndJoinedAndDropsDeletedOnes() {
        String leader = Online.newUser("Lea");
        String member = Online.newUser("Max");
        String led = Online.unique("Led");
        String joined = Online.unique("Joined");
        String joinedId = Online.newGroup(joined, leader);
        Online.newGroup(Online.unique("Other"), member);
        Online.logIn(leader);
        // Groups are made while the second user is current, one naming the first user as a member
        // and one not. The first user then logs in and leads a group of their own, so exactly the
        // joined and the led group must be listed.
        String ledId = Online.newGroup(led, member);

        ActivityController<onlineMain> list = Online.open(onlineMain.class, screen(onlineMain.class, null), 2);
        // The query asks for no order, so the rows may come in any; the cache keeps the rows' order.
        List<String> listed = Online.rows(list.get());
        assertEquals(new HashSet<>(Arrays.asList(joined, led)), new HashSet<>(listed));
        // If the joined group is the first row, the cache must read joinedId then ledId, else the
        // reverse.
        assertEquals(listed.get(0).equals(joined) ? Arrays.asList(joinedId, ledId) : Arrays.asList(ledId, joinedId), Online.cached("group"));
        ViewGroup rows = list.get().findViewById(R.id.rlNotes);
        // The row is picked by its listed position, and its click must open that group's notes
        // with its id as objectID.
        rows.getChildAt(listed.indexOf(led)).performClick();
        Intent notes = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(onlineNoteMain.class.getName(), notes.getComponent().getClassName());
        assertEquals(ledId, notes.getStringExtra("objectID"));
        Online.close(list);

        Online.delete("group", joinedId);
        // Once the joined group is deleted, a fresh list shows and caches only the led one, so the
        // stale entry is dropped.
        list = Online.open(onlineMain.class, screen(onlineMain.class, null), 1);
        assertEquals(Arrays.asList(led), Online.rows(list.get()));
        assertEquals(Arrays.asList(ledId), Online.cached("group"));
        Online.close(list);
    }

    @Test
    public void groupListGoesOnWhilePausedListsAGroupWhosePictureIsGoneAndOutlivesARefusedQuery() throws Exception {
        Online.newUser("Hal");
        String kept = Online.unique("Kept");
        String keptId = Online.newGroup(kept, "ivo");
        String lost = Online.unique("Lost");
        // Only the second group's picture is removed, so the list holds one group with a picture
        // and one without.
        Online.losePicture("group", Online.newGroup(lost, "ivo"));

        // Left while it loads, the rows still come; only the group whose picture came is cached.
        Online.openAndLeave(onlineMain.class, screen(onlineMain.class, null), kept, lost).destroy();
        assertEquals(Arrays.asList(keptId), Online.cached("group"));

        try (AutoCloseable expired = Online.expireSession()) {
            ActivityController<onlineMain> refused = Robolectric.buildActivity(onlineMain.class, screen(onlineMain.class, null)).setup();
            OnlineMainFragments fragment = (OnlineMainFragments) refused.get().getSupportFragmentManager().findFragmentById(R.id.fMainFragment);
            // With the session expired the query is refused; after the fragment's done flag is
            // set, the cache must still hold the earlier id.
            Online.await("the refused query", () -> fragment.done);
            assertEquals(Arrays.asList(keptId), Online.cached("group"));
            Online.close(refused);
        }
    }

    @Test
    public void newGroupIsSavedWithMembersAndPictureButNeedsAName() throws Exception {
        Robolectric.buildContentProvider(LocalNotesTest.Gallery.class).create("photonote.gallery");
        String leader = Online.newUser("Nina");
        NewGroup screen = Robolectric.buildActivity(NewGroup.class).setup().get();
        screen.findViewById(R.id.bSaveButton).performClick();
        // Saving without a name shows nameyourgroup.
        assertEquals(screen.getString(R.string.nameyourgroup), Online.latestMessage());

        String name = Online.unique("Band");
        Online.type(screen, R.id.etGroupName, name);
        Online.type(screen, R.id.etGroupMember, "olga");
        // The field behind this fixed id starts empty and takes the second member.
        EditText second = screen.findViewById(2131304990);
        assertEquals("", second.getText().toString());
        second.setText("piet");
        // The form scrolls: moving on to the field for a third member brings it fully on screen.
        View third = screen.findViewById(2131304990 + 1);
        // Idling the main looper runs the pending layout first, so focus and the visible rect are
        // measured on a laid-out form.
        shadowOf(Looper.getMainLooper()).idle();
        third.requestFocus();
        Rect shown = new Rect();
        assertTrue(third.getGlobalVisibleRect(shown));
        // Fully on screen means the visible rect is as tall as the view itself; a field half under
        // the edge would give a smaller height.
        assertEquals(third.getHeight(), shown.height());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "band.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 200 by 100 PNG written to the cache directory is handed to the screen through the
        // gallery provider.
        LocalNotesTest.pickFromGallery(screen, picture.getPath());

        screen.findViewById(R.id.bSaveButton).performClick();
        assertEquals(onlineMain.class.getName(), Online.nextScreen(screen).getComponent().getClassName());
        ParseObject group = Online.find("group", "Groupname", name);
        // Members come back upper-cased in the order typed, and the empty third field adds no
        // entry.
        assertEquals(Arrays.asList("OLGA", "PIET"), group.get("members"));
        // The current user becomes the leader.
        assertEquals(ParseUser.getCurrentUser().getObjectId(), group.getString("groupleader"));
        Bitmap uploaded = Online.storedPicture("group", group.getObjectId());
        assertEquals(200, uploaded.getWidth());
        // The uploaded picture keeps its 200 by 100 size.
        assertEquals(100, uploaded.getHeight());
    }

    @Test
    public void leaderEditsTheGroupAndAFailedPickKeepsItsPicture() {
        Robolectric.buildContentProvider(LocalNotesTest.Gallery.class).create("photonote.gallery");
        String leader = Online.newUser("Rob");
        String name = Online.unique("Club");
        String group = Online.newGroup(name, "sam", "tom");
        Online.storePicture("group", group, 60, 40, Color.GREEN);
        NewGroup screen = details(group, name);
        // The leader gets the edit header.
        assertEquals(screen.getString(R.string.edit), ((TextView) screen.findViewById(R.id.tPhotoNote)).getText().toString());
        assertEquals("SAM", ((EditText) screen.findViewById(R.id.etGroupMember)).getText().toString());
        // Stored members fill the first member field and then the fixed-id one, in stored order.
        assertEquals("TOM", ((EditText) screen.findViewById(2131304990)).getText().toString());

        // Renames the group and types a third member into the next empty field; it is stored
        // upper-cased as UMA after the first two.
        Online.type(screen, R.id.etGroupName, name + " renamed");
        ((EditText) screen.findViewById(2131304990 + 1)).setText("uma");
        // The stored picture must be loaded, 60 wide, before the failed pick, so the screen has
        // one to keep.
        Online.awaitPicture(screen, 60);
        LocalNotesTest.pickFromGallery(screen, "");
        assertEquals(screen.getString(R.string.wrongIntentGallery), Online.latestMessage());
        screen.findViewById(R.id.bSaveButton).performClick();
        Online.nextScreen(screen);
        ParseObject saved = Online.find("group", "objectId", group);
        assertEquals(name + " renamed", saved.getString("Groupname"));
        assertEquals(Arrays.asList("SAM", "TOM", "UMA"), saved.get("members"));
        Bitmap picture = Online.storedPicture("group", group);
        assertEquals(60, picture.getWidth());
        // Pixel (30, 20) is the centre of the 60 by 40 green picture, so green there means the
        // failed pick kept it.
        assertEquals(Color.GREEN, picture.getPixel(30, 20));
    }

    @Test
    public void groupWhosePictureIsGoneOpensButOnceDeletedItNeitherSavesNorHangs() throws Exception {
        Online.newUser("Gus");
        String name = Online.unique("Band");
        String group = Online.newGroup(name, "hugo");
        Online.losePicture("group", group);
        NewGroup screen = details(group, name);
        // A group without its picture still loads its members.
        assertEquals("HUGO", ((EditText) screen.findViewById(R.id.etGroupMember)).getText().toString());

        Online.delete("group", group);
        screen.findViewById(R.id.bSaveButton).performClick();
        // Deleted on the backend after loading, the group cannot be saved: the server's not-found
        // text is shown and no screen starts.
        assertEquals("Object not found.", Online.awaitLoaded());
        assertNull(shadowOf(screen).getNextStartedActivity());
        Robolectric.buildActivity(NewGroup.class, screen(NewGroup.class, group)).setup();
        // Opening the deleted group again must still end its load instead of waiting forever.
        Online.awaitLoaded();
    }

    @Test
    public void refusedRequestsToLoadOrSaveAGroupShowTheirError() throws Exception {
        Online.newUser("Ivy");
        String group = Online.newGroup(Online.unique("Duo"), "jan");
        try (AutoCloseable expired = Online.expireSession()) {
            Robolectric.buildActivity(NewGroup.class, screen(NewGroup.class, group)).setup();
            // Loading a group with the expired session shows the server's invalid-session text.
            assertEquals("Invalid session token", Online.awaitLoaded());

            NewGroup screen = Robolectric.buildActivity(NewGroup.class).setup().get();
            Online.type(screen, R.id.etGroupName, Online.unique("Trio"));
            // A new named group is refused too under the same session.
            Online.saveIsRefused(screen);
        }
    }

    @Test
    public void recreatedGroupScreensKeepTheirMembers() {
        Online.newUser("Kai");
        ActivityController<NewGroup> typed = Robolectric.buildActivity(NewGroup.class).setup();
        Online.type(typed.get(), R.id.etGroupName, "Band");
        Online.type(typed.get(), R.id.etGroupMember, "olga");
        ((EditText) typed.get().findViewById(2131304990)).setText("piet");
        Bundle state = new Bundle();
        typed.saveInstanceState(state);
        NewGroup again = Robolectric.buildActivity(NewGroup.class).setup(state).get();
        // Saved state brings the members back as typed, not upper-cased, and leaves the next field
        // empty.
        assertEquals("olga", ((EditText) again.findViewById(R.id.etGroupMember)).getText().toString());
        assertEquals("piet", ((EditText) again.findViewById(2131304990)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(2131304990 + 1)).getText().toString());

        String name = Online.unique("Duo");
        String group = Online.newGroup(name, "sam", "tom");
        ActivityController<NewGroup> loaded = Robolectric.buildActivity(NewGroup.class, screen(NewGroup.class, group)).setup();
        Online.await("the group", () -> name.equals(((TextView) loaded.get().findViewById(R.id.tvGroupName)).getText().toString()));
        state = new Bundle();
        loaded.saveInstanceState(state);
        // Recreated from state with the same group, the screen loads again; TOM in the second
        // field and an empty third show the members were not added a second time.
        NewGroup reloaded = Robolectric.buildActivity(NewGroup.class, screen(NewGroup.class, group)).setup(state).get();
        Online.await("the group again", () -> name.equals(((TextView) reloaded.findViewById(R.id.tvGroupName)).getText().toString()));
        assertEquals("TOM", ((EditText) reloaded.findViewById(2131304990)).getText().toString());
        assertEquals("", ((EditText) reloaded.findViewById(2131304990 + 1)).getText().toString());
    }

    @Test
    public void memberSeesTheGroupReadOnlyAndLeavingKeepsTheOthers() {
        String member = Online.newUser("Vic");
        Online.newUser("Wim");
        String name = Online.unique("Team");
        String group = Online.newGroup(name, "xena", member, "yuri");
        Online.logIn(member);
        NewGroup screen = details(group, name);
        // A plain member gets the group header instead of edit.
        assertEquals(screen.getString(R.string.group), ((TextView) screen.findViewById(R.id.tPhotoNote)).getText().toString());
        assertEquals(1, ((ViewSwitcher) screen.findViewById(R.id.groupnameflipper)).getDisplayedChild());
        // Both switchers show child 1, the read-only views, and there is no save button.
        assertEquals(1, ((ViewSwitcher) screen.findViewById(R.id.groupmemberflipper)).getDisplayedChild());
        assertNull(screen.findViewById(R.id.bSaveButton));
        // This user's own name sits second, as given when the group was made, shown as text.
        assertEquals(member, ((TextView) screen.findViewById(2131304990)).getText().toString());

        // For a member the delete button asks to leave the group, and confirming goes back to the
        // list.
        screen.findViewById(R.id.bDeleteButton).performClick();
        assertEquals(screen.getString(R.string.leavegrouptext), Online.latestMessage());
        confirmAndAwaitList(screen);
        // Leaving removes only this user; the other members keep their order.
        assertEquals(Arrays.asList("XENA", "YURI"), members(group));
    }

    @Test
    public void leaderDeletesTheGroupAndItsNotes() {
        Online.newUser("Zoe");
        String name = Online.unique("Gone");
        String group = Online.newGroup(name, "ann");
        String note = Online.newNote(group, Online.unique("note"), "text");
        NewGroup screen = details(group, name);
        screen.findViewById(R.id.bDeleteButton).performClick();
        // For the leader the same button asks to delete the group.
        assertEquals(screen.getString(R.string.deletegrouptext), Online.latestMessage());
        confirmAndAwaitList(screen);
        assertNull(Online.find("group", "objectId", group));
        // Both the group and its note are gone from the backend.
        assertNull(Online.find("notes", "objectId", note));
    }

    @Test
    public void adIsArmedAtMostOnceADay() {
        Online.newUser("Ada");
        // Today in the yyyy-MM-dd form the screen is expected to store.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences settings = RuntimeEnvironment.getApplication()
                .getSharedPreferences(OnlineMainFragments.PREFS_NAME, Context.MODE_PRIVATE);
        // A day long past means no ad yet today, so opening the list must arm one and store
        // today's date.
        settings.edit().putString("lastAdDate", "2020-01-01").commit();
        ActivityController<onlineMain> list = Online.open(onlineMain.class, screen(onlineMain.class, null), 0);
        assertEquals(today, settings.getString("lastAdDate", ""));
        Online.close(list);

        // Shown today already: the stored day parses as today, and a second ad would overwrite it.
        settings.edit().putString("lastAdDate", today + " shown").commit();
        list = Online.open(onlineMain.class, screen(onlineMain.class, null), 0);
        // The value is unchanged, so no second ad was armed on the same day.
        assertEquals(today + " shown", settings.getString("lastAdDate", ""));
        Online.close(list);
    }
}
