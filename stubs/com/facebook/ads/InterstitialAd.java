// Stand-in for Facebook Audience Network's InterstitialAd (ad services are not rebuilt). A load answers
// later on the main looper: an empty placement id fails through onError, any other holds one ad. show()
// prints the placement it shows and uses the ad up; destroy() drops it. adListener is kept public so that
// a test can play a user's tap.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public InterstitialAdListener adListener;
    private final String placementId;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                adListener.onError(this, new AdError("Facebook: no placement id, load failed"));
                return;
            }
            loaded = true;
            adListener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        System.out.println("Facebook: showing interstitial " + placementId);
        adListener.onInterstitialDisplayed(this);
        adListener.onLoggingImpression(this);
        adListener.onInterstitialDismissed(this);
    }

    public void destroy() {
        loaded = false;
    }
}
