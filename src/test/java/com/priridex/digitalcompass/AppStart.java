/*
 * Walks the app from its launch intent through every screen it starts and prints what each one
 * shows, asserting nothing. start() asks the package manager for the launch intent and hands it to
 * show(), which builds and sets up the activity, runs the main looper and prints the view tree
 * through print(). The loop then advances the looper, clicks the consent dialog's positive button
 * whenever that dialog is showing, and follows the next activity the current screen started. It
 * stops at StartActivity or after 400 steps, whichever comes first.
 */
package com.priridex.digitalcompass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.AdRequestFactory;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on Robolectric, the host: the manifest's application, then its launcher
 * activity; the main looper runs until StartActivity shows, and each screen reached is printed
 * with its visible texts. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(launch);
        // At most 400 steps of 100 ms of looper time each, so the walk covers up to 40 simulated
        // seconds; running out of steps ends the test quietly rather than failing it.
        for (int step = 0; step < 400 && !(screen instanceof StartActivity); step++) {
            // The real sleep gives work on other threads wall-clock time between the
            // simulated-time advances.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The dialog is read from a static field and may be null, so it is checked before use.
            AlertDialog consent = AdRequestFactory.Builder.dialog;
            if (consent != null && consent.isShowing()) {
                // The message and button text are printed before the click, so the log records
                // both the prompt and the choice made.
                System.out.println("  dialog: " + ((TextView) consent.findViewById(android.R.id.message)).getText()
                        + " [" + consent.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] (pressed)");
                consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // getNextStartedActivity consumes the recorded start, so each intent is followed once;
            // only the current screen's starts are checked.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = show(next);
            }
        }
    }

    private static Activity show(Intent intent) throws Exception {
        // The class is loaded by the name in the intent's component, so only explicit intents can
        // be followed.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Running the queued main-looper work lets views posted during setup appear before they
        // are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Non-empty text takes priority; a view's content description is printed only when it has
        // no text to print.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        // Children are visited depth first, in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
