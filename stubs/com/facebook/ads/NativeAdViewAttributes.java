// Stand-in for Audience Network's NativeAdViewAttributes (not served here): rendered ad colours.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NativeAdViewAttributes {
    int backgroundColor = Color.WHITE;
    int titleTextColor = Color.BLACK;

    public NativeAdViewAttributes(Context context) {
    }

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    /** The rendered placeholder has no description, so the colour is not kept. */
    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        return this;
    }

    /** The rendered placeholder has no button, so the colour is not kept. */
    public NativeAdViewAttributes setButtonColor(int color) {
        return this;
    }

    /** The rendered placeholder has no button, so the colour is not kept. */
    public NativeAdViewAttributes setButtonTextColor(int color) {
        return this;
    }

    /** The placeholder drawn for a native ad: an "Ad" label in these colours. */
    TextView placeholder(Context context) {
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(backgroundColor);
        label.setTextColor(titleTextColor);
        return label;
    }
}
