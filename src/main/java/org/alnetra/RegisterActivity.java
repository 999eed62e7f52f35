/*
 * Sign-up screen that sends a user name, password, email and GCM registration id to the server
 * through RestClient. onCreate starts GCM registration only when online and stores the id in
 * registrationId_s when it arrives. The register button checks the connection and the fields, then
 * registerUser posts the data asynchronously. On success, the returned token is saved with
 * MyPrefrances and MainWebViewActivity opens the returned URL. The back-to-login link goes to
 * UtoLeeActivity.
 */
package org.alnetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.alnetra.org.poojoclass.RegisterDataSend;
import org.alnetra.org.poojoclass.RegisterResonse;
import org.alnetra.org.utilpackg.ConnectionDetector;
import org.alnetra.org.utilpackg.GlobalContent;
import org.alnetra.org.utilpackg.MyPrefrances;
import org.alnetra.rest.RestClient;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class RegisterActivity extends Activity implements View.OnClickListener {

    EditText userNameEditText;
    EditText passwordEditText;
    EditText emailEditText;
    Button btn_register;
    ProgressBar progressBar;
    TextView back_to_login;
    CheckBox robot_value;

    ImageView nointernet_view;

    /**
     * Filled only by the GCM success callback; it stays null if the device was offline in onCreate
     * or registration has not finished when registerUser runs, and is sent as it is.
     */
    String registrationId_s;
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        nointernet_view = (ImageView) findViewById(R.id.nointernet_view);

        if (new ConnectionDetector(this).isConnectingToInternet()) {
            nointernet_view.setVisibility(View.GONE);

            // Registration runs asynchronously, so the rest of onCreate continues without waiting
            // for it.
            GCMClientManager pushClientManager = new GCMClientManager(this, PROJECT_NUMBER);

            pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {

                @Override
                public void onSuccess(String registrationId, boolean isNewRegistration) {

                    registrationId_s = registrationId;
                    Log.d("Registration id", "received");
                }

                @Override
                public void onFailure(String ex) {
                    // Failure goes only to the default handler; registrationId_s keeps its
                    // previous value.
                    super.onFailure(ex);
                }
            });
        } else {
            nointernet_view.setVisibility(View.VISIBLE);
        }

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        userNameEditText = (EditText) findViewById(R.id.editText_userName);
        back_to_login = (TextView) findViewById(R.id.back_to_login);
        passwordEditText = (EditText) findViewById(R.id.editText_password);
        emailEditText = (EditText) findViewById(R.id.editText_email);
        robot_value = (CheckBox) findViewById(R.id.robot_value);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        back_to_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_register:

                // Offline, the no-internet image is shown and nothing is validated.
                if (new ConnectionDetector(this).isConnectingToInternet()) {
                    nointernet_view.setVisibility(View.GONE);

                    // Fields are checked in order, and the first empty one (or an unticked
                    // checkbox) raises its alert; for example, a filled name with an empty
                    // password shows only the password alert. Only length is checked, so a single
                    // space passes.
                    if (userNameEditText.getText().length() == 0) {
                        GlobalContent.getAlert(RegisterActivity.this, "Por favor introduce el nombre de usuario..!");
                    } else if (passwordEditText.getText().length() == 0) {
                        GlobalContent.getAlert(RegisterActivity.this, "Por favor introduce la contraseña..!");
                    } else if (emailEditText.getText().length() == 0) {
                        GlobalContent.getAlert(RegisterActivity.this, "Por favor introduce el email..!");
                    } else if (!robot_value.isChecked()) {
                        GlobalContent.getAlert(RegisterActivity.this, "Please Confirm Check..!");
                    } else {
                        registerUser();
                    }

                } else {
                    nointernet_view.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.back_to_login:
                // Opens UtoLeeActivity and finishes this one, so Back from there does not return
                // here.
                startActivity(new Intent(RegisterActivity.this, UtoLeeActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GlobalContent.ActivityOut(this);
    }

    public void registerUser() {

        // The bar stays visible until a callback runs; onResponse and onFailure both hide it.
        progressBar.setVisibility(View.VISIBLE);

        String name = userNameEditText.getText().toString();
        String pass = passwordEditText.getText().toString();
        String email = emailEditText.getText().toString();

        RestClient.GitApiInterface service = RestClient.getClient();
        // The call is enqueued, so this method returns at once and the callbacks run later.
        Call<RegisterResonse> call = service.registerUser(new RegisterDataSend(registrationId_s, name, pass, email));
        call.enqueue(new Callback<RegisterResonse>() {

            @Override
            public void onResponse(Response<RegisterResonse> response) {

                progressBar.setVisibility(View.GONE);
                Log.d("Register_Activity", "Status Code = " + response.code());
                // Only a successful HTTP status reaches the body; any other status shows a retry
                // toast.
                if (response.isSuccess()) {
                    RegisterResonse result = response.body();
                    Log.d("Register_Activity", "response received");
                    try {
                        // error is compared as a string: "false" signs the user in, "true" shows
                        // the server's message, and any other value only logs. A null body or
                        // error field throws, and the exception is caught and printed.
                        if (result.getError().equals("false")) {

                            String redirect_url = result.getRedirectTo();
                            String token_id = result.getToken();

                            // The token stored here is what SplashActivity later checks on launch.
                            MyPrefrances.setUserId(token_id);

                            Intent intent = new Intent(RegisterActivity.this, MainWebViewActivity.class);
                            intent.putExtra("redirect_URL", redirect_url);
                            // "no" makes MainWebViewActivity use its circular progress bar.
                            intent.putExtra("splash", "no");
                            startActivity(intent);
                            finish();

                            // The fields are cleared after finish(), which only schedules the
                            // activity's end.
                            userNameEditText.setText("");
                            passwordEditText.setText("");
                            emailEditText.setText("");
                            robot_value.setChecked(false);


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
                // A network failure only hides the bar; no message is shown and the form stays
                // filled.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
