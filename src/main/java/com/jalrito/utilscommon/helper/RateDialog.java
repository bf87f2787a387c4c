/*
 * Shows a rating dialog from rate_layout. Its positive button stays disabled until a rating is
 * picked, and the rating sets the button's label and action. A rating of 4 or more calls
 * FileUtils.openPlayStore; a lower one starts a VIEW intent on a fixed web address. The listener
 * is called only after setListener, and setting it before show also changes the negative label
 * from cancel to exit.
 */
package com.jalrito.utilscommon.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.storage.FileUtils;
import com.jalrito.secret.gallery.R;

public class RateDialog {

    private MaterialDialog dialog;
    private final Context context;
    private RateListener listener;
    private AppCompatRatingBar ratingBar;
    private boolean listenerSet = false;

    public RateDialog(Context context) {
        this.context = context;
    }

    public RateDialog setListener(RateListener listener) {
        this.listenerSet = true;
        this.listener = listener;
        return this;
    }

    public void show() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.customView(R.layout.rate_layout, false);
        builder.positiveText(R.string.five_stars);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // onRated fires before either navigation branch runs.
                if (listenerSet) if (listener != null) listener.onRated();

                if (ratingBar != null && ratingBar.getRating() >= 4) {
                    FileUtils.openPlayStore(context);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/rate-app"));
                    context.startActivity(intent);
                }
            }
        });
        // This is read once when show builds the dialog, so a listener set later still gets
        // callbacks but keeps the cancel label.
        builder.negativeText(listenerSet ? R.string.exit : R.string.cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (listenerSet) if (listener != null) listener.onDismissed();
            }
        });
        builder.cancelable(true);
        dialog = builder.build();
        // The custom view and rating bar exist only after build, so they are fetched here, before
        // the dialog is shown.
        dialog.getCustomView().setPadding(0, 0, 0, 0);
        ratingBar = dialog.getCustomView().findViewById(R.id.ratingBar);
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Rating 0 disables the button again. For example, 3.5 enables it with the
                // feedback label, and 4 or 5 enables it with five_stars, matching the click
                // threshold above.
                if (rating == 0) {
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                } else if (rating >= 4) {
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                    dialog.getActionButton(DialogAction.POSITIVE).setText(R.string.five_stars);
                } else {
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                    dialog.getActionButton(DialogAction.POSITIVE).setText(R.string.feedback);
                }
            }
        });

        dialog.show();
    }

    public interface RateListener {
        void onRated();
        void onDismissed();
    }

}
