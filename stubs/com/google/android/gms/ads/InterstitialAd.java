// Stand-in for AdMob's InterstitialAd (ad services are not rebuilt). A load answers later on the main
// looper: an empty ad unit fails with ERROR_CODE_INVALID_REQUEST, any other holds one ad. show() prints
// the ad unit it shows and uses the ad up. adListener is kept public so that a test can play a user's tap.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    public AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                System.out.println("AdMob: no ad unit id, load failed");
                adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                return;
            }
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        System.out.println("AdMob: showing interstitial " + adUnitId);
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
