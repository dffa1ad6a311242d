/*
 * Drives the sign-up and password-reset screens in Robolectric against a running Parse backend.
 * Each test types into the real fields and clicks the real buttons. It then waits for the dialog
 * the answer brings and checks the next started intent, the field backgrounds, or the rows and
 * mail files the backend kept. background tells a field's error look from its normal one by the
 * resource its drawable came from. sentSomething tells whether a request was started, judged by
 * whether any progress dialog was shown.
 */
package nl.brilavia.photonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7 and 8: SignUpPN and forgotPassword against the Parse backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Returns the drawable resource id the field's background was created from, for comparing with
     * R.drawable.inputfieldserror or R.drawable.inputfields.
     */
    private static int background(View field) {
        return shadowOf(field.getBackground()).getCreatedFromResId();
    }

    /**
     * Looks at every dialog shown so far in the test, not only the last screen's, so a false
     * result covers all earlier clicks too.
     */
    private static boolean sentSomething() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signUpCreatesTheAccountAndOkOpensTheLogin() {
        String name = Online.unique("Anna");
        SignUpPN screen = Online.signUp(name.toLowerCase(), name.toLowerCase() + "@example.com");
        Online.awaitMessage(screen, R.string.accountCreated);
        // Pressing the dialog's neutral button moves on; the started screen is then matched by its
        // action rather than by a class.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent login = Online.nextScreen(screen);
        assertEquals("android.intent.action.PHOTONOTELOGIN", login.getAction());
    }

    @Test
    public void signUpLeftBeforeItsAnswerShowsNoDialogOnTheClosedScreen() {
        String name = Online.unique("Finn");
        ActivityController<SignUpPN> controller = Robolectric.buildActivity(SignUpPN.class).setup();
        SignUpPN screen = controller.get();
        Online.type(screen, R.id.etUserName, name);
        Online.type(screen, R.id.etEmail, name.toLowerCase() + "@example.com");
        Online.type(screen, R.id.etPassword, "secret");
        Online.type(screen, R.id.etVerifyPassword, "secret");
        screen.findViewById(R.id.bSignUp).performClick();
        // Pausing while the request is still out must finish the screen, as isFinishing confirms.
        controller.pause();
        assertTrue(screen.isFinishing());
        // Requests run in order, so once this answer is in, the sign-up's is too.
        assertEquals(name, Online.find("_User", "username", name).getString("username"));
        // The last message is still the loading text, so no result dialog was shown on the closed
        // screen.
        assertEquals(screen.getString(R.string.loading), Online.latestMessage());
    }

    @Test
    public void takenUsernameAndTakenEmailGetTheirDialogs() {
        String name = Online.newUser("Bob");
        // An existing user's name with a fresh email must fail on the name; the next attempt swaps
        // them, so only the email is taken and only the email field turns red.
        SignUpPN screen = Online.signUp(name.toLowerCase(), Online.unique("other").toLowerCase() + "@example.com");
        Online.awaitMessage(screen, R.string.usernameAlreadyExists);
        assertEquals(R.drawable.inputfieldserror, background(screen.findViewById(R.id.etUserName)));

        screen = Online.signUp(Online.unique("Carl"), name.toLowerCase() + "@example.com");
        Online.awaitMessage(screen, R.string.emailAlreadyExists);
        assertEquals(R.drawable.inputfieldserror, background(screen.findViewById(R.id.etEmail)));
    }

    @Test
    public void fieldChecksShowTheirDialogsAndSendNothing() {
        // Both fields empty: each missing-field check shows its own dialog, username first, and
        // the username field turns red.
        SignUpPN screen = Online.signUp("", "");
        List<String> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.add(shadowOf((AlertDialog) dialog).getMessage().toString());
        }
        assertEquals(Arrays.asList(screen.getString(R.string.usernameNotFilledIn),
                screen.getString(R.string.emailNotFilledIn)), shown);
        assertEquals(R.drawable.inputfieldserror, background(screen.findViewById(R.id.etUserName)));

        // A filled name with a malformed email fails only the email check, and the username field
        // keeps its normal background.
        screen = Online.signUp("Dora", "not-an-email");
        assertEquals(screen.getString(R.string.emailVerificationError), Online.latestMessage());
        assertEquals(R.drawable.inputfields, background(screen.findViewById(R.id.etUserName)));

        Online.type(screen, R.id.etEmail, "dora@example.com");
        // With a good email, a verify password that differs from the password is the last check to
        // fail.
        Online.type(screen, R.id.etVerifyPassword, "other");
        screen.findViewById(R.id.bSignUp).performClick();
        assertEquals(screen.getString(R.string.passwordVerificationError), Online.latestMessage());
        // None of the refusals above put up a progress dialog, so none of them reached the server.
        assertFalse(sentSomething());
    }

    @Test
    public void passwordResetMailsAKnownEmailAndRefusesOthers() {
        forgotPassword screen = Robolectric.buildActivity(forgotPassword.class).setup().get();
        // An empty email, then a malformed one, are refused on the phone, each with its own
        // message.
        screen.findViewById(R.id.bReset).performClick();
        assertEquals(screen.getString(R.string.emailNotFilledIn), Online.latestMessage());
        Online.type(screen, R.id.etEmail, "nobody");
        screen.findViewById(R.id.bReset).performClick();
        assertEquals(screen.getString(R.string.emailVerificationError), Online.latestMessage());
        assertFalse(sentSomething());

        Online.type(screen, R.id.etEmail, Online.unique("nobody").toLowerCase() + "@example.com");
        screen.findViewById(R.id.bReset).performClick();
        // A well-formed address that no account uses reaches the server and gets
        // emailDoesNotExist.
        Online.awaitMessage(screen, R.string.emailDoesNotExist);

        String email = Online.newUser("Eva").toLowerCase() + "@example.com";
        Online.type(screen, R.id.etEmail, email);
        screen.findViewById(R.id.bReset).performClick();
        Online.awaitMessage(screen, R.string.resetSend);
        // The backend writes each reset mail to a file whose name ends in a dash and the address;
        // exactly one must exist for this new user.
        File[] mails = new File("stubs/parse-server/mail").listFiles((dir, file) -> file.endsWith("-" + email + ".txt"));
        assertTrue(mails != null && mails.length == 1);
    }

    @Test
    public void passwordResetThatCannotReachTheServerSaysSo() throws Exception {
        // The app's server setting points at a port of this machine where nothing listens.
        Bundle settings = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        String server = settings.getString("com.parse.SERVER_URL");
        settings.putString("com.parse.SERVER_URL", "http://localhost:9/parse");
        // The original setting is put back in finally, so a failed assertion cannot leave later
        // tests pointed at the dead port.
        try {
            forgotPassword screen = Robolectric.buildActivity(forgotPassword.class).setup().get();
            Online.type(screen, R.id.etEmail, "eva@example.com");
            screen.findViewById(R.id.bReset).performClick();
            // The reported error must name the refused connection.
            assertTrue(Online.awaitLoaded().contains("Connection refused"));
        } finally {
            // Parse keeps the server of the last screen started, so one more screen takes it back.
            settings.putString("com.parse.SERVER_URL", server);
            Robolectric.buildActivity(forgotPassword.class).setup();
        }
    }
}
