/*
 * Shows a numeric PIN pad that either unlocks the app, creates a first PIN or changes an existing
 * one, chosen by the INTENT_LOCK_MODE extra read in onCreate. Digit and clear taps go through
 * onClick into appendDigit and updatePasswordDisplay, which keep enteredPassword at no more than
 * 15 digits and show it as asterisks. The verify key drives a small stage machine (0 checks the
 * old PIN, 1 takes the new PIN, 2 confirms it) whose state lives in lockMode, stage and
 * savedPassword. A forgotten PIN can be reset by mailing a random code to the stored recovery
 * address and typing it back, which switches the screen into PIN creation. A successful unlock
 * goes through openMainScreen, which may show an interstitial ad before starting MainActivity in a
 * new task.
 */
package com.jalrito.secret.gallery.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrito.advertisement.banner.InterstitialAdManager;
import com.jalrito.advertisement.banner.SessionManager;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.helper.AppFlags;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.prefs.AppSettings;

import app.gallery.files.MailApi;

import java.math.BigInteger;
import java.security.SecureRandom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Activity to ask and verify password
 */
public class LockScreenActivity extends BaseActivity implements View.OnClickListener {

    private TextView passwordDisplay;
    private TextView messageText;
    private ImageView logoImage , helpRecoveryIcon;
    /**
     * enteredPassword holds the digits typed so far and changes only through
     * updatePasswordDisplay. lockMode is the INTENT_LOCK_MODE extra: SETTING_SET_PASSWORD selects
     * the change flow, INIT_PASSWORD selects the create flow, and any other value, including null,
     * means unlock. savedPassword keeps the first entry of a new PIN so that stage 2 can compare
     * the confirmation against it.
     */
    private String enteredPassword = "", lockMode, savedPassword="";
    private InterstitialAdManager adManager;
    SessionManager sessionManager;
    /**
     * Step of the create and change flows: 0 verifies the old PIN, 1 takes the new PIN, 2 takes
     * its confirmation. Unlock mode ignores it.
     */
    private int stage=0;
    /**
     * Shared between the send-code click that shows it and the Retrofit callbacks that dismiss it,
     * so it refers to the most recent sending dialog.
     */
    private MaterialDialog sendingDialog;
    /**
     * Rebound to the views of the recovery dialog each time that dialog is shown. The dialog's
     * button callbacks read them only when clicked, which is after they are assigned.
     */
    private EditText emailInput , codeInput;
    private Button sendCodeButton;
    /**
     * spaceLayout is looked up only in portrait, so it stays null in landscape. numberLayout is
     * looked up in both orientations.
     */
    private LinearLayout spaceLayout , numberLayout;


    /**
     * In the change flow, back returns to the caller without setting result code 123, so the
     * caller receives the default canceled result.
     */
    public void onBackPressed() {

        // Outside of the settings flow, go to the home screen instead of returning
        if("SETTING_SET_PASSWORD".equals(lockMode)){
            super.onBackPressed();
        }else{
            // Starting the home screen and then finishing removes the lock screen from the task,
            // so the user lands on the launcher rather than on whatever screen lies beneath it.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }
    /**
     * Set by whichever of the two portrait highlight bitmaps arrives first. The second arrival
     * finds it true and reveals both layouts, so neither pad area appears with only half of its
     * background. Landscape never reads it.
     */
    private volatile boolean backgroundLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created first because the INIT_PASSWORD check, the ad reload and every
        // click handler read them.
        sessionManager = new SessionManager(getApplicationContext());
        preferences = new AppSettings(getApplicationContext());
        setContentView(R.layout.lockscreen);
        logoImage=findViewById(R.id.imageView);
        // Must come after setContentView, since it looks the keys up in the inflated layout.
        setNumberLabels();
        lockMode = getIntent().getStringExtra("INTENT_LOCK_MODE");
        // Example: if the screen is launched with INIT_PASSWORD while the PIN "1234" is stored,
        // lockMode becomes null and the screen asks for that PIN instead of offering to create a
        // new one.
        if ("INIT_PASSWORD".equals(lockMode)) {
            // A PIN that already exists is only replaced after verification or recovery
            String currentPassword = preferences.getPassword();
            if (currentPassword != null && !currentPassword.isEmpty()) {
                lockMode = null;
            }
        }

        Glide.with(LockScreenActivity.this)
                .load(R.mipmap.ic_launcher)
                .into(logoImage);


            // Hides the status bar so the lock screen covers the whole display.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Glide decodes the bitmap away from the main thread and calls onResourceReady on the
            // main thread, so the view can be changed directly there. On releases before API 16,
            // setBackgroundDrawable is the older name for the same call.
            Glide.with(LockScreenActivity.this).asBitmap().load(R.drawable.background_unlock).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    BitmapDrawable ob = new BitmapDrawable(getResources(), resource);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        findViewById(R.id.lockscreen_background).setBackground(ob);
                    } else {
                        findViewById(R.id.lockscreen_background).setBackgroundDrawable(ob);
                    }
                }


            });

        //Load ad
        adManager = new InterstitialAdManager(LockScreenActivity.this);
        // Premium users skip preloading the interstitial here.
        if(!preferences.getPremium()) adManager.reloadIfIdle(sessionManager);

        numberLayout = findViewById(R.id.layout_number);
            int orientation = getResources().getConfiguration().orientation;
            // In portrait both pad areas start hidden. They are revealed together once both of
            // their backgrounds have loaded, with backgroundLoaded acting as a two-arrival
            // counter.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                spaceLayout = findViewById(R.id.layout_space);

                if (null != spaceLayout)
                    spaceLayout.setVisibility(View.GONE);
                if (null != numberLayout)
                    numberLayout.setVisibility(View.GONE);


                Glide.with(LockScreenActivity.this).asBitmap().load(R.drawable.highlight_background_crop).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        BitmapDrawable ob = new BitmapDrawable(getResources(), resource);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            spaceLayout.setBackground(ob);
                        } else {
                            spaceLayout.setBackgroundDrawable(ob);
                        }
                        // The first of the two portrait callbacks to finish only records its
                        // arrival. The second makes both layouts visible, whichever order they
                        // complete in.
                        if (!backgroundLoaded) {
                            backgroundLoaded = true;
                        } else {
                            if (spaceLayout != null) {
                                spaceLayout.setVisibility(View.VISIBLE);
                            }
                            if (numberLayout != null) {
                                numberLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }


                });
                Glide.with(LockScreenActivity.this).asBitmap().load(R.drawable.highlight_background).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        BitmapDrawable ob = new BitmapDrawable(getResources(), resource);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            numberLayout.setBackground(ob);
                        } else {
                            numberLayout.setBackgroundDrawable(ob);
                        }

                        if (!backgroundLoaded) {
                            backgroundLoaded = true;
                        } else {
                            if (spaceLayout != null) {
                                spaceLayout.setVisibility(View.VISIBLE);
                            }
                            if (numberLayout != null) {
                                numberLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }


                });

            } else {
                // Landscape shows the keypad at once and loads only its background. This requires
                // numberLayout to exist in the landscape layout.
                numberLayout.setVisibility(View.VISIBLE);

                Glide.with(LockScreenActivity.this).asBitmap().load(R.drawable.highlight_background).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        BitmapDrawable ob = new BitmapDrawable(getResources(), resource);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            numberLayout.setBackground(ob);
                        } else {
                            numberLayout.setBackgroundDrawable(ob);
                        }

                    }


                });
            }
        // Handle number key taps..
        findViewById(R.id.number_one).setOnClickListener(this);
        findViewById(R.id.number_two).setOnClickListener(this);
        findViewById(R.id.number_three).setOnClickListener(this);
        findViewById(R.id.number_four).setOnClickListener(this);
        findViewById(R.id.number_five).setOnClickListener(this);
        findViewById(R.id.number_six).setOnClickListener(this);
        findViewById(R.id.number_seven).setOnClickListener(this);
        findViewById(R.id.number_eight).setOnClickListener(this);
        findViewById(R.id.number_nine).setOnClickListener(this);
        // A short tap on clear deletes one digit through onClick. The long press below wipes the
        // whole entry and returns true, so the short tap is not also delivered.
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.clear).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                updatePasswordDisplay("");
                return true;
            }
        });
        findViewById(R.id.number_zero).setOnClickListener(this);
        // verify is the only key that advances the create and change flows. In unlock mode it is
        // also the only key that reports a wrong PIN, which digit taps never do.
        findViewById(R.id.verify).setOnClickListener(this);

        messageText = findViewById(R.id.message_enter_password);
        helpRecoveryIcon = findViewById(R.id.help_recovery_password);
        // The help icon is visible only in unlock mode (see the end of onCreate), so recovery
        // always starts from there.
        helpRecoveryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String recoveryEmail = preferences.getEmailRecoveryPassword();
                // Without a stored recovery address there is nowhere to send a code, so the screen
                // shows only a toast.
                if(recoveryEmail != null && !recoveryEmail.isEmpty()) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(LockScreenActivity.this);
                    builder.title(R.string.forgot_password);
                    builder.customView(R.layout.help_recovery_email_dialog, true);
                    builder.positiveText(R.string.reset_password);
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Logger.debug(this.toString(), "Verifying recovery code");
                            // Compares against the code saved by the last send, so only the most
                            // recent code works. On a match the screen switches to the create flow
                            // at stage 1 without asking for the old PIN, and the new PIN replaces
                            // the old one once it is confirmed.
                            if (preferences.getIdentifierGenerator().equals(codeInput.getText().toString().trim())) {
                                Toast.makeText(LockScreenActivity.this, R.string.initiated_password_reset, Toast.LENGTH_LONG).show();
                                lockMode = "INIT_PASSWORD";
                                messageText.setText(getResources().getString(R.string.message_create_password));
                                helpRecoveryIcon.setVisibility(View.GONE);
                                stage = 1;
                            } else {
                                Toast.makeText(LockScreenActivity.this, R.string.incorrect_recovery_code, Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // sendCodeButton, emailInput and codeInput are bound only after show()
                    // inflates the custom view. The positive callback above reads codeInput later,
                    // when its button is clicked.
                    MaterialDialog dialog = builder.show();
                    sendCodeButton = dialog.getCustomView().findViewById(R.id.send_code);
                    emailInput = dialog.getCustomView().findViewById(R.id.email_registered);
                    codeInput = dialog.getCustomView().findViewById(R.id.code);

                    sendCodeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The typed address must equal the stored one after trimming, so the
                            // code is only mailed to the address saved earlier.
                            if (preferences.getEmailRecoveryPassword().equals(emailInput.getText().toString().trim())) {
                                //send Security Code
                                MaterialDialog.Builder sendingBuilder = new MaterialDialog.Builder(LockScreenActivity.this);
                                sendingBuilder.title(R.string.sending_email);
                                sendingBuilder.content(R.string.please_wait);
                                sendingBuilder.progress(true, 0);
                                sendingBuilder.progressIndeterminateStyle(true);
                                // The indeterminate progress dialog stays up until one of the
                                // Retrofit callbacks below dismisses it.
                                sendingDialog = sendingBuilder.show();


                                Retrofit.Builder builder = new Retrofit.Builder();
                                builder.baseUrl("http://mailer.example/api/");
                                builder.addConverterFactory(GsonConverterFactory.create());

                                Retrofit client = builder.build();

                                MailApi apiService = client.create(MailApi.class);
                                // The code is stored before the request is sent. A failed send
                                // therefore still replaces any earlier code, and that earlier code
                                // stops matching.
                                String code = new RandomCodeGenerator().generateCode();
                                preferences.setIdentifierGenerator(code);
                                // The three arguments are the stored recovery address, a subject
                                // built from the app name, and a body containing the code.
                                Call<AppFlags> call = apiService.sendMail(preferences.
                                        getEmailRecoveryPassword(), "Password Recovery - " + getString(R.string.app_name), "Hello Dear,\n\nYour Code is: " + code + " \n\nThanks for being our valuable customer of " + getString(R.string.app_name) + ".\n\n\nSincerely,\nSupport Team,\nSample Studio");
                                // enqueue runs the request in the background, and Retrofit on
                                // Android delivers both callbacks on the main thread, so the
                                // dialog and the toasts can be used there directly.
                                call.enqueue(new Callback<AppFlags>() {
                                    @Override
                                    public void onResponse(Call<AppFlags> call, Response<AppFlags> response) {
                                        AppFlags data = response.body();
                                        // Only a non-null body with status "ok" and isSuccess()
                                        // counts as sent. Any other response shows the failure
                                        // toast, including an HTTP error, for which Retrofit gives
                                        // a null body.
                                        if (data != null && "ok".equals(data.getStatus()) && data.isSuccess()) {
                                            sendingDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), R.string.message_sent, Toast.LENGTH_LONG).show();
                                        } else {
                                            sendingDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), R.string.failure_sending_mail, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<AppFlags> call, Throwable t) {
                                        Log.e(this.toString(), "Error" + t.getMessage());
                                        sendingDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), R.string.failure_sending_mail, Toast.LENGTH_LONG).show();

                                    }

                                });

                            } else {
                                Toast.makeText(LockScreenActivity.this, R.string.incorrect_recovery_email, Toast.LENGTH_LONG).show();
                            }
                        }

                    });
                }else{
                    Toast.makeText(LockScreenActivity.this, R.string.no_recovery_password, Toast.LENGTH_LONG).show();

                }
            }

        });

        passwordDisplay = findViewById(R.id.password_enter);

        // The prompt and the help icon follow the final lockMode, after the INIT_PASSWORD
        // downgrade above, so recovery is offered only when unlocking.
        if("SETTING_SET_PASSWORD".equals(lockMode)){
            messageText.setText(getResources().getString(R.string.message_enter_old_password));
            helpRecoveryIcon.setVisibility(View.GONE);
        }else if("INIT_PASSWORD".equals(lockMode)){
            messageText.setText(getResources().getString(R.string.message_create_password));
            helpRecoveryIcon.setVisibility(View.GONE);
            // Creation has no old PIN to check, so it starts at stage 1.
            stage = 1;
        }else{
            helpRecoveryIcon.setVisibility(View.VISIBLE);
            messageText.setText(getResources().getString(R.string.message_enter_password));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Forwards this activity's destroy event to the ad manager; onPause and onResume below
        // forward theirs in the same way.
        if(adManager !=null)
            adManager.destroyAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adManager !=null)
            adManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adManager !=null)
            adManager.onResume();
    }

    /**
     * To handle the entry of the actual PIN digit..
     *
     * @param number
     */
    private void appendDigit(String number) {
        // Goes through updatePasswordDisplay, so a 16th digit is rejected with the error animation
        // and the entry stays at 15 digits.
        updatePasswordDisplay(enteredPassword + number);

        // Check if it is in set, older or init password mode
        if (!"SETTING_SET_PASSWORD".equals(lockMode) && !"INIT_PASSWORD".equals(lockMode)) {

            // Unlock mode checks after every digit, so the screen opens as soon as the entry
            // equals the stored PIN. Example: with "1234" stored, typing 1, 2 and 3 does nothing,
            // and the 4 opens the main screen without pressing verify.
            if (isPasswordMatch()) {
                openMainScreen();
            }
        }
    }

    /**
     * Plays an animation when an incorrect pin has been entered..
     */
    private void playErrorAnimation() {
        Integer color_from = ContextCompat.getColor(getApplicationContext(), R.color.white_text);
        Integer color_error = ContextCompat.getColor(getApplicationContext(), R.color.error_color);
        // Animates the asterisks from the error color back to the normal text color over
        // ValueAnimator's default duration, with ArgbEvaluator blending each color channel
        // separately. The entry itself is left unchanged.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), color_error, color_from);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                passwordDisplay.setTextColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

    /**
     * Set the labels of the number keys.
     */
    private void setNumberLabels() {

        ((Button)findViewById(R.id.number_zero)).setText(getString(R.string.zero));
        ((Button)findViewById(R.id.number_one)).setText(getString(R.string.one));
        ((Button)findViewById(R.id.number_two)).setText(getString(R.string.two));
        ((Button)findViewById(R.id.number_three)).setText(getString(R.string.three));
        ((Button)findViewById(R.id.number_four)).setText(getString(R.string.four));
        ((Button)findViewById(R.id.number_five)).setText(getString(R.string.five));
        ((Button)findViewById(R.id.number_six)).setText(getString(R.string.six));
        ((Button)findViewById(R.id.number_seven)).setText(getString(R.string.seven));
        ((Button)findViewById(R.id.number_eight)).setText(getString(R.string.eight));
        ((Button)findViewById(R.id.number_nine)).setText(getString(R.string.nine));
    }

    /**
     * Open the main screen of the application..
     */
    private void openMainScreen() {
        // Marked before any ad is shown, so the session counts as unlocked even while the
        // interstitial is on screen.
        sessionManager.markLoggedIn();

            // When an ad is shown, MainActivity starts only from onAdClosed, after the user
            // dismisses the ad. Otherwise the else branch starts it at once.
            if (adManager != null && adManager.canShow(sessionManager)) {
                adManager.setListener(new InterstitialAdManager.InterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(LockScreenActivity.this, MainActivity.class);
                        // setFlags replaces any earlier flags. CLEAR_TASK together with NEW_TASK
                        // empties the existing task, so back from MainActivity cannot return to
                        // this lock screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdReady() {


                    }

                });
                adManager.showAd();
                // Called right after showAd, not when the ad closes.
                sessionManager.startSession();
            }else{
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
              }
        }

    public boolean isPasswordMatch() {
        // A null entry never matches. If getPassword returns null, equals also returns false, so
        // no entry can unlock.
        if (enteredPassword == null) {
            return false;
        }
        return enteredPassword.equals(preferences.getPassword());
    }

    /**
     * To handle the updation of the PIN display, to track the number of the PIN digits entered...
     *
     * @param password
     */
    public void updatePasswordDisplay(String password) {
        // Entries longer than 15 characters are rejected whole: the error animation plays and
        // enteredPassword keeps its previous value. Example: after 15 digits, a 16th tap passes a
        // 16-character string here and nothing changes.
        if (password.length() > 15) {
            playErrorAnimation();
        } else {
            enteredPassword = password;
            // Clearing empties the text but leaves the view visible. Any non-empty entry sets it
            // visible again.
            if (enteredPassword.isEmpty()) {
                passwordDisplay.setText("");
            } else {
                passwordDisplay.setVisibility(View.VISIBLE);
                String representation = "";
                // Adds one asterisk per digit, so "4821" shows as four asterisks and the digits
                // themselves are never displayed.
                for (int i = 0; i < enteredPassword.length(); i++) {
                    representation += "*";
                }
                passwordDisplay.setText(representation);
            }
        }
    }

    /**
     * on Click of any items in the pin panel
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each digit key maps to its character through appendDigit, while clear and verify are
        // handled directly in this switch.
        switch (v.getId()) {
            case R.id.number_zero:
                appendDigit("0");
                break;
            case R.id.number_one:
                appendDigit("1");
                break;
            case R.id.number_two:
                appendDigit("2");
                break;
            case R.id.number_three:
                appendDigit("3");
                break;
            case R.id.number_four:
                appendDigit("4");
                break;
            case R.id.number_five:
                appendDigit("5");
                break;
            case R.id.number_six:
                appendDigit("6");
                break;
            case R.id.number_seven:
                appendDigit("7");
                break;
            case R.id.number_eight:
                appendDigit("8");
                break;
            case R.id.number_nine:
                appendDigit("9");
                break;
            case R.id.clear:
                // Clear on an empty entry just resets it to empty, which avoids calling
                // substring(0, -1).
                if (enteredPassword.length() == 0) {
                    updatePasswordDisplay("");
                } else {
                    updatePasswordDisplay(enteredPassword.substring(0, enteredPassword.length() - 1));
                }
                break;
            case R.id.verify:
                // In the change flow, stage 0 needs the current PIN. A wrong PIN clears the entry
                // and stays at stage 0 without any message.
                if("SETTING_SET_PASSWORD".equals(lockMode)){
                    if(stage == 0) {
                        if (isPasswordMatch()) {
                            stage = 1;
                            messageText.setText(getResources().getString(R.string.message_create_password));
                        }
                        updatePasswordDisplay("");
                    }else if(stage == 1){
                        // New PINs need at least four digits, and updatePasswordDisplay caps them
                        // at 15, so every PIN stored through this screen is 4 to 15 digits long.
                        if(enteredPassword.length() < 4){
                            playErrorAnimation();
                        }else {
                            //confirm Password
                            savedPassword = enteredPassword;
                            messageText.setText(getResources().getString(R.string.message_confirm_password));
                            updatePasswordDisplay("");
                            stage = 2;
                        }
                    }else if(stage == 2){
                        if(savedPassword.equals(enteredPassword)){
                            preferences.setPassword(enteredPassword);
                            stage = 0;
                            Intent resultIntent = new Intent();
                            // Result code 123 is set only after a confirmed change. Leaving by
                            // back gives the default canceled result instead.
                            setResult(123, resultIntent);
                            finish();
                        }else{
                            // A mismatched confirmation restarts at stage 1, so both entries must
                            // be typed again. The old savedPassword is overwritten by the next
                            // first entry.
                            stage = 1;
                            messageText.setText(getResources().getString(R.string.message_create_password));
                            updatePasswordDisplay("");
                            Toast.makeText(getApplicationContext(), R.string.message_confirm_incorrect_password, Toast.LENGTH_LONG).show();
                        }
                    }
                }else if("INIT_PASSWORD".equals(lockMode)){
                    // The create flow has no stage 0. It begins at stage 1, set either in onCreate
                    // or after a correct recovery code.
                    if (stage == 1) {
                        if(enteredPassword.length() < 4){
                            playErrorAnimation();
                        }else {
                            //confirm Password
                            savedPassword = enteredPassword;
                            messageText.setText(getResources().getString(R.string.message_confirm_password));
                            updatePasswordDisplay("");
                            stage = 2;
                        }
                    }else if(stage == 2){
                        if(savedPassword.equals(enteredPassword)){
                            preferences.setPassword(enteredPassword);
                            stage = 0;
                            // After a first PIN is saved, the user moves on to RecoveryEmail with
                            // the same mode extra, and this screen finishes so back does not
                            // return to it.
                            Intent recoveryEmail = new Intent(this , RecoveryEmail.class);
                            recoveryEmail.putExtra("INTENT_LOCK_MODE", "INIT_PASSWORD");
                            startActivity(recoveryEmail);
                            finish();
                        }else{
                            stage = 1;
                            messageText.setText(getResources().getString(R.string.message_create_password));
                            updatePasswordDisplay("");
                            Toast.makeText(getApplicationContext(), R.string.message_confirm_incorrect_password, Toast.LENGTH_LONG).show();
                        }
                    }
                }else {
                    // In unlock mode a match here repeats the check appendDigit already made after
                    // each digit. A miss clears the entry and shows the retry prompt.
                    if (isPasswordMatch()) {
                        openMainScreen();
                    } else {
                        updatePasswordDisplay("");
                        messageText.setText(getResources().getString(R.string.message_retry_password));
                    }
                }
                break;
        }
    }

    /**
     * Generates a random numeric recovery code.
     */
    public final class RandomCodeGenerator {

        private SecureRandom rand = new SecureRandom();

        /**
         * BigInteger(20, rand) gives a uniform value from 0 to 1048575 (2^20 - 1), printed in
         * decimal without padding, so a code has one to seven digits. For example, 45873 is a
         * valid five-digit code.
         */
        public String generateCode() {
            return new BigInteger(5 * 4, rand).toString();
        }
    }
}
