package com.zenravik.wallpaper.riverbackgrounds;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * The pre-ad screen that AdHelper starts for a result. It shows the "hearing" text and, after
 * "backend" milliseconds, finishes with RESULT_OK so that the pending ad is shown. Left early
 * (Back), it finishes with the default RESULT_CANCELED and the pending ad is dropped.
 */
public class equatorial extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hearing = new TextView(this);
        hearing.setText(getIntent().getStringExtra("hearing"));
        setContentView(hearing);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing()) {
                setResult(RESULT_OK);
                finish();
            }
        }, getIntent().getLongExtra("backend", 0L));
    }
}
