package com.jalrito.utilscommon.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrito.utilscommon.ThemeManager;

/**
 * Small view helpers shared by the ad layouts and the folder lists.
 */
public class ViewUtils {

    /**
     * Gives a button the current theme's primary colour: the icon of an image button, the text of
     * a text button.
     */
    public static void applyButtonStyle(Context context, View button) {
        int color = ThemeManager.init(context).getPrimaryColor();
        if (button instanceof ImageView) {
            ((ImageView) button).setColorFilter(color);
        } else if (button instanceof TextView) {
            ((TextView) button).setTextColor(color);
        }
    }
}
