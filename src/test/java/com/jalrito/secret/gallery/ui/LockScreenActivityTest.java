/*
 * Exercises the PIN lock screen under Robolectric: unlocking, rejecting a wrong PIN, changing the
 * PIN, and recovering it through a mailed code. Each test builds LockScreenActivity with lock,
 * optionally passing a mode extra, and presses keypad buttons by id; type presses digits only,
 * while enter also presses verify. The recovery tests point the standard Java HTTP proxy
 * properties either at a local MailServer, whose outbox file holds the sent mail, or at a port
 * nothing listens on. clearProxy resets those properties after every test. AppSettings holds the
 * stored PIN, the premium flag and the recovery email that the tests set up and check.
 */
package com.jalrito.secret.gallery.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.advertisement.banner.SessionManager;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.prefs.AppSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mailer.MailServer;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    /**
     * The array is indexed by digit value, so DIGITS[c - '0'] maps the character '7' to
     * number_seven; type therefore needs every character to be 0 to 9.
     */
    private static final int[] DIGITS = {R.id.number_zero, R.id.number_one, R.id.number_two,
            R.id.number_three, R.id.number_four, R.id.number_five, R.id.number_six,
            R.id.number_seven, R.id.number_eight, R.id.number_nine};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The tests read these settings back after the activity writes them; before any change the
     * stored PIN is 123.
     */
    private final AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());

    @After
    public void clearProxy() {
        // System properties outlive a test, so without clearing them later tests would send their
        // HTTP through a stale proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static LockScreenActivity lock(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class);
        // A null mode leaves the extra out, which gives the normal unlock screen.
        if (mode != null) intent.putExtra("INTENT_LOCK_MODE", mode);
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    private static void type(LockScreenActivity activity, String digits) {
        for (char c : digits.toCharArray()) activity.findViewById(DIGITS[c - '0']).performClick();
    }

    private static void enter(LockScreenActivity activity, String digits) {
        type(activity, digits);
        activity.findViewById(R.id.verify).performClick();
    }

    private static String text(LockScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Polls up to 500 rounds of 20 ms, about 10 s, idling the main looper each round so a toast
     * posted after the send can appear; the final assert fails the test if it never does.
     */
    private static void waitForToast(int id) throws InterruptedException {
        for (int i = 0; i < 500 && !ShadowToast.showedToast(string(id)); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast(string(id)));
    }

    @Test
    public void rightPinOpensMainScreenAfterTheInterstitial() {
        LockScreenActivity activity = lock(null);
        // Typing 123 is enough to unlock; verify is never pressed.
        type(activity, "123");
        // The interstitial loaded with the screen is shown first; its closing opens MainActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Unlocking also marks the session as logged in.
        assertTrue(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void premiumUserGetsNoInterstitial() {
        settings.setPremium(true);
        LockScreenActivity activity = lock(null);
        type(activity, "123");
        // With premium there is no ad, so MainActivity is already started without idling the
        // looper.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPinShowsStarsThenTheRetryMessage() {
        LockScreenActivity activity = lock(null);
        type(activity, "98");
        // Each typed digit shows as one star, and clear removes the last one, so verify checks the
        // single digit 9 that is left.
        assertEquals("**", text(activity, R.id.password_enter));
        activity.findViewById(R.id.clear).performClick();
        assertEquals("*", text(activity, R.id.password_enter));
        activity.findViewById(R.id.verify).performClick();

        assertEquals(string(R.string.message_retry_password), text(activity, R.id.message_enter_password));
        // A wrong PIN empties the entry field and starts no activity.
        assertEquals("", text(activity, R.id.password_enter));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changePinAsksOldPinThenANewOneOfFourDigitsTwice() {
        LockScreenActivity activity = lock("SETTING_SET_PASSWORD");
        assertEquals(string(R.string.message_enter_old_password), text(activity, R.id.message_enter_password));
        // 999 is not the stored PIN, so the old-PIN prompt stays; 123 moves the flow on to
        // creating a new PIN.
        enter(activity, "999");
        assertEquals(string(R.string.message_enter_old_password), text(activity, R.id.message_enter_password));
        enter(activity, "123");
        assertEquals(string(R.string.message_create_password), text(activity, R.id.message_enter_password));
        // Two digits are refused as a new PIN and the prompt stays; the long press on clear comes
        // before the next attempt.
        enter(activity, "12");
        assertEquals(string(R.string.message_create_password), text(activity, R.id.message_enter_password));
        activity.findViewById(R.id.clear).performLongClick();
        enter(activity, "4567");
        assertEquals(string(R.string.message_confirm_password), text(activity, R.id.message_enter_password));
        enter(activity, "4568");
        // A mismatched confirmation shows a toast and keeps the PIN at 123. The next two entries
        // of 4567 go through create and confirm again, after which the PIN is saved, the result
        // code is 123 and the screen finishes.
        assertTrue(ShadowToast.showedToast(string(R.string.message_confirm_incorrect_password)));
        assertEquals("123", settings.getPassword());
        enter(activity, "4567");
        enter(activity, "4567");

        assertEquals("4567", settings.getPassword());
        assertEquals(123, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgotPinMailsACodeThatLetsTheUserSetANewPin() throws Exception {
        settings.setEmailRecoveryPassword("me@example.com");
        File outbox = new File(tmp.getRoot(), "outbox.txt");
        // Port 0 lets the server bind any free port, which is read back from getAddress for the
        // proxy setting.
        HttpServer server = MailServer.start(0, outbox);
        try {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            LockScreenActivity activity = lock(null);
            activity.findViewById(R.id.help_recovery_password).performClick();
            // The help button opens the recovery dialog only when a recovery email is stored, and
            // the typed address must match it before send_code mails a code.
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.getCustomView().findViewById(R.id.email_registered)).setText("me@example.com");
            dialog.getCustomView().findViewById(R.id.send_code).performClick();
            waitForToast(R.string.message_sent);

            // The mail is read from the outbox file, and the regex pulls out the numeric code,
            // which is typed back into the dialog as a user would.
            String mail = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
            assertTrue(mail.startsWith("To: me@example.com\nSubject: Password Recovery - Secret Gallery"));
            Matcher code = Pattern.compile("Your Code is: (\\d+)").matcher(mail);
            assertTrue(code.find());
            ((EditText) dialog.getCustomView().findViewById(R.id.code)).setText(code.group(1));
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            // A valid code skips the old-PIN step and goes straight to creating a new PIN.
            assertEquals(string(R.string.message_create_password), text(activity, R.id.message_enter_password));
            enter(activity, "2468");
            enter(activity, "2468");

            assertEquals("2468", settings.getPassword());
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Once the new PIN is saved, the screen opens RecoveryEmail with the mode
            // INIT_PASSWORD.
            assertEquals(RecoveryEmail.class.getName(), next.getComponent().getClassName());
            assertEquals("INIT_PASSWORD", next.getStringExtra("INTENT_LOCK_MODE"));
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void forgotPinRefusesWhatDoesNotMatch() throws Exception {
        LockScreenActivity activity = lock(null);
        activity.findViewById(R.id.help_recovery_password).performClick();
        // With no recovery email stored, the help button only shows a toast.
        assertTrue(ShadowToast.showedToast(string(R.string.no_recovery_password)));

        settings.setEmailRecoveryPassword("me@example.com");
        activity.findViewById(R.id.help_recovery_password).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.getCustomView().findViewById(R.id.email_registered);
        email.setText("other@example.com");
        dialog.getCustomView().findViewById(R.id.send_code).performClick();
        // An address that differs from the stored one is refused before any mail is sent.
        assertTrue(ShadowToast.showedToast(string(R.string.incorrect_recovery_email)));

        // The mail server cannot be reached: the send fails and says so.
        int closedPort;
        // Binding port 0 and then closing the socket gives a port that nothing opened by this test
        // listens on, so the proxied send fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        email.setText("me@example.com");
        dialog.getCustomView().findViewById(R.id.send_code).performClick();
        waitForToast(R.string.failure_sending_mail);

        ((EditText) dialog.getCustomView().findViewById(R.id.code)).setText("-1");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(ShadowToast.showedToast(string(R.string.incorrect_recovery_code)));
        assertEquals(string(R.string.message_enter_password), text(activity, R.id.message_enter_password));
    }
}
