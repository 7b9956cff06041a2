/*
 * Stand-in for AdMob's AdRequest (Google Mobile Ads, not to be had here): a request built by its
 * Builder, carrying nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** The code a listener gets when no ad could be filled. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
