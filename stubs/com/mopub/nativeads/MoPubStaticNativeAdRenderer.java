// Stand-in for MoPub's MoPubStaticNativeAdRenderer (not served here).
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Inflates the bound layout and fills it as a placeholder ad.
 */
public class MoPubStaticNativeAdRenderer {
    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    /** The title reads "Ad"; the text and button are left empty. */
    void renderAdView(View view) {
        setText(view, viewBinder.titleId, "Ad");
        setText(view, viewBinder.textId, "");
        setText(view, viewBinder.callToActionId, "");
    }

    private static void setText(View root, int id, String text) {
        View view = id == 0 ? null : root.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
