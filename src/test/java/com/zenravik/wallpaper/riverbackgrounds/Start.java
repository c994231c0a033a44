/*
 * Runs the app end to end as a single test and prints a trace: four Show ad taps and two Load ad
 * taps, each followed by the pre-ad screen round trip, then MainActivity is destroyed.
 * AdHelperTest also uses hostPreAdScreen and idle. hostPreAdScreen plays the system's part: it
 * takes the activity MainActivity started for a result, runs its timer or presses Back, and
 * delivers the result. print reports any new toast and the counts line.
 */
package com.zenravik.wallpaper.riverbackgrounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start command, {@code mvn -q test -Dtest=Start}: launches MainActivity under Robolectric,
 * taps its buttons and plays the system's part for the pre-ad screen, printing what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Toast count at the previous print, so each toast is printed once, when the count has grown.
     */
    private static int toastsPrinted;

    @Test
    public void run() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        print(main);
        // Which taps start a pre-ad screen depends on shouldShow; when none is started,
        // hostPreAdScreen returns at once.
        for (int tap = 1; tap <= 4; tap++) {
            System.out.println("tap Show ad " + tap);
            main.get().findViewById(R.id.show_ad).performClick();
            hostPreAdScreen(main, false);
            print(main);
        }
        for (int tap = 1; tap <= 2; tap++) {
            System.out.println("tap Load ad " + tap);
            main.get().findViewById(R.id.load_ad).performClick();
            // Idling first lets the load answer and start the pre-ad screen before hostPreAdScreen
            // looks for it.
            idle();
            hostPreAdScreen(main, false);
            print(main);
        }
        main.pause().stop().destroy();
    }

    /**
     * The system's part: launches the pre-ad screen that MainActivity started, if any, lets its
     * backend pass (or presses Back when cancel is set), and hands its result back to MainActivity.
     */
    static void hostPreAdScreen(ActivityController<MainActivity> main, boolean cancel) {
        // getNext removes the started intent from the queue; null means the tap started nothing.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        if (started == null)
            return;
        // Pausing as the system would means the resume at the end runs onResume and refreshes the
        // counts.
        main.pause();
        // Building from the started intent hands its "hearing" and "backend" extras to equatorial.
        ActivityController<equatorial> screen = Robolectric.buildActivity(equatorial.class, started.intent).setup();
        // equatorial sets a bare TextView as its content view, so it is the only child of the
        // content frame.
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        System.out.println("pre-ad screen shows \"" + ((TextView) content.getChildAt(0)).getText() + "\"");
        if (cancel)
            screen.get().onBackPressed();
        else
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(started.intent.getLongExtra("backend", 0L)));
        ShadowActivity done = shadowOf(screen.get());
        System.out.println("pre-ad screen finished with " + (done.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        // Delivers the result to MainActivity.onActivityResult, which passes it on to
        // AdHelper.handleActivityResult.
        shadowOf(main.get()).receiveResult(started.intent, done.getResultCode(), done.getResultIntent());
        screen.destroy();
        main.resume();
    }

    /**
     * Runs only what is due now on the main looper, such as posted load answers; delayed posts
     * need idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(ActivityController<MainActivity> main) {
        if (ShadowToast.shownToastCount() > toastsPrinted)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toastsPrinted = ShadowToast.shownToastCount();
        System.out.println("screen: " + ((TextView) main.get().findViewById(R.id.counts)).getText());
    }
}
