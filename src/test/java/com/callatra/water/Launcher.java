/*
 * Follows the app's chain of started activities from SplashActivity to the screen where it stops,
 * then prints that screen's visible texts. launch rebuilds each started activity from its intent
 * and idles the main looper after each one, so work the new screen queued has run. collect walks
 * the final view tree depth-first.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches the app as a phone's launcher does, with Robolectric as its host: starts SplashActivity,
 * lets its 5 s pass, follows each activity started, and prints the screen it lands on. Not part of
 * the test suite; run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Thread.sleep(5500);
        shadowOf(getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            // An intent without a component cannot be built as an activity, so it is skipped and
            // the loop reads the next intent queued by the same screen.
            if (next.getComponent() == null) {
                continue; // a system screen, such as the permission request
            }
            // The screen is built from the intent itself, so the next activity gets the extras the
            // previous one sent.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(getMainLooper()).idle();
        }
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty labels are skipped; each non-empty text is appended as " [text]" in view-tree
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
