/*
 * Shows full-screen interstitial ads from AdMob, Facebook or Unity Ads. The network is chosen by
 * matching the name given to setNetwork against network names that init reads from the "analyze"
 * SharedPreferences file. loadInterstitial loads a primary ad whose load callback leads straight
 * to a show. loadAdWithTracking preloads a second ad that stays hidden until showAd and
 * showPendingAd display it, and isAdReady reports on it. A show can first start the equatorial
 * activity for a result, after which handleActivityResult calls showPendingAd, which picks the
 * primary or second ad by the loaded flag. All state is static, and the listeners bump per-day
 * counters in the same preferences file, read back by getDesigningCount and getOccupancyCount.
 */
package com.zenravik.wallpaper.riverbackgrounds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.sql.Date;

/**
 * Static-only helper, so every activity that calls it shares one set of ad instances, ids,
 * counters and the prefs handle below.
 */
public class AdHelper {
    /**
     * currentActivity is set by both load methods and is used to launch and show ads; hostActivity
     * is set only by showAd and must match currentActivity by class name before showAd proceeds.
     */
    private static Activity currentActivity, hostActivity;
    /**
     * toastContext is the activity of the latest load call; appContext is the application context
     * taken in showAd and used for its toasts and for those in showPendingAd.
     */
    private static Context toastContext, appContext;
    /**
     * Second AdMob instance, created by loadAdWithTracking and checked by isAdReady;
     * admobInterstitial below is the primary one created by loadInterstitial.
     */
    public static com.google.android.gms.ads.InterstitialAd admobInterstitialAlt;
    private static com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private static com.facebook.ads.InterstitialAd fbInterstitialAlt, fbInterstitial;
    /**
     * unityGameId and unityPlacementId come from loadInterstitial; the last* pair comes from
     * loadAdWithTracking and is what isAdReady and the non-loaded path of showPendingAd use.
     */
    public static String unityPlacementId, lastUnityPlacementId, unityGameId, lastUnityGameId;
    private static AdRequest adRequest;
    /**
     * All but dateSeparator and empty are read from preferences in init; the three network strings
     * are compared with network by exact equals, in the order AdMob, Facebook, Unity.
     */
    private static String invokeValue, networkAdmob, networkUnity, networkFacebook, errorSuffix, network, dateSeparator, empty;
    /**
     * campaignId and trackingId are read by the listeners at callback time, so a callback counts
     * under whichever id the most recent load call stored, not the one passed when that listener
     * was built.
     */
    public static String placementKey, campaignId, lastCampaignId, trackingId;
    /**
     * true after showLoadedAd and false after showAd; showPendingAd uses it to show the primary
     * instances (true) or the second ones (false).
     */
    private static boolean loaded;
    /**
     * requestCode is parsed in init and ties startActivityForResult to handleActivityResult;
     * loadCount counts load calls since init and gates isAdReady.
     */
    private static int requestCode, loadCount;
    /**
     * Reassigned on almost every call and in the listeners; the listeners read this static field,
     * so they use whichever handle was stored last.
     */
    private static SharedPreferences prefs;

    static {
        // Start as empty strings rather than null so comparisons and UnityAds lookups on these ids
        // have a value before any Unity load.
        unityGameId = "";
        unityPlacementId = "";
        lastUnityGameId = "";
        lastUnityPlacementId = "";
    }

    /**
     * Lowercases the name, so the network names stored in preferences only match if they are
     * lowercase too.
     */
    public static void setNetwork(String name) {
        network = name.toLowerCase();
    }

    /**
     * Reads network names, the error suffix and the request code from the "analyze" file and
     * resets loadCount; must run before the load, show and count methods, which rely on these
     * fields.
     */
    public static void init(Activity activity) {
        // After a first run, networkFacebook holds a string (getString falls back to empty), so
        // later calls return here without resetting loadCount.
        if (networkFacebook != null)
            return;
        prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
        loadCount = 0;
        empty = "";
        errorSuffix = prefs.getString("spirit", empty);
        invokeValue = prefs.getString("invoke", empty);
        networkFacebook = prefs.getString("organize", empty);
        networkAdmob = prefs.getString("palani", empty);
        networkUnity = prefs.getString("nishesh", empty);
        // Falls back to the "invoke" value when "provision" is absent; a value that is not a
        // decimal integer throws NumberFormatException out of init.
        requestCode = Integer.parseInt(prefs.getString("provision", invokeValue));

        // java.sql.Date.toString gives yyyy-mm-dd, so removing this separator turns it into
        // yyyymmdd for the per-day counter keys.
        dateSeparator = "-";
    }

    /**
     * Returns today's "designing" counter for key, the one showAd and showLoadedAd increment;
     * returns 0 when nothing has been stored today.
     */
    public static long getDesigningCount(Activity activity, String key) {
        // Key is "designing" + yyyymmdd + key, built the same way as in showAd, so both must keep
        // this exact format to hit the same entry.
        String date = new Date(System.currentTimeMillis()).toString();
        date = date.replace(dateSeparator, empty) + key;
        date = "designing" + date;
        prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
        return prefs.getLong(date, 0L);
    }

    /**
     * Returns today's "occupancy" counter for key, the one the load listeners increment on clicks,
     * leaving the app, or Unity finishing; 0 when nothing is stored.
     */
    public static long getOccupancyCount(Activity activity, String key) {
        String date = new Date(System.currentTimeMillis()).toString();
        date = date.replace(dateSeparator, empty) + key;
        date = "occupancy" + date;
        prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
        return prefs.getLong(date, 0L);
    }

    /**
     * Counts one more call for key and decides whether this call is a showing slot: the first
     * skipLimit calls never show, then every modulo-th call does, while the stored "ratish" value
     * for key stays below limit.
     */
    public static Boolean shouldShow(Activity activity, String key, Long skipLimit, Long modulo, Long limit) {
        prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The call counter is stored before the check, so a call that returns false still advances
        // it.
        String currkey = "outgoing" + key;
        Long currval = prefs.getLong(currkey, 0L);
        currval = currval + 1;
        editor.putLong(currkey, currval);
        editor.apply();
        // Reloads the handle after apply; apply updates the in-memory preferences at once, so the
        // read below sees the same file.
        prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
        String displaykey = "ratish" + key;
        Long displayLimitVal = prefs.getLong(displaykey, 0L);

        // Example with skipLimit 2 and modulo 3: counts 3, 6 and 9 give index 0, 3 and 6 and
        // return true, while count 4 gives index 1 and returns false.
        Long index = currval - skipLimit - 1;
        // modulo must be non-zero, since a zero modulo throws ArithmeticException; null Long
        // arguments throw NullPointerException on unboxing.
        if (currval > skipLimit && (index % modulo) == 0L && displayLimitVal < limit)
            return true;
        return false;
    }

    /**
     * Loads the primary ad for the current network with unit code code; intervalCount is later
     * passed to showLoadedAd as its backend value, so 0 shows the ad directly and any other value
     * first starts equatorial.
     */
    public static void loadInterstitial(String code, Activity activity, Long intervalCount, String ad_campaign_id) {
        prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
        try {
            currentActivity = activity;
            toastContext = activity;
            campaignId = ad_campaign_id;
            lastCampaignId = ad_campaign_id;
            // Counted even if the load later fails; isAdReady only needs this to be non-zero.
            loadCount++;
            // If network is null, equals throws and the catch at the end only logs and may toast.
            if (network.equals(networkAdmob)) {
                admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
                admobInterstitial.setAdUnitId(code);
                adRequest = new AdRequest.Builder().build();
                // The listener does not capture the campaign id for counting; onAdLeftApplication
                // reads the static campaignId at callback time.
                admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Shows through showLoadedAd, which counts a "designing" event and may
                        // route through equatorial before admobInterstitial.show is called from
                        // showPendingAd.
                        if (admobInterstitial != null) {
                            showLoadedAd(currentActivity, intervalCount, ad_campaign_id);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Adds one to today's "occupancy" counter for the campaign and one to the
                        // counter for the id stored under "radhavallabh"; both puts go into one
                        // editor and are applied together.
                        SharedPreferences.Editor editor = prefs.edit();
                        String date = new Date(System.currentTimeMillis()).toString();
                        String key = "occupancy" + date.replace(dateSeparator, empty) + campaignId;
                        Long currval = prefs.getLong(key, 0L);
                        currval = currval + 1;
                        editor.putLong(key, currval);

                        // With no "radhavallabh" entry the key is just "occupancy" + yyyymmdd,
                        // shared by every such event that day.
                        key = "occupancy" + date.replace(dateSeparator, empty) + prefs.getString("radhavallabh", empty);
                        currval = prefs.getLong(key, 0L);
                        currval = currval + 1;
                        editor.putLong(key, currval);

                        editor.apply();
                        // Refreshes the shared handle from currentActivity, which by now may be an
                        // activity from a later load call.
                        prefs = currentActivity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The error code is printed with the suffix read in init, and a toast is
                        // shown only when the stored "kisses" flag is true.
                        System.out.println(errorCode + errorSuffix);
                        if (prefs.getBoolean("kisses", false))
                            Toast.makeText(toastContext, errorCode + errorSuffix, Toast.LENGTH_LONG).show();
                    }
                });
                admobInterstitial.loadAd(adRequest);
            } else if (network.equals(networkFacebook)) {
                // For Facebook, code is the placement id passed to the SDK constructor.
                fbInterstitial = new com.facebook.ads.InterstitialAd(activity, code);
                fbInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError) {
                        System.out.println(adError.getErrorMessage());
                        if (prefs.getBoolean("kisses", false))
                            Toast.makeText(toastContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Facebook shows the ad at once here, without going through showLoadedAd,
                        // so no "designing" counter is bumped and equatorial is never started on
                        // this path.
                        if (fbInterstitial != null)
                            fbInterstitial.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Same double "occupancy" increment as the AdMob path, keyed by the static
                        // campaignId.
                        SharedPreferences.Editor editor = prefs.edit();
                        String date = new Date(System.currentTimeMillis()).toString();
                        String keyval = "occupancy" + date.replace(dateSeparator, empty) + campaignId;
                        Long currval = prefs.getLong(keyval, 0L);
                        currval = currval + 1;
                        editor.putLong(keyval, currval);

                        keyval = "occupancy" + date.replace(dateSeparator, empty) + prefs.getString("radhavallabh", empty);
                        currval = prefs.getLong(keyval, 0L);
                        currval = currval + 1;
                        editor.putLong(keyval, currval);

                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                fbInterstitial.loadAd();
            } else if (network.equals(networkUnity)) {
                // For Unity, code must be "gameId#placementId"; "abc#def" gives game "abc" and
                // placement "def", while "abc" or "a#b#c" fails the length check and only toasts.
                String[] ids = code.split("#");
                unityPlacementId = empty;
                unityGameId = empty;
                // The ids are cleared first, so a malformed code leaves both empty rather than
                // keeping an earlier load's values.
                if (ids.length == 2) {
                    unityGameId = ids[0];
                    unityPlacementId = ids[1];
                    // When the placement is already ready, initialize is skipped and it is shown
                    // at once.
                    if (!UnityAds.isReady(unityPlacementId)) {
                        // The last argument, the stored "kisses" flag, is passed as the SDK's
                        // test-mode flag.
                        UnityAds.initialize(currentActivity, unityGameId, new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsReady(String placementId) {
                                // Only the placement this call asked for is shown; readiness of
                                // other placements is ignored. The comparison uses the static
                                // field, so a later load or isAdReady call can change or clear it
                                // first.
                                if (placementId.equals(unityPlacementId))
                                    UnityAds.show(currentActivity, unityPlacementId);
                            }

                            @Override
                            public void onUnityAdsStart(String placementId) {

                            }

                            @Override
                            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                                // COMPLETED and ERROR both add to the "occupancy" counters, while
                                // SKIPPED adds nothing.
                                if (finishState == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String date = new Date(System.currentTimeMillis()).toString();
                                    String keyval = "occupancy" + date.replace(dateSeparator, empty) + campaignId;
                                    Long currval = prefs.getLong(keyval, 0L);
                                    currval = currval + 1;
                                    editor.putLong(keyval, currval);

                                    keyval = "occupancy" + date.replace(dateSeparator, empty) + prefs.getString("radhavallabh", empty);
                                    currval = prefs.getLong(keyval, 0L);
                                    currval = currval + 1;
                                    editor.putLong(keyval, currval);

                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("analyze", Context.MODE_PRIVATE);

                                } else if (finishState == UnityAds.FinishState.SKIPPED) {

                                } else if (finishState == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String date = new Date(System.currentTimeMillis()).toString();
                                    String keyval = "occupancy" + date.replace(dateSeparator, empty) + campaignId;
                                    Long currval = prefs.getLong(keyval, 0L);
                                    currval = currval + 1;
                                    editor.putLong(keyval, currval);

                                    keyval = "occupancy" + date.replace(dateSeparator, empty) + prefs.getString("radhavallabh", empty);
                                    currval = prefs.getLong(keyval, 0L);
                                    currval = currval + 1;
                                    editor.putLong(keyval, currval);

                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("analyze", Context.MODE_PRIVATE);

                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                                System.out.println(s);
                                if (prefs.getBoolean("kisses", false))
                                    Toast.makeText(toastContext, s, Toast.LENGTH_LONG).show();
                            }
                        }, prefs.getBoolean("kisses", false));
                    } else
                        UnityAds.show(currentActivity, unityPlacementId);
                } else {
                    // Reached when the Unity code does not split into exactly two parts; shows the
                    // text stored under "ways".
                    if (prefs.getBoolean("kisses", false)) {
                        String ways = prefs.getString("ways", empty);
                        Toast.makeText(toastContext, ways, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception in setup ends up here; the ad is then not loaded and nothing is
            // retried.
            System.out.println(ex.getMessage());
            if (prefs.getBoolean("kisses", false))
                Toast.makeText(toastContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Preloads the second ad for later display by showAd and showPendingAd; unlike
     * loadInterstitial, none of its load callbacks show anything.
     */
    public static void loadAdWithTracking(String code, Activity activity, String ad_tracking_id) {
        prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
        try {
            currentActivity = activity;
            toastContext = activity;
            trackingId = ad_tracking_id;
            // lastCampaignId is shared with loadInterstitial, so it holds the id of whichever load
            // ran last.
            lastCampaignId = ad_tracking_id;
            loadCount++;
            if (network.equals(networkAdmob)) {
                // Replaces any earlier second AdMob instance, so isAdReady and showPendingAd
                // always see the most recent one.
                admobInterstitialAlt = new com.google.android.gms.ads.InterstitialAd(activity);
                admobInterstitialAlt.setAdUnitId(code);
                adRequest = new AdRequest.Builder().build();
                // onAdLoaded is empty here on purpose of the flow: the ad sits loaded until showAd
                // or showPendingAd calls show.
                admobInterstitialAlt.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLeftApplication() {
                        SharedPreferences.Editor editor = prefs.edit();
                        String date = new Date(System.currentTimeMillis()).toString();
                        String keyval = "occupancy" + date.replace(dateSeparator, empty) + trackingId;
                        Long currval = prefs.getLong(keyval, 0L);
                        currval = currval + 1;
                        editor.putLong(keyval, currval);

                        keyval = "occupancy" + date.replace(dateSeparator, empty) + prefs.getString("radhavallabh", empty);
                        currval = prefs.getLong(keyval, 0L);
                        currval = currval + 1;
                        editor.putLong(keyval, currval);

                        editor.apply();

                        prefs = currentActivity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("laughs", errorCode + errorSuffix);
                        if (prefs.getBoolean("kisses", false))
                            Toast.makeText(toastContext, errorCode + errorSuffix, Toast.LENGTH_LONG).show();
                    }
                });
                // Log tag "laughs" is used for errors in this method and the later ones, unlike
                // loadInterstitial, which prints to standard output.
                admobInterstitialAlt.loadAd(adRequest);
            } else if (network.equals(networkFacebook)) {
                fbInterstitialAlt = new com.facebook.ads.InterstitialAd(activity, code);
                fbInterstitialAlt.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError) {
                        Log.e("laughs", adError.getErrorMessage() + errorSuffix);
                        if (prefs.getBoolean("kisses", false))
                            Toast.makeText(toastContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        SharedPreferences.Editor editor = prefs.edit();
                        String date = new Date(System.currentTimeMillis()).toString();
                        String keyval = "occupancy" + date.replace(dateSeparator, empty) + trackingId;
                        Long currval = prefs.getLong(keyval, 0L);
                        currval = currval + 1;
                        editor.putLong(keyval, currval);

                        keyval = "occupancy" + date.replace(dateSeparator, empty) + prefs.getString("radhavallabh", empty);
                        currval = prefs.getLong(keyval, 0L);
                        currval = currval + 1;
                        editor.putLong(keyval, currval);

                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                fbInterstitialAlt.loadAd();
            } else if (network.equals(networkUnity)) {
                // Same "gameId#placementId" format as loadInterstitial, stored in the last*
                // fields; a malformed code clears them without a toast.
                String[] ids = code.split("#");
                lastUnityPlacementId = empty;
                lastUnityGameId = empty;
                if (ids.length == 2) {
                    lastUnityGameId = ids[0];
                    lastUnityPlacementId = ids[1];
                    // Only this method stores lastUnityPlacementId, which
                    // isAdReady and showPendingAd later read.
                    if (!UnityAds.isReady(lastUnityPlacementId)) {
                        // The ready callback does nothing, so the Unity ad waits until
                        // showPendingAd shows lastUnityPlacementId; if the placement is already
                        // ready, no initialize happens at all.
                        UnityAds.initialize(currentActivity, lastUnityGameId, new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsReady(String placementId) {

                            }

                            @Override
                            public void onUnityAdsStart(String placementId) {

                            }

                            @Override
                            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                                if (finishState == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String date = new Date(System.currentTimeMillis()).toString();
                                    String keyval = "occupancy" + date.replace(dateSeparator, empty) + trackingId;
                                    Long currval = prefs.getLong(keyval, 0L);
                                    currval = currval + 1;
                                    editor.putLong(keyval, currval);

                                    keyval = "occupancy" + date.replace(dateSeparator, empty) + prefs.getString("radhavallabh", empty);
                                    currval = prefs.getLong(keyval, 0L);
                                    currval = currval + 1;
                                    editor.putLong(keyval, currval);

                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("analyze", Context.MODE_PRIVATE);

                                } else if (finishState == UnityAds.FinishState.SKIPPED) {

                                } else if (finishState == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String date = new Date(System.currentTimeMillis()).toString();
                                    String keyval = "occupancy" + date.replace(dateSeparator, empty) + trackingId;
                                    Long currval = prefs.getLong(keyval, 0L);
                                    currval = currval + 1;
                                    editor.putLong(keyval, currval);

                                    keyval = "occupancy" + date.replace(dateSeparator, empty) + prefs.getString("radhavallabh", empty);
                                    currval = prefs.getLong(keyval, 0L);
                                    currval = currval + 1;
                                    editor.putLong(keyval, currval);

                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("analyze", Context.MODE_PRIVATE);

                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                                System.out.println(s);
                                if (prefs.getBoolean("kisses", false))
                                    Toast.makeText(toastContext, s, Toast.LENGTH_LONG).show();
                            }
                        }, prefs.getBoolean("kisses", false));
                    }
                }
            } else {
                // Reached when network matches none of the three stored names.
                if (prefs.getBoolean("kisses", false)) {
                    // Reads the "ways" text through a local handle on toastContext; it names the
                    // same "analyze" file as the static prefs.
                    SharedPreferences prefs = toastContext.getSharedPreferences("analyze", Context.MODE_PRIVATE);
                    String ways = prefs.getString("ways", empty);
                    Toast.makeText(toastContext, ways, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            Log.e("laughs", ex.getMessage() + errorSuffix);
            if (prefs.getBoolean("kisses", false))
                Toast.makeText(toastContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports whether the second ad from loadAdWithTracking can be shown in activity; false when
     * either activity is null, the class names differ, nothing has been loaded since init, or an
     * error is caught.
     */
    public static boolean isAdReady(Activity activity) {
        if (currentActivity == null)
            return false;
        if (activity == null)
            return false;
        prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
        // Compared by class name, so a new instance of the same activity class still counts as a
        // match.
        if (!currentActivity.getLocalClassName().equals(activity.getLocalClassName()))
            return false;
        try {
            // Guards the checks below, which would otherwise look at instances or ids left from
            // before init reset the count.
            if (loadCount == 0)
                return false;
            if (network.equals(networkAdmob)) {
                if (admobInterstitialAlt == null)
                    return false;
                return admobInterstitialAlt.isLoaded();
            } else if (network.equals(networkFacebook)) {
                if (fbInterstitialAlt == null)
                    return false;
                return fbInterstitialAlt.isAdLoaded();
            } else if (network.equals(networkUnity)) {
                // Clearing the primary Unity ids stops loadInterstitial's ready listener from
                // matching and makes a loaded-path Unity show use an empty placement.
                unityPlacementId = empty;
                unityGameId = empty;
                // Only the placement stored by loadAdWithTracking is checked.
                return UnityAds.isReady(lastUnityPlacementId);
            } else {
                if (prefs.getBoolean("kisses", false)) {
                    String ways = prefs.getString("ways", empty);
                    Toast.makeText(toastContext, ways, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            Log.e("laughs", ex.getMessage() + errorSuffix);
            if (prefs.getBoolean("kisses", false))
                Toast.makeText(toastContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Reached after the unknown-network branch or a caught exception.
        return false;
    }

    /**
     * Shows the second ad in activity, counting a "designing" event under key; a non-zero backend
     * first starts equatorial, and the ad is shown only once handleActivityResult receives
     * RESULT_OK.
     */
    public static void showAd(Activity activity, long backend, String key) {
        prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
        // Marks that showPendingAd must use the second instances from loadAdWithTracking.
        loaded = false;
        try {
            hostActivity = activity;
            appContext = activity.getApplicationContext();
            // Needs a prior load call to have set currentActivity; if none has, the
            // NullPointerException is caught below. On a class mismatch the "chapter" text may be
            // toasted and nothing is counted or shown.
            if (!currentActivity.getLocalClassName().equals(hostActivity.getLocalClassName())) {
                if (prefs.getBoolean("kisses", false)) {
                    String purpose = prefs.getString("chapter", empty);
                    Toast.makeText(appContext, purpose, Toast.LENGTH_LONG).show();
                }
                return;
            }
            // Stored before counting so both counter keys use the same placement key for this
            // show.
            placementKey = key;

            // Adds one to today's "designing" counter for the placement key and one to the counter
            // for the "radhavallabh" id, applied together.
            SharedPreferences.Editor editor = prefs.edit();
            String date = new Date(System.currentTimeMillis()).toString();
            String keyval = "designing" + date.replace(dateSeparator, empty) + placementKey;
            Long currval = prefs.getLong(keyval, 0L);
            currval = currval + 1;
            editor.putLong(keyval, currval);

            keyval = "designing" + date.replace(dateSeparator, empty) + prefs.getString("radhavallabh", empty);
            currval = prefs.getLong(keyval, 0L);
            currval = currval + 1;
            editor.putLong(keyval, currval);

            editor.apply();
            prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
            // backend is sent as an extra along with the stored "hearing" string; 0 skips the
            // activity and shows immediately.
            if (backend != 0) {
                Intent mainIntent = new Intent(appContext, equatorial.class)
                        .putExtra("backend", backend)
                        .putExtra("hearing", prefs.getString("hearing", empty));
                // The result arrives in the host activity's onActivityResult; the ad appears only
                // if that result is passed on to handleActivityResult.
                hostActivity.startActivityForResult(mainIntent, requestCode);
            } else {
                showPendingAd();
            }
        } catch (Exception ex) {
            Log.e("laughs", ex.getMessage() + errorSuffix);
            if (prefs.getBoolean("kisses", false))
                Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from the AdMob load listener in loadInterstitial; counts a "designing" event like
     * showAd but marks the primary ad for showPendingAd and does no class-name check.
     */
    public static void showLoadedAd(Activity activity, long backend, String key) {
        prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
        // Set before anything can fail, so even a caught exception leaves showPendingAd pointed at
        // the primary instances.
        loaded = true;
        try {
            placementKey = key;

            SharedPreferences.Editor editor = prefs.edit();
            String date = new Date(System.currentTimeMillis()).toString();
            String keyval = "designing" + date.replace(dateSeparator, empty) + placementKey;
            Long currval = prefs.getLong(keyval, 0L);
            currval = currval + 1;
            editor.putLong(keyval, currval);

            keyval = "designing" + date.replace(dateSeparator, empty) + prefs.getString("radhavallabh", empty);
            currval = prefs.getLong(keyval, 0L);
            currval = currval + 1;
            editor.putLong(keyval, currval);

            editor.apply();
            prefs = activity.getSharedPreferences("analyze", Context.MODE_PRIVATE);
            if (backend != 0) {
                // Only on the equatorial path, copies the stored "swindon" string into "medicare"
                // before launching.
                prefs.edit().putString("medicare", prefs.getString("swindon", empty)).apply();
                Intent mainIntent = new Intent(toastContext, equatorial.class)
                        .putExtra("backend", backend)
                        .putExtra("hearing", prefs.getString("hearing", empty));
                // Launches from currentActivity, not from the activity argument, and uses the
                // context of the latest load call for the intent.
                currentActivity.startActivityForResult(mainIntent, requestCode);
            } else {
                showPendingAd();
            }
        } catch (Exception ex) {
            if (prefs.getBoolean("kisses", false))
                Toast.makeText(toastContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drops AdMob references and destroys both Facebook ads; Unity needs no cleanup here, and an
     * unmatched network only toasts.
     */
    public static void destroyAds(Activity activity) {
        try {
            // Checked first so destroyAds can run before setNetwork without throwing.
            if (network == null) {
                //not initialized, do nothing
            } else if (network.equals(networkAdmob)) {
                // AdMob interstitials are only dereferenced, which also makes isAdReady and
                // showPendingAd skip them afterwards.
                admobInterstitialAlt = null;
                admobInterstitial = null;
            } else if (network.equals(networkFacebook)) {
                // The Facebook references stay set after destroy, so isAdReady may still query
                // them.
                if (fbInterstitialAlt != null)
                    fbInterstitialAlt.destroy();
                if (fbInterstitial != null)
                    fbInterstitial.destroy();
            } else if (network.equals(networkUnity)) {

            } else {
                if (prefs.getBoolean("kisses", false)) {
                    String ways = prefs.getString("ways", empty);
                    Toast.makeText(activity, ways, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            Log.e("laughs", ex.getMessage());
            if (prefs.getBoolean("kisses", false))
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must receive the result of the equatorial activity started by showAd or showLoadedAd; any
     * other request code or a result other than RESULT_OK shows nothing.
     */
    static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Compares with the static request code parsed in init, not the parameter of the same
        // name.
        if (requestCode == AdHelper.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                showPendingAd();
            }
        }
    }

    /**
     * Shows the ad chosen by the latest show call: primary instances when loaded is true, second
     * ones otherwise; before each show it copies the stored "counts" string into "medicare".
     */
    static void showPendingAd() {
        try {
            // Requires prefs to be set, which any earlier load or show call does.
            String medicare = prefs.getString("counts", empty);
            // A null instance is skipped silently for AdMob and Facebook, so nothing is shown if
            // destroyAds ran or the matching load never did.
            if (network.equals(networkAdmob)) {
                if (loaded) {
                    if (admobInterstitial != null) {
                        prefs.edit().putString("medicare", medicare).apply();
                        admobInterstitial.show();
                    }
                } else {
                    if (admobInterstitialAlt != null) {
                        prefs.edit().putString("medicare", medicare).apply();
                        admobInterstitialAlt.show();
                    }
                }
            } else if (network.equals(networkFacebook)) {
                if (loaded) {
                    if (fbInterstitial != null) {
                        prefs.edit().putString("medicare", medicare).apply();
                        fbInterstitial.show();
                    }
                } else {
                    if (fbInterstitialAlt != null) {
                        prefs.edit().putString("medicare", medicare).apply();
                        fbInterstitialAlt.show();
                    }
                }
            } else if (network.equals(networkUnity)) {
                // Unity has no instance to check, so show is always called, with unityPlacementId
                // or lastUnityPlacementId, which may be empty after isAdReady or a malformed code.
                if (loaded) {
                    prefs.edit().putString("medicare", medicare).apply();
                    UnityAds.show(currentActivity, unityPlacementId);
                } else {
                    prefs.edit().putString("medicare", medicare).apply();
                    UnityAds.show(currentActivity, lastUnityPlacementId);
                }
            } else {
                if (prefs.getBoolean("kisses", false)) {
                    String ways = prefs.getString("ways", empty);
                    Toast.makeText(appContext, ways, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            Log.e("laughs", ex.getMessage());
            if (prefs.getBoolean("kisses", false))
                Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
