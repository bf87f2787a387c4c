/*
 * Checks the main screen's toolbar menu and back-press flow under Robolectric, with the usage and
 * premium state set in shared preferences before the activity starts. `menu` runs
 * `onPrepareOptionsMenu` so that item visibility reflects that state, and `tapMenu` clicks an item
 * and returns the dialog it opened. The tests cover the settings, help and note entries and the
 * premium dialog and its effect on the banner. They also check when the premium dialog, rate-us
 * entry and recommend icon appear, and the order of FAB menu close, interstitial and exit dialog
 * on back.
 */
package com.jalrito.secret.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.advertisement.Help;
import com.jalrito.advertisement.banner.SessionManager;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.kts.ui.RecommendAppActivity;
import com.jalrito.utilscommon.prefs.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuTest extends MainScreenTestBase {

    private static Menu menu(MainActivity activity) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Visibility of items such as go-premium and rate-us is set in `onPrepareOptionsMenu`, so
        // reading the toolbar menu without calling it could show stale flags.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static MaterialDialog tapMenu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(MaterialDialog dialog) {
        return dialog.getTitleView().getText().toString();
    }

    private static void setOpenCount(int count) {
        // Uses `commit` rather than `apply` so that the count is written before the next activity
        // reads it at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(AppSettings.AdsKey.COUNT_OPEN_APP, count).commit();
    }

    @Test
    public void settingsHelpAndImportantNote() {
        MainActivity activity = startMain();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.help_feedback);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        // The captured intent is used to build the help activity, so the check covers the screen
        // that the menu really targets.
        Help helpScreen = Robolectric.buildActivity(Help.class, help).setup().get();
        assertTrue(showsText(helpScreen.getWindow().getDecorView(), helpScreen.getString(R.string.help_feedback_text)));

        MaterialDialog note = tapMenu(activity, R.id.important_note);
        assertEquals(activity.getString(R.string.important_note), title(note));
        assertTrue(note.isShowing());
    }

    @Test
    public void goPremiumLaunchesTheBillingStandInAndStaysUnpaid() {
        setOpenCount(1);
        MainActivity activity = startMain();
        assertTrue(menu(activity).findItem(R.id.go_premium).isVisible());
        assertShowsBanner(activity);

        MaterialDialog premium = tapMenu(activity, R.id.go_premium);
        assertEquals(activity.getString(R.string.premium), title(premium));
        // After the positive button, premium stays false and the auto-show flag is cleared, while
        // the banner and both menu items remain.
        premium.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        AppSettings settings = new AppSettings(activity);
        assertFalse(settings.getPremium());
        assertFalse(settings.getShowDialogPremium());
        assertShowsBanner(activity);
        assertTrue(menu(activity).findItem(R.id.go_premium).isVisible());
        assertTrue(menu(activity).findItem(R.id.recommend).isVisible());
    }

    /** An unpaid user keeps the banner: the slot holds its ad and is shown. */
    private static void assertShowsBanner(MainActivity activity) {
        ViewGroup banner = activity.findViewById(R.id.mainAdViewLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Exactly one child in the slot means one ad view was added, not zero or duplicates.
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void premiumUsersSeeNeitherGoPremiumNorRecommendedApps() {
        // Premium is set before start so that the first `onPrepareOptionsMenu` already hides both
        // items.
        new AppSettings(RuntimeEnvironment.getApplication()).setPremium(true);
        MainActivity activity = startMain();

        assertFalse(menu(activity).findItem(R.id.go_premium).isVisible());
        assertFalse(menu(activity).findItem(R.id.recommend).isVisible());
    }

    @Test
    public void everyTenthOpenShowsThePremiumDialog() {
        // An open count of 20 shows the premium dialog at start, while 21 shows no dialog, which
        // matches every tenth open.
        setOpenCount(20);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.premium), title((MaterialDialog) showsDialog()));
        // Clearing the shadow's latest dialog means a null at count 21 proves that no new dialog
        // was shown, not just an old one being reused.
        ShadowDialog.reset();
        setOpenCount(21);
        assertNull(showsDialog());
    }

    private static android.app.Dialog showsDialog() {
        // Builds a fresh activity so that start-up runs again with the new count; the drained
        // looper lets a posted dialog appear.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateUsIsOfferedAfterTheFourthOpen() {
        // The entry is hidden at count 3 and visible from 4.
        setOpenCount(3);
        MainActivity early = startMain();
        assertFalse(menu(early).findItem(R.id.rate_us).isVisible());

        setOpenCount(4);
        MainActivity activity = startMain();
        assertTrue(menu(activity).findItem(R.id.rate_us).isVisible());
        MaterialDialog rate = tapMenu(activity, R.id.rate_us);
        assertNotNull(rate.getCustomView().findViewById(R.id.ratingBar));
        // The rating dialog opens with its positive button disabled, next to the rating bar in its
        // custom view.
        assertFalse(rate.getActionButton(DialogAction.POSITIVE).isEnabled());
    }

    @Test
    public void theRotatingRecommendIconOpensRecommendedApps() {
        MainActivity activity = startMain();
        View icon = menu(activity).findItem(R.id.recommend).getActionView();
        // The recommend entry uses an animated action view, so its click is tested on that view
        // and not through the menu item.
        assertNotNull(icon.getAnimation());

        icon.performClick();

        assertEquals(RecommendAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheFabMenuThenShowsTheInterstitialThenTheExitDialog() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.menu_label).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabBGLayout).getVisibility());

        // The first back only collapses the expanded FAB menu and does not finish the activity.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fabBGLayout).getVisibility());
        assertFalse(activity.isFinishing());

        // the interstitial loaded on resume is shown, and the exit dialog follows when it closes
        activity.onBackPressed();
        // Checked before `idle`, so the interstitial is showing right after the back press;
        // draining the looper then lets it close and the exit dialog follow.
        assertTrue(new SessionManager(activity).isSessionShowing());
        idle();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit), title(exit));
        exit.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        // Finishing through the exit dialog also ends the ad session.
        assertFalse(new SessionManager(activity).isSessionActive());
    }

    @Test
    public void withoutAnInterstitialToShowBackGoesStraightToTheExitDialog() {
        new AppSettings(RuntimeEnvironment.getApplication()).setPremium(true);
        MainActivity activity = startMain();

        // A premium user has no interstitial, so the exit dialog is already the latest dialog
        // without draining the looper.
        activity.onBackPressed();

        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit), title(exit));
        assertFalse(new SessionManager(activity).isSessionActive());
    }
}
