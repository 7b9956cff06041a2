/*
 * Stand-in for AdMob's banner AdView (Google Mobile Ads, not to be had here): an empty view that
 * takes a request and never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored, while the real AdView fetches and shows a banner and reports to its
     * listener.
     */
    public void loadAd(AdRequest request) {
    }

    /** Releases the banner: its views go. */
    public void destroy() {
        removeAllViews();
    }
}
