/*
 * Builds MainWebViewActivity with the extras other screens send, and drives it by calling its
 * WebViewClient callbacks, key events and lifecycle steps directly. It then reads Robolectric's
 * shadows for loaded URLs, started intents, visibilities, notifications and the Ads log. Unlike
 * AppTest subclasses it starts no server. Push messages are delivered by starting
 * PushNotificationService with the intent the manifest routes to it.
 */
package org.alnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.alnetra.org.utilpackg.LoginActivity;
import org.alnetra.org.utilpackg.MyPrefrances;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * The portal screen, its ads, and push messages turned into notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    /**
     * PAGE is the same URL ApiServer gives as the portal; LOGOUT is a page under it that the
     * portal treats as signing out.
     */
    static final String PAGE = "https://portal.example/en/feed";
    static final String LOGOUT = "https://portal.example/en/feed/logout/1";

    /**
     * Returns the controller unstarted, so each test picks the lifecycle steps it needs.
     */
    static ActivityController<MainWebViewActivity> portal(String url, String splash) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWebViewActivity.class)
                .putExtra("redirect_URL", url).putExtra("splash", splash);
        return Robolectric.buildActivity(MainWebViewActivity.class, intent);
    }

    static WebView webView(MainWebViewActivity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    static WebViewClient client(MainWebViewActivity activity) {
        // Tests call this client's callbacks themselves, since Robolectric's WebView loads no
        // pages.
        return shadowOf(webView(activity)).getWebViewClient();
    }

    static int visibility(MainWebViewActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static boolean logged(String text) {
        // Ads are checked through log lines alone, matched by prefix so any detail after the text
        // is ignored.
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith(text));
    }

    @Test
    public void portalUrlLoadsAndOtherUrlGoesOut() {
        MainWebViewActivity activity = portal(PAGE, "yes").setup().get();
        assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // evilportal.example contains portal.example as text, yet it is sent to an outside viewer
        // and the screen closes, so the host check is stricter than a substring match.
        activity = portal("https://evilportal.example/", "yes").setup().get();
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://evilportal.example/", out.getDataString());
        assertTrue(activity.isFinishing());

        // checkActivities(true) makes startActivity throw when no activity handles the intent; the
        // screen still finishes for an unknown scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(portal("unknown:a", "yes").setup().get().isFinishing());
    }

    @Test
    public void progressBarsFollowTheSplashExtraAndOverlayHidesAfterLoad() {
        MainWebViewActivity activity = portal(PAGE, "yes").setup().get();
        // With splash "yes" the horizontal bar shows during loading.
        client(activity).onPageStarted(webView(activity), PAGE, null);
        assertEquals(View.VISIBLE, visibility(activity, R.id.material_design_horizontal_progressbar));
        assertEquals(View.GONE, visibility(activity, R.id.ProgressBar01));
        client(activity).onPageFinished(webView(activity), PAGE);
        assertEquals(View.GONE, visibility(activity, R.id.material_design_horizontal_progressbar));
        // The just_add overlay appears when the page finishes and is hidden again within five
        // seconds of looper time.
        assertEquals(View.VISIBLE, visibility(activity, R.id.just_add));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, visibility(activity, R.id.just_add));

        activity = portal(PAGE, "no").setup().get();
        // Splash "no" uses ProgressBar01 instead.
        client(activity).onPageStarted(webView(activity), PAGE, null);
        assertEquals(View.VISIBLE, visibility(activity, R.id.ProgressBar01));
        assertEquals(View.GONE, visibility(activity, R.id.material_design_horizontal_progressbar));
        client(activity).onPageFinished(webView(activity), PAGE);
        assertEquals(View.GONE, visibility(activity, R.id.ProgressBar01));
    }

    @Test
    public void pageLinksLoadInsideOrGoOut() {
        MainWebViewActivity activity = portal(PAGE, "yes").setup().get();
        WebView view = webView(activity);
        // A subdomain of the portal host loads in the same WebView, and the client returns true
        // here and for the outside link below, because it handles the URL itself.
        assertTrue(client(activity).shouldOverrideUrlLoading(view, "https://m.portal.example/a"));
        assertEquals("https://m.portal.example/a", shadowOf(view).getLastLoadedUrl());

        assertTrue(client(activity).shouldOverrideUrlLoading(view, "https://elsewhere.example/b"));
        assertEquals("https://elsewhere.example/b", shadowOf(activity).getNextStartedActivity().getDataString());
        // An outside link leaves the WebView on its last page.
        assertEquals("https://m.portal.example/a", shadowOf(view).getLastLoadedUrl());

        AppTest.goOffline();
        // Offline, a portal link loads nothing and shows nointernet_view, and the screen stays
        // open.
        client(activity).shouldOverrideUrlLoading(view, "https://portal.example/c");
        assertEquals(View.VISIBLE, visibility(activity, R.id.nointernet_view));
        assertEquals("https://m.portal.example/a", shadowOf(view).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // An unresolvable scheme is handled without throwing.
        assertTrue(client(activity).shouldOverrideUrlLoading(view, "unknown:d"));
    }

    @Test
    public void logoutUrlClearsTheTokenEitherWay() {
        MyPrefrances.setUserId("token");
        MainWebViewActivity activity = portal(PAGE, "yes").setup().get();
        // A sign-out seen in onPageStarted clears the token and opens LoginActivity.
        client(activity).onPageStarted(webView(activity), LOGOUT, null);
        assertNull(MyPrefrances.getUserId());
        AppTest.assertOpened(LoginActivity.class, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        MyPrefrances.setUserId("token");
        activity = portal(PAGE, "yes").setup().get();
        // A sign-out caught before loading also clears the token, but opens UtoLeeActivity, and
        // the logout URL is never loaded.
        client(activity).shouldOverrideUrlLoading(webView(activity), LOGOUT);
        assertNull(MyPrefrances.getUserId());
        AppTest.assertOpened(UtoLeeActivity.class, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void backWalksTheWebViewHistoryBeforeLeaving() {
        MainWebViewActivity activity = portal(PAGE, "yes").setup().get();
        ShadowWebView web = shadowOf(webView(activity));
        // Two entries give one step back; after it no history remains, so the next back key
        // finishes the screen.
        web.pushEntryToHistory(PAGE);
        web.pushEntryToHistory("https://portal.example/next");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingAndResumingClearTheNotifications() {
        Notification notification = new Notification();
        notifications().notify(1, notification);
        // setup clears a notification posted before the screen opened.
        ActivityController<MainWebViewActivity> controller = portal(PAGE, "yes").setup();
        assertEquals(0, shadowOf(notifications()).size());
        controller.pause();
        notifications().notify(2, notification);
        // Resuming clears one posted while the screen was paused.
        controller.resume();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void adsLoadAndTheInterstitialShowsOnlyWhileResumed() {
        portal(PAGE, "yes").setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("banner loaded"));
        assertTrue(logged("interstitial shown"));

        // The log is cleared so entries from the first screen cannot satisfy the next checks.
        ShadowLog.clear();
        // If the screen is paused before the looper runs, it does not show the interstitial.
        portal(PAGE, "yes").create().start().resume().pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("interstitial shown"));

        // A second resume lets it show.
        portal(PAGE, "yes").create().start().resume().pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("interstitial shown"));

        // The banner view is visible again after a stop and restart.
        MainWebViewActivity activity = portal(PAGE, "yes").setup().pause().stop().restart().start().resume().get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.ad_view));
    }

    static void push(String link) {
        // This is the action GCM delivers, limited to this package and carrying the extras from,
        // msg, link and type.
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("org.alnetra")
                .putExtra("from", "sender").putExtra("msg", "New post").putExtra("link", link).putExtra("type", "Feed");
        // Resolving through the package manager checks that the manifest routes this intent to
        // PushNotificationService before the service is started directly.
        ComponentName service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(receive, 0)
                .serviceInfo.getComponentName();
        assertEquals(PushNotificationService.class.getName(), service.getClassName());
        // startCommand delivers the intent as if the system had started the service.
        Robolectric.buildService(PushNotificationService.class, receive).create().startCommand(0, 1);
    }

    @Test
    public void pushBecomesANotificationThatOpensThePortal() {
        // check_in_app is static, so it is set explicitly to mark the portal as not in use.
        MainWebViewActivity.check_in_app = false;
        push("https://portal.example/old");
        // Both pushes use notifyID, so the second replaces the first and the notification carries
        // PAGE.
        push(PAGE);
        Notification notification = shadowOf(notifications()).getNotification(PushNotificationService.notifyID);
        // The title comes from the type extra and the text from msg.
        assertEquals("Feed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New post", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        PendingIntent tap = notification.contentIntent;
        Intent opens = shadowOf(tap).getSavedIntent();
        AppTest.assertOpened(MainWebViewActivity.class, opens);
        assertEquals(PAGE, opens.getStringExtra("redirect_URL"));
        assertEquals("yes", opens.getStringExtra("splash"));
    }

    @Test
    public void pushWhileThePortalIsInUseIsCancelled() {
        portal(PAGE, "yes").setup();
        // With the portal resumed, the push leaves no notification.
        push(PAGE);
        assertEquals(0, shadowOf(notifications()).size());
    }
}
