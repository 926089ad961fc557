/*
 * Starts the app from the manifest's launch intent, as a user would, and follows every activity it
 * starts. Each activity is built, set up, and the main looper idled. Its leaf views under the
 * content root are then described on one line, and the next started activity is taken until none
 * is left. The app path from CldNaviCtx is printed whenever it differs from the last one seen,
 * starting from an empty string. After the chain, the latest toast is printed and the test sleeps.
 * Reaching fail means the process kept running instead of ending.
 */
package com.belbetra.hy.frame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbetra.cm.frame.CldNaviCtx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The real start, as a user opening the app: the manifest's launcher activity, then every screen
 * it starts, each printed with what it shows. The engine refuses the licence, so the process ends
 * (exit 205). Run only in a JVM of its own (StartTest does that); not a surefire test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without a launch intent for the package, next is null and the loop is skipped.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String path = "";
        while (next != null) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(cls, next).setup().get();
            // Runs the tasks queued on the main looper, so their effects show in the description
            // and any activity they start is recorded.
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder shows = new StringBuilder();
            describe(screen.getWindow().getDecorView().findViewById(android.R.id.content), shows);
            NaviHarness.say("screen " + cls.getSimpleName() + ": " + (shows.length() > 0 ? shows : "(nothing)")
                    + (screen.isFinishing() ? " [finished]" : ""));
            // Printed only on change, so repeated screens with the same path add no line.
            if (!CldNaviCtx.getAppPath().equals(path)) {
                path = CldNaviCtx.getAppPath();
                NaviHarness.say("storage check: app path " + path);
            }
            // Takes the oldest started intent that has not been consumed yet. A null ends the
            // loop.
            next = shadowOf(app).getNextStartedActivity();
        }
        if (ShadowToast.getLatestToast() != null) {
            NaviHarness.say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Thread.sleep(20000);
        fail("the process did not end");
    }

    /**
     * Only leaf views add text; every other view type adds nothing. Each entry ends in a space, so
     * a logo followed by a bar reads "image (logo) progress bar 0/100 " when progress is 0 of 100.
     */
    private static void describe(View v, StringBuilder out) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out);
            }
        } else if (v instanceof TextView) {
            out.append("text \"").append(((TextView) v).getText()).append("\" ");
        } else if (v instanceof ImageView) {
            out.append(((ImageView) v).getDrawable() != null ? "image (logo) " : "empty image ");
        } else if (v instanceof ProgressBar) {
            out.append("progress bar ").append(((ProgressBar) v).getProgress()).append('/')
                    .append(((ProgressBar) v).getMax()).append(' ');
        }
    }
}
