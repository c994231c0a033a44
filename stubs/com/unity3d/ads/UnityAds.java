// Stand-in for Unity Ads (ad services are not rebuilt). Each placement that isReady was asked about gets
// one ad when initialize of a non-empty game id answers, later on the main looper; show() prints the
// placement it shows and uses its ad up, or finishes with ERROR when it has none. The listener handed to
// initialize is kept public so that a test can play a user's skip.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class UnityAds {
    public enum FinishState {COMPLETED, SKIPPED, ERROR}

    public enum UnityAdsError {INVALID_ARGUMENT}

    public static IUnityAdsListener listener;
    private static final Map<String, Boolean> placements = new HashMap<>();

    public static boolean isReady(String placementId) {
        return placements.computeIfAbsent(placementId, id -> false);
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        UnityAds.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "Unity: no game id, initialize failed");
                return;
            }
            for (Map.Entry<String, Boolean> placement : placements.entrySet())
                if (!placement.getValue()) {
                    placement.setValue(true);
                    listener.onUnityAdsReady(placement.getKey());
                }
        });
    }

    public static void show(Activity activity, String placementId) {
        if (!placements.getOrDefault(placementId, false)) {
            listener.onUnityAdsFinish(placementId, FinishState.ERROR);
            return;
        }
        placements.put(placementId, false);
        System.out.println("Unity: showing placement " + placementId);
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
