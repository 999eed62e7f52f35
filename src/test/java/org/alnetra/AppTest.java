/*
 * Subclasses share the server field and static helpers. These let a test poll for work finished on
 * background threads, read the next started screen once it exists, and cut the network so the
 * app's connection check fails.
 */
package org.alnetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.alnetra.org.utilpackg.URLCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.ApiServer;

/**
 * Runs each test against a fresh backend stand-in on this machine, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    ApiServer server;

    @Before
    public void startBackend() throws IOException {
        server = new ApiServer();
        // base_url is static, so every RestClient.getClient() in the test reaches this server
        // until a test changes it; the next test's setup resets it.
        URLCollection.base_url = server.url();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper while the network and registration threads work, until done holds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about five seconds, and on timeout it returns
        // without failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        // The array lets the lambda keep the intent, since getNextStartedActivity removes what it
        // returns.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    static void assertOpened(Class<?> screen, Intent intent) {
        // Only the target class is compared, not extras or flags.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // With a null active network, ConnectionDetector reports offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
