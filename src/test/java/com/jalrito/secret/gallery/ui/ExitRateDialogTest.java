/*
 * Checks the shared ExitDialog and RateDialog through MaterialDialog's views: titles, button
 * labels, enabled state, and which listener call or started activity follows each click. JUnit
 * creates a new test instance for each method, so every test gets its own activity and an empty
 * events list. Each dialog is fetched as the latest one Robolectric saw shown, so a test shows a
 * new dialog before fetching again.
 */
package com.jalrito.secret.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.helper.ExitDialog;
import com.jalrito.utilscommon.helper.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitRateDialogTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Casts the last dialog shown, which the tests expect to be a MaterialDialog.
     */
    private MaterialDialog latest() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void exitIsConfirmedBeforeTheListenerRuns() {
        // The listener only records "exit", so events shows whether and when it ran.
        new ExitDialog(activity).setListener(() -> events.add("exit")).showRateOrExit();
        MaterialDialog dialog = latest();
        assertEquals("Exit", dialog.getTitleView().getText().toString());
        assertEquals(activity.getString(R.string.are_you_sure), dialog.getContentView().getText().toString());

        // Cancelling must not call the listener.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(events.isEmpty());
        // The first dialog was closed by the negative click, so a new one is shown for the confirm
        // path.
        new ExitDialog(activity).setListener(() -> events.add("exit")).showRateOrExit();
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("[exit]", events.toString());
    }

    private RateDialog rateDialog() {
        // Records onRated and onDismissed separately, so the test can tell a rating click from a
        // dismissal.
        return new RateDialog(activity).setListener(new RateDialog.RateListener() {
            @Override
            public void onRated() {
                events.add("rated");
            }

            @Override
            public void onDismissed() {
                events.add("dismissed");
            }
        });
    }

    @Test
    public void highRatingOpensTheStoreAndLowRatingTheFeedbackPage() {
        rateDialog().show();
        MaterialDialog dialog = latest();
        RatingBar bar = dialog.getCustomView().findViewById(R.id.ratingBar);
        // The positive button stays disabled until a rating is set.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        bar.setRating(5);
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        // At five stars, the positive button reads five_stars, and clicking it opens a store page
        // whose data names this app's package.
        assertEquals(activity.getString(R.string.five_stars), dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.jalrito.secret.gallery"));

        rateDialog().show();
        dialog = latest();
        ((RatingBar) dialog.getCustomView().findViewById(R.id.ratingBar)).setRating(2);
        assertEquals(activity.getString(R.string.feedback), dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://links.example/rate-app", shadowOf(activity).getNextStartedActivity().getDataString());
        // Both positive clicks call onRated, whatever the rating was.
        assertEquals("[rated, rated]", events.toString());
    }

    @Test
    public void negativeButtonExitsOnlyWhenAListenerIsSet() {
        rateDialog().show();
        // With a listener set, the negative button reads "Exit" and calls onDismissed.
        assertEquals("Exit", latest().getActionButton(DialogAction.NEGATIVE).getText().toString());
        latest().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("[dismissed]", events.toString());

        // Without a listener, the same button reads "Cancel".
        new RateDialog(activity).show();
        assertEquals("Cancel", latest().getActionButton(DialogAction.NEGATIVE).getText().toString());
    }
}
