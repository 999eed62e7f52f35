/*
 * Each helper is a stateless static call that builds and shows its UI at once, so it must run on
 * the main thread.
 */
package org.alnetra.org.utilpackg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import org.alnetra.R;

/**
 * Alerts, toasts and the screen transition shared by the activities.
 */
public class GlobalContent {

    public static void getAlert(Activity activity, String message) {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ActivityOut(Activity activity) {
        // Takes effect only when called right after startActivity or finish.
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
