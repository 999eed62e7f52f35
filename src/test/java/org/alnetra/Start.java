/*
 * Runs whatever activity the manifest marks as launcher, found through the package manager's
 * launch intent. It advances one second of main-looper time so a delayed start can fire, then
 * prints the launcher's simple name with the next started class or "stays". It starts no server
 * and asserts nothing, so it passes whichever screen follows.
 */
package org.alnetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start (mvn test -Dtest=Start): under Robolectric, launches the app as the launcher does and
 * prints the screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch target is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println(launcher.getSimpleName() + " -> " + (next == null ? "stays" : next.getComponent().getClassName()));
    }
}
