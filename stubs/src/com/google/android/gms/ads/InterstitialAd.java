/*
 * Stand-in for AdMob's InterstitialAd (Google Mobile Ads, not to be had here): it never loads an
 * ad, so isLoaded stays false and show has nothing to show; a load is answered with
 * onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Whatever the request or unit id, the failure is posted to the main looper, so it arrives
     * after loadAd returns.
     */
    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing, while the real show displays a loaded ad full screen.
     */
    public void show() {
    }
}
