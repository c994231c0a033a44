package com.zenravik.wallpaper.riverbackgrounds;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The launcher: preloads an ad on start, shows it on "Show ad" through the pre-ad screen, loads
 * and shows another on "Load ad", and shows today's counters for its key.
 */
public class MainActivity extends Activity {
    /** The show key, and the tracking and campaign id that clicks count under. */
    static final String KEY = "river";
    static final long SKIP_LIMIT = 1L, MODULO = 2L, LIMIT = 1L;
    /** Milliseconds that the pre-ad screen shows before the ad. */
    static final long BACKEND = 2000L, INTERVAL_COUNT = 1000L;
    static final String REQUEST_CODE = "4242";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences prefs = getSharedPreferences("analyze", MODE_PRIVATE);
        if (!prefs.contains("provision"))
            prefs.edit().putString("palani", "admob").putString("organize", "facebook")
                    .putString("nishesh", "unity").putString("provision", REQUEST_CODE).apply();
        AdHelper.init(this);
        AdHelper.setNetwork(getString(R.string.network));
        AdHelper.loadAdWithTracking(getString(R.string.ad_code), this, KEY);

        findViewById(R.id.show_ad).setOnClickListener(v -> {
            if (AdHelper.shouldShow(this, KEY, SKIP_LIMIT, MODULO, LIMIT) && AdHelper.isAdReady(this))
                AdHelper.showAd(this, BACKEND, KEY);
        });
        findViewById(R.id.load_ad).setOnClickListener(v ->
                AdHelper.loadInterstitial(getString(R.string.ad_code), this, INTERVAL_COUNT, KEY));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.counts)).setText(getString(R.string.counts,
                AdHelper.getDesigningCount(this, KEY), AdHelper.getOccupancyCount(this, KEY)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AdHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        AdHelper.destroyAds(this);
        super.onDestroy();
    }
}
