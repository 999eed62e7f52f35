/*
 * Login screen: it registers for push messages when a connection is available, checks that both
 * fields are filled, then sends username, password and the registration id as a LoginModule
 * through the RestClient service. The asynchronous reply is a RegisterResonse; when its error is
 * "false" the token is saved through MyPrefrances, MainWebViewActivity is opened at the returned
 * redirect URL, and this screen finishes. registrationId_s is the state shared between the
 * registration callback in onCreate and loginUser, and the progress bar stays visible from the
 * start of the request until either callback runs.
 */
package org.alnetra.org.utilpackg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.alnetra.GCMClientManager;
import org.alnetra.MainWebViewActivity;
import org.alnetra.R;
import org.alnetra.UtoLeeActivity;
import org.alnetra.org.poojoclass.LoginModule;
import org.alnetra.org.poojoclass.RegisterResonse;
import org.alnetra.rest.RestClient;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class LoginActivity extends Activity implements View.OnClickListener {
    EditText userName, password;
    Button btn_login;
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    ProgressBar progressBar;
    /**
     * Set only by the registration success callback; if that has not run yet, or onCreate found no
     * connection, loginUser sends null as gcm_id.
     */
    String registrationId_s;
    ImageView nointernet_view;
    TextView back_to_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nointernet_view = (ImageView) findViewById(R.id.nointernet_view);
        back_to_login = (TextView) findViewById(R.id.back_to_login);
        // Push registration is attempted only here, once per creation; if the device is offline at
        // that moment it is not retried, even when a later login goes through.
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            nointernet_view.setVisibility(View.GONE);
            GCMClientManager pushClientManager = new GCMClientManager(this, PROJECT_NUMBER);
            pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
                @Override
                public void onSuccess(String registrationId, boolean isNewRegistration) {
                    registrationId_s = registrationId;
                    Log.d("Registration id", registrationId);
                }

                @Override
                public void onFailure(String ex) {
                    // Failure only defers to the handler's default behaviour, so registrationId_s
                    // stays null.
                    super.onFailure(ex);
                }
            });
        } else {
            nointernet_view.setVisibility(View.VISIBLE);
        }
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        userName = (EditText) findViewById(R.id.editTextLogIn_userName);
        password = (EditText) findViewById(R.id.editTextLogIn_Pass);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        back_to_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Connectivity is checked again on every tap, and the username is validated before
                // the password, so only the first empty field is reported.
                if (new ConnectionDetector(this).isConnectingToInternet()) {
                    nointernet_view.setVisibility(View.GONE);
                    if (userName.getText().length() == 0) {
                        GlobalContent.getAlert(this, "Por favor introduce el nombre de usuario..!");
                    } else if (password.getText().length() == 0) {
                        GlobalContent.getAlert(this, "Por favor introduce la contraseña..!");
                    } else {
                        loginUser();
                    }
                } else {
                    nointernet_view.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.back_to_login:
                // Opens UtoLeeActivity and finishes this one, so pressing back there does not
                // return to this screen.
                startActivity(new Intent(LoginActivity.this, UtoLeeActivity.class));
                finish();

                break;
        }
    }

    /**
     * Called only from onClick once both fields are non-empty; the request is queued
     * asynchronously and the method returns at once, leaving both callbacks to hide the progress
     * bar later.
     */
    public void loginUser() {
        progressBar.setVisibility(View.VISIBLE);

        String name = userName.getText().toString();
        String pass = password.getText().toString();
        RestClient.GitApiInterface service = RestClient.getClient();
        Call<RegisterResonse> call = service.loginUser(new LoginModule(registrationId_s, name, pass));
        call.enqueue(new Callback<RegisterResonse>() {
            @Override
            public void onResponse(Response<RegisterResonse> response) {
                progressBar.setVisibility(View.GONE);
                // Non-2xx responses hide the progress bar and ask the user to try again.
                if (response.isSuccess()) {
                    RegisterResonse result = response.body();

                    // the body carries the session token, so only the error flag is logged
                    Log.d("Register_Activity", "response error = " + (result != null ? result.getError() : null));

                    try {
                        // A null body or null error field throws here and is caught below, so only
                        // a stack trace follows; an error value other than "true" or "false" is
                        // ignored.
                        if (result.getError().equals("false")) {


                            String redirect_url = result.getRedirectTo();
                            String token_id = result.getToken();
                            // The token is stored as the user id, which MyPrefrances keeps across
                            // app restarts.
                            MyPrefrances.setUserId(token_id);
                            userName.setText("");
                            password.setText("");
                            Intent intent = new Intent(LoginActivity.this, MainWebViewActivity.class);
                            // Carries the server's redirectTo value unchanged, which may be null.
                            intent.putExtra("redirect_URL", redirect_url);
                            intent.putExtra("splash", "no");
                            startActivity(intent);
                            finish();
                        } else if (result.getError().equals("true")) {
                            GlobalContent.showToast(getApplicationContext(), result.getMessage());
                        }
                        Log.e("=== Print ", "========Response ========" + response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    GlobalContent.showToast(getApplicationContext(), "Please Try Again....");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure only hides the progress bar; the user sees no message and
                // can tap login again.
                progressBar.setVisibility(View.GONE);
            }
        });

    }
}
