/*
 * Decides the first screen on launch. With a stored user token it asks the server whether that
 * token still holds, then opens MainWebViewActivity or LoginActivity according to the answer. With
 * no token it opens the UtoLeeActivity chooser after a delay. Both paths need a connection;
 * otherwise they show the no-internet image and stay on this screen.
 */
package org.alnetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import org.alnetra.org.poojoclass.CheckSplashModel;
import org.alnetra.org.poojoclass.RegisterResonse;
import org.alnetra.org.utilpackg.ConnectionDetector;
import org.alnetra.org.utilpackg.GlobalContent;
import org.alnetra.org.utilpackg.LoginActivity;
import org.alnetra.org.utilpackg.MyPrefrances;
import org.alnetra.rest.RestClient;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * Launch screen. A stored token is checked with the server; without one it goes to UtoLeeActivity
 * after TIME_DELAY ms.
 */
public class SplashActivity extends Activity {

    private static final int TIME_DELAY = 1000;
    private Activity activity;
    ImageView nointernet_view;

    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_spalsh);

        activity = this;

        nointernet_view = (ImageView) findViewById(R.id.nointernet_view);

        // Offline with a stored token, the no-internet image is shown and the check is not
        // retried.
        if (MyPrefrances.getUserId() != null){
            if (new ConnectionDetector(this).isConnectingToInternet()) {
                nointernet_view.setVisibility(View.GONE);
                CheckStored();
            } else {
                nointernet_view.setVisibility(View.VISIBLE);
            }
        } else {
            // The connection is checked only when the delay ends; if offline at that moment, the
            // screen stays with the no-internet image.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (new ConnectionDetector(SplashActivity.this).isConnectingToInternet()) {
                        nointernet_view.setVisibility(View.GONE);
                        startActivity(new Intent(SplashActivity.this, UtoLeeActivity.class));
                        finish();
                    } else {
                        nointernet_view.setVisibility(View.VISIBLE);
                    }

                }
            }, TIME_DELAY);
        }
    }

    public void CheckStored() {

        RestClient.GitApiInterface service = RestClient.getClient();
        // The stored token is sent inside a CheckSplashModel; the reply uses the same response
        // type as registration.
        Call<RegisterResonse> call = service.withTokenValue(new CheckSplashModel(MyPrefrances.getUserId()));
        call.enqueue(new Callback<RegisterResonse>() {

            @Override
            public void onResponse(Response<RegisterResonse> response) {

                Log.d("Register_Activity", "Status Code = " + response.code());
                if (response.isSuccess()) {
                    RegisterResonse result = response.body();
                    Log.d("Register_Activity", "response = " + new Gson().toJson(result));
                    try {
                        // "false" keeps the session and opens the returned URL; "true" shows the
                        // server's message and sends the user to LoginActivity.
                        if (result.getError().equals("false")) {

                            String redirect_url = result.getRedirectTo();

                            Intent intent = new Intent(SplashActivity.this, MainWebViewActivity.class);
                            intent.putExtra("redirect_URL", redirect_url);
                            // "yes" makes MainWebViewActivity use its horizontal progress bar.
                            intent.putExtra("splash", "yes");
                            startActivity(intent);
                            finish();

                        } else if (result.getError().equals("true")) {

                            GlobalContent.showToast(getApplicationContext(), result.getMessage());
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }
                        Log.e("=== Print ", "========Response ========" + response);
                    } catch (Exception e) {
                        // A null body or error field lands here, and the user is sent to
                        // LoginActivity.
                        e.printStackTrace();
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                } else {
                    // A non-success HTTP status also leads to LoginActivity; the stored token is
                    // left untouched.
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure only shows a toast; the activity stays open with nothing
                // further scheduled.
                GlobalContent.showToast(getApplicationContext(), "Please Try Again....");
            }
        });
    }
}
