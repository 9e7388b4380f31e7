/*
 * Runs the app under Robolectric the way the system would at launch. It follows every service and
 * activity start that each step records until none is left, then prints the view tree of the last
 * activity started. Without the expansion file the trace is launcher, download service, then the
 * launcher's status screen with the unlicensed text; with the file, the launcher hands on to the
 * game activity.
 */
package com.renrorix.zoemakesasplash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: plays Android's part. It launches the manifest's launcher
 * activity, creates each service and activity that is started from the recorded intents, and prints
 * what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStart {

    @Test
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (next != null) {
            // The component is loaded by class name so that one loop can tell services from
            // activities.
            Class<?> started = Class.forName(next.getComponent().getClassName());
            if (Service.class.isAssignableFrom(started)) {
                System.out.println("Android starts the service " + started.getSimpleName());
                // Flags 0 and start id 1 make a plain first start, and the service runs its
                // command at once.
                Robolectric.buildService(started.asSubclass(Service.class), next).create().startCommand(0, 1);
            } else {
                System.out.println("Android starts the activity " + started.getSimpleName());
                shown = Robolectric.buildActivity(started.asSubclass(Activity.class), next).setup().get();
            }
            // Idling delivers posted work, such as the service's state broadcast, before the next
            // start is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            // Service starts are taken before activity starts, and each get removes the intent it
            // returns, so the loop ends.
            next = shadowOf(app).getNextStartedService();
            if (next == null)
                next = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("The screen of " + shown.getClass().getSimpleName() + (shown.isFinishing() ? " (finished)" : "") + ":");
        print(shown.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
