/*
 * Chooser screen with two tiles: one opens LoginActivity and the other RegisterActivity. Each tap
 * first checks the connection. When online, the chosen screen opens and this one finishes. When
 * offline, the no-internet image is shown and the screen stays.
 */
package org.alnetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.alnetra.org.utilpackg.ConnectionDetector;
import org.alnetra.org.utilpackg.LoginActivity;

public class UtoLeeActivity extends Activity implements View.OnClickListener {

    LinearLayout layout_haveAlnetra;
    LinearLayout layout_signUp;
    ImageView nointernet_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utolee);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        layout_haveAlnetra = (LinearLayout) findViewById(R.id.layout_haveAlnetra);
        layout_signUp = (LinearLayout) findViewById(R.id.layout_signUp);
        nointernet_view = (ImageView) findViewById(R.id.nointernet_view);
        layout_haveAlnetra.setOnClickListener(this);
        layout_signUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.layout_haveAlnetra:

                if (new ConnectionDetector(this).isConnectingToInternet()) {
                    nointernet_view.setVisibility(View.GONE);
                    // finish() removes this chooser from the back stack, so Back from the next
                    // screen does not return here.
                    startActivity(new Intent(UtoLeeActivity.this, LoginActivity.class));
                    finish();
                } else {
                    nointernet_view.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.layout_signUp:

                if (new ConnectionDetector(this).isConnectingToInternet()) {
                    nointernet_view.setVisibility(View.GONE);
                    startActivity(new Intent(UtoLeeActivity.this, RegisterActivity.class));
                    finish();
                } else {
                    nointernet_view.setVisibility(View.VISIBLE);
                }

                break;
        }
    }
}
