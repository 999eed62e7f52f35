/*
 * registerIfNeeded reads the id kept under registration_id in the preferences file named by TAG.
 * Only when none is stored does it ask GoogleCloudMessaging for one on an AsyncTask worker, which
 * stores the new id. The result then reaches the handler on the main thread, so both paths end in
 * the same callbacks.
 */
package org.alnetra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets the GCM registration id for this app: the stored one, or a new one registered off the main
 * thread and stored.
 */
public class GCMClientManager {

    private static final String TAG = "GCMClientManager";
    private static final String PROPERTY_REG_ID = "registration_id";

    private Activity activity;
    private String projectNumber;

    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        /**
         * Failures are only logged unless a subclass overrides this, and the message may be null.
         */
        public void onFailure(String ex) {
            Log.e(TAG, "Registration failed: " + ex);
        }
    }

    public GCMClientManager(Activity activity, String projectNumber) {
        this.activity = activity;
        this.projectNumber = projectNumber;
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        final SharedPreferences prefs = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String regid = prefs.getString(PROPERTY_REG_ID, null);
        if (regid != null) {
            // A stored id is reported synchronously, before this method returns, and is not
            // checked or renewed.
            handler.onSuccess(regid, false);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    String id = GoogleCloudMessaging.getInstance(activity).register(projectNumber);
                    // commit writes before returning, so a later call finds the id; on IOException
                    // nothing is stored and the next call registers again.
                    prefs.edit().putString(PROPERTY_REG_ID, id).commit();
                    return id;
                } catch (IOException ex) {
                    error = ex.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String regid) {
                if (regid != null) {
                    handler.onSuccess(regid, true);
                } else {
                    handler.onFailure(error);
                }
            }
        }.execute();
    }
}
