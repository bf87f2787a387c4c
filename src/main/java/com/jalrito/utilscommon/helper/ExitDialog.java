/*
 * Shows a rate prompt or an exit confirmation and reports the user's choice to exit through one
 * OnExitListener. The rate prompt appears only when a network is connected, FileUtils.isEligible
 * accepts the saved settings, a one-in-five draw hits and rate review is still enabled. Otherwise
 * the plain confirmation is shown.
 */
package com.jalrito.utilscommon.helper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.storage.FileUtils;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.prefs.AppSettings;

import java.util.Random;

public class ExitDialog {

    public interface OnExitListener {
        void onExit();
    }

    private final Context context;
    private OnExitListener listener;

    public ExitDialog(Context context) {
        this.context = context;
    }

    private void showExitConfirm() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.iconRes(R.mipmap.ic_launcher);
        builder.title(context.getResources().getString(R.string.exit));
        builder.content(context.getResources().getString(R.string.are_you_sure));
        builder.positiveText(android.R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Only the OK button calls onExit. Cancel does not.
                if (listener != null) listener.onExit();
            }
        });
        builder.show();
    }

    public void showRateOrExit() {
        boolean isConnected = PromoApi.getInstance().isNetworkAvailable(context);
        if (isConnected) {
            final AppSettings preferences = new AppSettings(context);
            if (FileUtils.isEligible(preferences)) {
                // nextInt(5) yields 0 to 4, so matching 1 is a 20% chance. getRateReview is read
                // only when that draw hits.
                if (new Random().nextInt(5) == 1 && preferences.getRateReview()) {
                    RateDialog rateDialog = new RateDialog(context);
                    rateDialog.setListener(new RateDialog.RateListener() {
                        @Override
                        public void onRated() {
                            // Rating clears the flag, so later calls skip the prompt. Rating does
                            // not call onExit; the dismiss button does.
                            preferences.setRateReview(false);
                        }

                        @Override
                        public void onDismissed() {
                            if (listener != null) listener.onExit();
                        }
                    });
                    rateDialog.show();
                    // The return stops the exit confirmation from opening on top of the rate
                    // dialog.
                    return;
                }
            }
        }
        showExitConfirm();
    }

    public ExitDialog setListener(OnExitListener listener) {
        this.listener = listener;
        return this;
    }

}
