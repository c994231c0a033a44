/*
 * Robolectric tests that drive MainActivity and AdHelper together and judge them by the "analyze"
 * SharedPreferences, the text printed to System.out, toasts, and the activities started for a
 * result. Before each test, every static field of AdHelper is reset by reflection and System.out
 * is redirected into a buffer, and afterwards the console is put back. Settings are written before
 * start() so that MainActivity.onCreate already sees them. Start.idle lets loads posted to the
 * main looper answer, and Start.hostPreAdScreen plays the pre-ad screen round trip.
 */
package com.zenravik.wallpaper.riverbackgrounds;

import static com.zenravik.wallpaper.riverbackgrounds.MainActivity.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The jobs of the app, through MainActivity and AdHelper as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    /**
     * Collects everything printed during a test, so shown() can check which ad was shown or which
     * load failed.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Kept so restoreConsole can undo the redirect, since System.setOut changes the stream for the
     * whole JVM and not just this test.
     */
    private final PrintStream console = System.out;

    /** AdHelper keeps its state in static fields: each test starts as a new process would. */
    @Before
    public void newProcess() throws Exception {
        // Only static fields are reset, because the state that outlives a test lives there and
        // there is no AdHelper instance to pass to set.
        for (Field f : AdHelper.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()))
                continue;
            f.setAccessible(true);
            Class<?> type = f.getType();
            // Booleans become false, ints 0, fields whose name contains "Unity" the empty string,
            // and every other field null.
            f.set(null, type == boolean.class ? false : type == int.class ? 0 : f.getName().contains("Unity") ? "" : null);
        }
        // Autoflush pushes each println into the buffer at once, so shown() sees it without an
        // explicit flush.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    /**
     * setup() runs create, start, resume and visible, and idle then lets the preload started in
     * onCreate answer before the test calls isAdReady.
     */
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Start.idle();
        return main;
    }

    /**
     * Same name and mode as MainActivity uses, so the test reads and writes the very settings the
     * app reads.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("analyze", Context.MODE_PRIVATE);
    }

    /** Settings that AdHelper reads, with "kisses" set, written before the app starts. */
    private static void settings(String... pairs) {
        // The application context is used because no activity exists yet when settings are
        // written.
        SharedPreferences.Editor editor = prefs(RuntimeEnvironment.getApplication()).edit();
        // Arguments are read as key then value, so an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2)
            editor.putString(pairs[i], pairs[i + 1]);
        // Every call also sets "kisses", which emptyCodeFails... shows is what lets errors reach a
        // toast and not just the console.
        editor.putBoolean("kisses", true).apply();
    }

    /**
     * Reads a static AdHelper field by name, so a test can reach the ad object AdHelper holds, as
     * with "fbInterstitial".
     */
    private static Object adHelperField(String name) throws Exception {
        Field field = AdHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * The whole buffer since newProcess is returned, so contains checks match any line printed
     * during the test.
     */
    private String shown() {
        return out.toString();
    }

    // start

    @Test
    public void startWritesSettingsAndPreloadsAnAd() {
        // A first start finds no "provision" key, so onCreate writes the defaults, and the counts
        // line shows 0 and 0.
        MainActivity main = start().get();
        assertEquals("admob", prefs(main).getString("palani", null));
        assertEquals(MainActivity.REQUEST_CODE, prefs(main).getString("provision", null));
        assertTrue(AdHelper.isAdReady(main));
        assertEquals("Shown today: 0, clicks today: 0", ((TextView) main.findViewById(R.id.counts)).getText().toString());
    }

    // show rule

    @Test
    public void shouldShowCountsEveryCallAndSaysTrueOnSchedule() {
        MainActivity main = start().get();
        StringBuilder answers = new StringBuilder();
        // With 2, 3 and 1 the answers come out true on calls 3, 6 and 9 only, and every call adds
        // one to "outgoingrule", false calls included, so it reads 9.
        for (int call = 1; call <= 9; call++)
            answers.append(AdHelper.shouldShow(main, "rule", 2L, 3L, 1L) ? 'T' : 'F');
        assertEquals("FFTFFTFFT", answers.toString());
        assertEquals(9L, prefs(main).getLong("outgoingrule", 0L));

        // With "ratishrule" set to 1, the tenth call is expected to answer false.
        prefs(main).edit().putLong("ratishrule", 1L).apply();
        assertFalse(AdHelper.shouldShow(main, "rule", 2L, 3L, 1L));
    }

    // preloaded ad

    @Test
    public void preloadedAdShowsAtOnceWithBackendZero() {
        MainActivity main = start().get();
        // A backend of 0 shows the preloaded ad directly: no pre-ad screen is started, and the ad
        // is used up, so isAdReady turns false.
        AdHelper.showAd(main, 0L, KEY);
        assertTrue(shown().contains("AdMob: showing interstitial " + main.getString(R.string.ad_code)));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(AdHelper.isAdReady(main));
    }

    @Test
    public void preloadedAdIsRefusedFromAnotherActivityClass() {
        // The "chapter" text is what gets toasted when an activity of another class than the one
        // that preloaded asks for the ad.
        settings("chapter", "not from here");
        MainActivity main = start().get();
        equatorial other = Robolectric.buildActivity(equatorial.class).get();
        // The refusal leaves the ad ready for MainActivity and counts no show.
        assertFalse(AdHelper.isAdReady(other));
        AdHelper.showAd(other, 0L, KEY);
        assertEquals("not from here", ShadowToast.getTextOfLatestToast());
        assertFalse(shown().contains("showing"));
        assertEquals(0L, AdHelper.getDesigningCount(main, KEY));
        assertTrue(AdHelper.isAdReady(main));
    }

    // load and show, on each network

    @Test
    public void loadAdButtonShowsTheLoadedAdThroughThePreAdScreen() {
        ActivityController<MainActivity> main = start();
        // Load ad passes 1000 ms, so after the load answers the ad is not shown; it waits for the
        // pre-ad screen, which hostPreAdScreen then runs, and it is counted once.
        main.get().findViewById(R.id.load_ad).performClick();
        Start.idle();
        assertFalse(shown().contains("showing"));
        Start.hostPreAdScreen(main, false);
        assertTrue(shown().contains("AdMob: showing interstitial"));
        assertEquals(1L, AdHelper.getDesigningCount(main.get(), KEY));
    }

    @Test
    public void loadInterstitialShowsAtOnceOnEachNetwork() {
        MainActivity main = start().get();
        // Only this AdMob call passes 0, yet the final null check finds no pre-ad screen started,
        // so the Facebook and Unity loads with 1000 are expected to show at once as well.
        AdHelper.loadInterstitial("admob-now", main, 0L, "c");
        Start.idle();
        // Network names are matched without regard to case: "Facebook" here and "facebook"
        // elsewhere both pick Facebook.
        AdHelper.setNetwork("Facebook");
        AdHelper.loadInterstitial("fb-now", main, 1000L, "c");
        Start.idle();
        AdHelper.setNetwork("unity");
        // A Unity code is split at "#": "game#load-now" shows placement "load-now".
        AdHelper.loadInterstitial("game#load-now", main, 1000L, "c");
        Start.idle();
        // Preloading "ready" first means the loadInterstitial below finds it ready and shows it
        // with no idle in between.
        AdHelper.loadAdWithTracking("game#ready", main, KEY);
        Start.idle();
        AdHelper.loadInterstitial("game#ready", main, 1000L, "c");
        assertTrue(shown().contains("Unity: showing placement ready"));
        assertTrue(shown().contains("AdMob: showing interstitial admob-now"));
        assertTrue(shown().contains("Facebook: showing interstitial fb-now"));
        assertTrue(shown().contains("Unity: showing placement load-now"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void unityCodeWithoutGameIdAndPlacementLoadsNothing() {
        settings("ways", "bad code");
        MainActivity main = start().get();
        AdHelper.setNetwork("unity");
        // The code "game#" is expected to be refused with the "ways" toast, and nothing is shown.
        AdHelper.loadInterstitial("game#", main, 1000L, "c");
        Start.idle();
        assertEquals("bad code", ShadowToast.getTextOfLatestToast());
        assertFalse(shown().contains("showing"));
    }

    // pre-ad screen

    @Test
    public void showAdButtonRunsThePreAdScreenThenShowsTheAd() {
        settings("hearing", "Ad in a moment");
        ActivityController<MainActivity> main = start();
        main.get().findViewById(R.id.show_ad).performClick();
        // The first tap starts no pre-ad screen although an ad is preloaded; the second tap does.
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
        main.get().findViewById(R.id.show_ad).performClick();
        // peek leaves the started intent queued, so hostPreAdScreen can still take it.
        Intent intent = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        assertEquals(MainActivity.BACKEND, intent.getLongExtra("backend", 0L));
        assertEquals("Ad in a moment", intent.getStringExtra("hearing"));
        Start.hostPreAdScreen(main, false);
        assertTrue(shown().contains("pre-ad screen shows \"Ad in a moment\""));
        assertTrue(shown().contains("RESULT_OK"));
        assertTrue(shown().contains("AdMob: showing interstitial"));
        // The counts text is current because hostPreAdScreen resumes MainActivity, whose onResume
        // rewrites it.
        assertEquals("Shown today: 1, clicks today: 0", ((TextView) main.get().findViewById(R.id.counts)).getText().toString());
    }

    @Test
    public void cancelledPreAdScreenDropsTheAd() {
        ActivityController<MainActivity> main = start();
        AdHelper.showAd(main.get(), MainActivity.BACKEND, KEY);
        // Back leaves RESULT_CANCELED, so the ad is not shown and stays ready for a later call.
        Start.hostPreAdScreen(main, true);
        assertTrue(shown().contains("RESULT_CANCELED"));
        assertFalse(shown().contains("showing"));
        assertTrue(AdHelper.isAdReady(main.get()));
    }

    // daily counters

    @Test
    public void showsAndClicksCountUnderTheirIdAndTheSharedId() throws Exception {
        // With "radhavallabh" set to "all", each show and click is counted under its own id and
        // also under "all".
        settings("radhavallabh", "all");
        MainActivity main = start().get();
        AdHelper.showAd(main, 0L, KEY);
        // onAdLeftApplication stands for the user tapping the AdMob ad and counts one click under
        // KEY.
        AdHelper.admobInterstitialAlt.adListener.onAdLeftApplication();
        assertEquals(1L, AdHelper.getDesigningCount(main, KEY));
        assertEquals(1L, AdHelper.getOccupancyCount(main, KEY));

        AdHelper.setNetwork("facebook");
        AdHelper.loadInterstitial("fb-click", main, 0L, "campaign");
        Start.idle();
        ((com.facebook.ads.InterstitialAd) adHelperField("fbInterstitial")).adListener.onAdClicked(null);
        // The Facebook click counts under "campaign" and raises the "all" clicks to 2 (one AdMob,
        // one Facebook), while the "all" shows stay at 1.
        assertEquals(1L, AdHelper.getOccupancyCount(main, "campaign"));
        assertEquals(1L, AdHelper.getDesigningCount(main, "all"));
        assertEquals(2L, AdHelper.getOccupancyCount(main, "all"));
    }

    @Test
    public void unityCountsFinishedAndFailedAdsButNotSkippedOnes() {
        MainActivity main = start().get();
        AdHelper.setNetwork("unity");
        AdHelper.loadInterstitial("game#count", main, 0L, "unity-campaign");
        Start.idle();
        // The load with 0 already showed the ad, and its COMPLETED finish made the count 1;
        // SKIPPED leaves it at 1, and ERROR raises it to 2.
        UnityAds.listener.onUnityAdsFinish("count", UnityAds.FinishState.SKIPPED);
        assertEquals(1L, AdHelper.getOccupancyCount(main, "unity-campaign"));
        UnityAds.listener.onUnityAdsFinish("count", UnityAds.FinishState.ERROR);
        assertEquals(2L, AdHelper.getOccupancyCount(main, "unity-campaign"));
    }

    @Test
    public void preloadedUnityAdCountsUnderItsTrackingId() {
        MainActivity main = start().get();
        AdHelper.setNetwork("unity");
        AdHelper.loadAdWithTracking("game#tracked", main, "tracking");
        Start.idle();
        assertTrue(AdHelper.isAdReady(main));
        AdHelper.showAd(main, 0L, KEY);
        assertTrue(shown().contains("Unity: showing placement tracked"));
        assertEquals(1L, AdHelper.getOccupancyCount(main, "tracking"));
        // No ad is left for "tracked", so UnityAds.show finishes with ERROR, which still counts
        // under "tracking" and makes 2.
        AdHelper.showAd(main, 0L, KEY);
        assertEquals(2L, AdHelper.getOccupancyCount(main, "tracking"));
    }

    // release

    @Test
    public void destroyingTheActivityReleasesItsAds() {
        ActivityController<MainActivity> main = start();
        AdHelper.setNetwork("facebook");
        AdHelper.loadAdWithTracking("fb-release", main.get(), KEY);
        Start.idle();
        assertTrue(AdHelper.isAdReady(main.get()));
        // onDestroy's destroyAds drops the Facebook ad, so isAdReady is false even on the
        // destroyed activity.
        main.pause().stop().destroy();
        assertFalse(AdHelper.isAdReady(main.get()));

        // A second start goes back to the network in R.string.network, and destroying it is
        // expected to null admobInterstitialAlt.
        ActivityController<MainActivity> admob = start();
        admob.pause().stop().destroy();
        assertNull(AdHelper.admobInterstitialAlt);
    }

    // errors

    @Test
    public void emptyCodeFailsThroughTheErrorPathAndIsToastedWhenKissesIsSet() {
        // The AdMob load of an empty code fails with error code 1, and the toast reads that code
        // followed by the "spirit" text: "1 failed".
        settings("spirit", " failed");
        MainActivity main = start().get();
        AdHelper.loadAdWithTracking("", main, KEY);
        Start.idle();
        assertEquals("1 failed", ShadowToast.getTextOfLatestToast());
        AdHelper.setNetwork("facebook");
        AdHelper.loadInterstitial("", main, 0L, "c");
        Start.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no placement id"));
        assertTrue(shown().contains("no placement id"));

        // With "kisses" false, the Unity error below is printed but not toasted, so the count
        // stays at the two toasts above.
        prefs(main).edit().putBoolean("kisses", false).apply();
        AdHelper.setNetwork("unity");
        // "#silent" has an empty game id, so Unity's initialize fails with "no game id".
        AdHelper.loadInterstitial("#silent", main, 0L, "c");
        Start.idle();
        assertTrue(shown().contains("no game id"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void networkThatMatchesNoneLoadsNothing() {
        settings("ways", "no such network");
        MainActivity main = start().get();
        AdHelper.setNetwork("mopub");
        // No idle precedes the check, so the "ways" toast is shown synchronously, before any load
        // is posted.
        AdHelper.loadAdWithTracking(main.getString(R.string.ad_code), main, KEY);
        assertEquals("no such network", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isAdReadyWithANetworkThatMatchesNoneToastsBeforeAnyShowAd() {
        settings("ways", "no such network");
        MainActivity main = start().get();
        AdHelper.setNetwork("mopub");
        assertFalse(AdHelper.isAdReady(main));
        assertEquals("no such network", ShadowToast.getTextOfLatestToast());
    }
}
