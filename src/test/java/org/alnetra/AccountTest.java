/*
 * Drives the real screens with Robolectric while AppTest's server answers the REST calls. Helpers
 * fill fields and click as a user would, and each test checks the next started screen, its extras,
 * the token kept by MyPrefrances, the latest alert or toast, and what the server recorded. Work on
 * background threads is awaited with waitUntil or nextStarted, while the splash delay is advanced
 * with idleFor.
 */
package org.alnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.alnetra.org.poojoclass.RegisterDataSend;
import org.alnetra.org.utilpackg.LoginActivity;
import org.alnetra.org.utilpackg.MyPrefrances;
import org.alnetra.org.utilpackg.URLCollection;
import org.alnetra.rest.RestClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.ApiServer;

/**
 * Launch, choose, sign up, log in and push registration, against the backend stand-in.
 */
public class AccountTest extends AppTest {

    /**
     * Creates a user straight through RestClient, synchronously on the test thread, so a test can
     * start with an account or a valid token without using the sign-up screen.
     */
    static String register(String username, String password) throws Exception {
        return RestClient.getClient().registerUser(new RegisterDataSend("gcm", username, password, "a@b.c")).execute().body().getToken();
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void signUp(RegisterActivity signUp, String username, String password) {
        type(signUp, R.id.editText_userName, username);
        type(signUp, R.id.editText_password, password);
        type(signUp, R.id.editText_email, username + "@b.c");
        ((CheckBox) signUp.findViewById(R.id.robot_value)).setChecked(true);
        // The box is ticked before the click because an unticked box stops sign-up with an alert,
        // as signUpAlertsForTheFirstMissingInput shows.
        signUp.findViewById(R.id.btn_register).performClick();
    }

    static void assertAlert(Activity activity, int button, String message) {
        activity.findViewById(button).performClick();
        // The click must show its dialog synchronously, since no looper time is run before the
        // latest dialog is read.
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void launchWithoutTokenLeadsToChoiceAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing starts until main-looper time passes, so the splash delays its next step.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // One second of looper time is enough for the delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertOpened(UtoLeeActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchWithStoredTokenAsksTheBackend() throws Exception {
        // A fresh valid token from the server is stored as if a user had signed in earlier.
        MyPrefrances.setUserId(register("ana", "pw"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent portal = nextStarted(splash);
        assertOpened(MainWebViewActivity.class, portal);
        // The portal URL is the one the server's check_token reply carries.
        assertEquals(ApiServer.PORTAL, portal.getStringExtra("redirect_URL"));
        assertEquals("yes", portal.getStringExtra("splash"));

        // An unknown token makes the server refuse; its message is shown as a toast while
        // LoginActivity opens.
        MyPrefrances.setUserId("expired");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOpened(LoginActivity.class, nextStarted(splash));
        assertEquals("La sesión ha caducado", ShadowToast.getTextOfLatestToast());

        // A wrong path gets an HTTP 404 instead of a JSON reply, which also leads to
        // LoginActivity.
        URLCollection.base_url = server.url() + "missing/";
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOpened(LoginActivity.class, nextStarted(splash));

        // With the server down the request fails outright, and the splash then toasts and starts
        // nothing.
        server.stop();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> "Please Try Again....".equals(ShadowToast.getTextOfLatestToast()));
        // waitUntil gives up silently after about five seconds, so this assertion is what reports
        // a timeout.
        assertEquals("Please Try Again....", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineScreensShowTheImageAndStay() {
        // With no active network, the splash (with or without a token) and the sign-up choice show
        // nointernet_view instead of moving on.
        goOffline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.nointernet_view).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        MyPrefrances.setUserId("token");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.nointernet_view).getVisibility());

        UtoLeeActivity choose = Robolectric.buildActivity(UtoLeeActivity.class).setup().get();
        choose.findViewById(R.id.layout_signUp).performClick();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.nointernet_view).getVisibility());
        assertNull(shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void choiceOpensLoginOrSignUp() {
        UtoLeeActivity choose = Robolectric.buildActivity(UtoLeeActivity.class).setup().get();
        choose.findViewById(R.id.layout_haveAlnetra).performClick();
        assertOpened(LoginActivity.class, shadowOf(choose).getNextStartedActivity());
        // A new choice screen is built for the second path, since the first click has already
        // started LoginActivity.
        choose = Robolectric.buildActivity(UtoLeeActivity.class).setup().get();
        choose.findViewById(R.id.layout_signUp).performClick();
        assertOpened(RegisterActivity.class, shadowOf(choose).getNextStartedActivity());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void signUpAlertsForTheFirstMissingInput() {
        // Each alert names the first empty input, in the order name, password, email, checkbox;
        // filling one moves the alert on to the next.
        RegisterActivity signUp = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertAlert(signUp, R.id.btn_register, "Por favor introduce el nombre de usuario..!");
        type(signUp, R.id.editText_userName, "ana");
        assertAlert(signUp, R.id.btn_register, "Por favor introduce la contraseña..!");
        type(signUp, R.id.editText_password, "pw");
        assertAlert(signUp, R.id.btn_register, "Por favor introduce el email..!");
        type(signUp, R.id.editText_email, "a@b.c");
        assertAlert(signUp, R.id.btn_register, "Please Confirm Check..!");
    }

    @Test
    public void signUpStoresTheTokenAndOpensPortal() throws Exception {
        RegisterActivity signUp = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        signUp(signUp, "ana", "pw");
        // A new account's token is stored and the portal opens with splash "no", unlike the launch
        // path's "yes".
        Intent portal = nextStarted(signUp);
        assertOpened(MainWebViewActivity.class, portal);
        assertEquals(ApiServer.PORTAL, portal.getStringExtra("redirect_URL"));
        assertEquals("no", portal.getStringExtra("splash"));
        assertNotNull(MyPrefrances.getUserId());

        signUp = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With the same name again, the server refuses whatever the password, and the screen only
        // toasts its message.
        signUp(signUp, "ana", "other");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("El nombre de usuario ya existe", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void signUpLeavesByBackLinkAndBackKey() {
        RegisterActivity signUp = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        signUp.findViewById(R.id.back_to_login).performClick();
        assertOpened(UtoLeeActivity.class, shadowOf(signUp).getNextStartedActivity());

        signUp = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The back key finishes the screen with the slide_in enter animation.
        signUp.onBackPressed();
        assertTrue(signUp.isFinishing());
        assertEquals(R.anim.slide_in, shadowOf(signUp).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void logInChecksItsInputAndTheBackend() throws Exception {
        // The account exists before the screen opens, so only the inputs and the password decide
        // the outcome.
        register("ana", "pw");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertAlert(login, R.id.btn_login, "Por favor introduce el nombre de usuario..!");
        type(login, R.id.editTextLogIn_userName, "ana");
        assertAlert(login, R.id.btn_login, "Por favor introduce la contraseña..!");

        type(login, R.id.editTextLogIn_Pass, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // A refused login stores no token.
        assertNull(MyPrefrances.getUserId());

        type(login, R.id.editTextLogIn_Pass, "pw");
        login.findViewById(R.id.btn_login).performClick();
        Intent portal = nextStarted(login);
        assertOpened(MainWebViewActivity.class, portal);
        assertEquals("no", portal.getStringExtra("splash"));
        assertNotNull(MyPrefrances.getUserId());
        // A successful login also clears both fields.
        assertEquals("", ((EditText) login.findViewById(R.id.editTextLogIn_userName)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.editTextLogIn_Pass)).getText().toString());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.back_to_login).performClick();
        assertOpened(UtoLeeActivity.class, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pushRegistrationIdIsSentAndRegisteredOnce() throws Exception {
        RegisterActivity signUp = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The push id arrives in the background after creation; waiting for it makes the sign-up
        // request carry it.
        waitUntil(() -> signUp.registrationId_s != null);
        signUp(signUp, "ana", "pw");
        nextStarted(signUp);
        // The server keeps the gcm_id sent with sign-up, so it must equal the id the screen
        // obtained.
        String registered = server.user("ana").get("gcm_id").getAsString();
        assertEquals(signUp.registrationId_s, registered);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextLogIn_userName, "ana");
        type(login, R.id.editTextLogIn_Pass, "pw");
        login.findViewById(R.id.btn_login).performClick();
        nextStarted(login);
        // Login sends gcm_id again and the server overwrites it, so equality means login sent the
        // same id as sign-up.
        assertEquals(registered, server.user("ana").get("gcm_id").getAsString());
    }
}
