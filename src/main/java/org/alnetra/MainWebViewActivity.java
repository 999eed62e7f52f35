/*
 * Shows the portal inside a full-screen WebView, with a banner ad and an interstitial ad that is
 * displayed as soon as it loads. onCreate reads a target URL and a progress-style flag from the
 * launching Intent. It keeps portal URLs in the WebView and hands any other URL to an external app
 * before finishing. The nested myWebClient routes each later navigation: the logout URL clears the
 * stored token and leaves for another screen, portal links load only when a connection is present,
 * and other links go to external apps. The static check_in_app flag, set true in onCreate and
 * onResume and false in onPause, tells PushNotificationService whether to cancel notifications
 * straight away.
 */
package org.alnetra;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.alnetra.org.utilpackg.ConnectionDetector;
import org.alnetra.org.utilpackg.LoginActivity;
import org.alnetra.org.utilpackg.MyPrefrances;

import java.util.Locale;

public class MainWebViewActivity extends AppCompatActivity {
    WebView webView;
    /**
     * Target URL from the "redirect_URL" extra; it is null when the launcher put no such extra.
     */
    String redirect_url;
    ProgressBar horizontal_progressbar, circuler_progressbar;
    boolean progress_check = false;
    /**
     * Value of the "splash" extra: RegisterActivity passes "no" (circular progress bar), while
     * SplashActivity and push notifications pass "yes" (horizontal bar).
     */
    String check_progress;
    /**
     * Static so PushNotificationService can read it without a reference to this activity; while it
     * is true, each notification that service posts is cancelled right after being posted.
     */
    public static boolean check_in_app = false;

    RelativeLayout splash_layout;
    ImageView nointernet_view;
    AdView mAdView;
    AdRequest adRequest;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Marks the app as in the foreground from creation on, not only from onResume.
        check_in_app = true;

        Intent intent = getIntent();
        redirect_url = intent.getStringExtra("redirect_URL");
        check_progress = intent.getStringExtra("splash");

        // requestWindowFeature must run before setContentView adds content, or the framework
        // throws; the full-screen flag is set alongside it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications already in the tray are dropped because the user is now inside the app.
        notifManager.cancelAll();

        splash_layout = (RelativeLayout) findViewById(R.id.just_add);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        horizontal_progressbar = (ProgressBar) findViewById(R.id.material_design_horizontal_progressbar);
        circuler_progressbar = (ProgressBar) findViewById(R.id.ProgressBar01);
        webView = (WebView) findViewById(R.id.webView);
        nointernet_view = (ImageView) findViewById(R.id.nointernet_view);

        mAdView = (AdView) findViewById(R.id.ad_view);
        adRequest = new AdRequest.Builder().build();
        // The banner request is built and sent at once; adRequest is then reassigned to a new
        // request for the interstitial.
        mAdView.loadAd(adRequest);

        interstitial = new InterstitialAd(MainWebViewActivity.this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
        // The listener shows the interstitial the moment its load completes; onPause, onStop and
        // onDestroy swap this listener out, and onResume puts an equivalent one back.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }
        });

        // The splash overlay covers the WebView until five seconds after a page finishes loading.
        splash_layout.setVisibility(View.VISIBLE);

        webView.setWebViewClient(new myWebClient());
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // JavaScript is on for portal pages, but every link they follow still passes through
        // myWebClient.
        webView.getSettings().setJavaScriptEnabled(true);
        // Routing example: a URL on host a.portal.example loads here; a URL on another host goes
        // to an ACTION_VIEW app and this activity finishes; a null URL loads nothing and leaves
        // the splash overlay shown.
        if (isPortalUrl(redirect_url)) {
            webView.loadUrl(redirect_url);
        } else if (redirect_url != null) {
            try {
                // If no app handles the URL, the exception is only printed and the activity still
                // finishes.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect_url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * True only for an http or https URL (any letter case) whose host is portal.example or one of
     * its subdomains. Example: host Sub.Portal.Example lowercases to sub.portal.example and
     * passes; host xportal.example fails because the suffix check needs the leading dot; an ftp
     * URL fails on its scheme even with that host.
     */
    private boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        // Locale.US keeps lowercasing stable on devices whose default locale maps letters
        // differently, such as the Turkish dotted i.
        host = host.toLowerCase(Locale.US);
        return host.equals("portal.example") || host.endsWith(".portal.example");
    }

    /**
     * Shows the interstitial only if it has loaded; otherwise it does nothing and waits for a
     * later onAdLoaded call.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            Log.d("load", "and shopw");
            interstitial.show();
        }
    }

    /**
     * Receives each navigation of webView; shouldOverrideUrlLoading returns true on every path, so
     * WebView never follows a link by itself and loads only what the code passes to loadUrl.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // The logout URL clears the stored token and opens LoginActivity; there is no return,
            // so the progress bar below is still shown.
            if ("https://portal.example/en/feed/logout/1".equals(url)) {
                MyPrefrances.setUserId(null);
                Intent intent = new Intent(MainWebViewActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

            super.onPageStarted(view, url, favicon);
            // With "no" the circular bar is used and progress_check is set; any other value uses
            // the horizontal bar.
            if (check_progress.equals("no")) {
                circuler_progressbar.setVisibility(View.VISIBLE);
                progress_check = true;
            }else {
                horizontal_progressbar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A tapped logout link goes to UtoLeeActivity and is not loaded, so onPageStarted's
            // LoginActivity path is taken only when the logout URL loads by itself.
            if ("https://portal.example/en/feed/logout/1".equals(url)) {
                MyPrefrances.setUserId(null);
                Intent intent = new Intent(MainWebViewActivity.this, UtoLeeActivity.class);
                startActivity(intent);
                finish();
                return true;
            }

            // Portal links load only when ConnectionDetector reports a connection; offline, the
            // no-internet image is shown and the current page stays.
            if (isPortalUrl(url)) {
                if (new ConnectionDetector(MainWebViewActivity.this).isConnectingToInternet()) {
                    nointernet_view.setVisibility(View.GONE);
                    view.loadUrl(url);
                } else {
                    nointernet_view.setVisibility(View.VISIBLE);
                }
            } else {
                // Non-portal links, including tel: or mailto: ones, go to whatever app handles
                // ACTION_VIEW; a missing handler is only printed.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Both branches hide the circular bar; only the non-"no" branch also hides the
            // horizontal one, which the "no" case never shows.
            if (check_progress.equals("no")) {
                circuler_progressbar.setVisibility(View.GONE);
            }else {
                circuler_progressbar.setVisibility(View.GONE);
                horizontal_progressbar.setVisibility(View.GONE);
            }

            // Posted on every finished page, so the overlay disappears five seconds after the
            // first one; later posts set an already hidden view to GONE again.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    splash_layout.setVisibility(View.GONE);
                }
            }, 5000);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d("check_nointernet", "no ghj connectio0n");
            // Refuse pages whose certificate cannot be verified
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(String.valueOf(errorCode), description);
            // A host lookup error is logged but not passed to the default handling.
            if (errorCode != WebViewClient.ERROR_HOST_LOOKUP) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    /**
     * Opens tel: links in the dialer and reloads the given view; any other URL is loaded into that
     * view. Returns true in both cases.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
            view.reload();
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only when there is none does the default key
        // handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {

        // Cleared so pushes that arrive while the activity is in the background stay in the tray.
        check_in_app = false;

        if (mAdView != null) {
            mAdView.pause();
            mAdView.setAdListener(null);
            interstitial.setAdListener(null);
        }

        // Replacing the listener removes the onAdLoaded callback, so an interstitial that finishes
        // loading while paused is not shown; onResume installs the show-on-load listener again.
        if (interstitial != null) {
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mAdView.setAdListener(null);
                    interstitial.setAdListener(null);
                    super.onAdClosed();
                }

            });
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        check_in_app = true;
        // Returning to the app dismisses pending notifications, as onCreate does.
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancelAll();

        if (mAdView != null) {
            mAdView.resume();
        }

        // Reinstalls the show-on-load listener that onPause replaced; on first start it swaps in
        // an equivalent of the one set in onCreate.
        if (interstitial != null) {
            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    displayInterstitial();
                }
            });
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (mAdView != null) {
            // Not destroyed here: onPause has paused it, onResume shows it again, onDestroy
            // destroys it.
            mAdView.setAdListener(null);
            interstitial.setAdListener(null);
        }

        // Same listener swap as in onPause, so no interstitial is shown on load while stopped.
        if (interstitial != null) {
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mAdView.setAdListener(null);
                    interstitial.setAdListener(null);
                    super.onAdClosed();
                }

            });
        }
        super.onStop();

    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            // The banner is destroyed here, at the end of the lifecycle, before its listeners are
            // cleared.
            mAdView.destroy();
            mAdView.setAdListener(null);
            interstitial.setAdListener(null);
        }

        if (interstitial != null) {
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mAdView.setAdListener(null);
                    interstitial.setAdListener(null);
                    super.onAdClosed();
                }

            });
        }
        super.onDestroy();
    }

    public void onBackPressed() {
        // Routes Back through onKeyDown while WebView has history; only without history does super
        // finish the activity.
        if (webView.canGoBack()) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            super.onBackPressed();
        }
    }
}
