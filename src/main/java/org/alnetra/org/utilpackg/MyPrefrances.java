/*
 * Stores the user id in one private SharedPreferences file, reached through the application
 * context from AppController, so it can be read and written without an Activity. Both methods open
 * the same file on every call, and LoginActivity writes the login token here.
 */
package org.alnetra.org.utilpackg;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p/>
 * User id set and get using class MyPrefrences
 */

public class MyPrefrances {
    private static final String TAG = "MyPrefrences";
    private static final String MY_PREFRENCES = "myCustomSharedPrefs";
    private static final String USER_ID = "user_id";

    public static String getUserId() {
        SharedPreferences customSharedPreference = AppController.getInstance()
                .getApplicationContext().getSharedPreferences(
                        MY_PREFRENCES, Context.MODE_PRIVATE);
        // Returns null if setUserId has never run.
        return customSharedPreference.getString(USER_ID, null);
    }

    public static void setUserId(String userid) {
        SharedPreferences customSharedPreference = AppController.getInstance()
                .getApplicationContext().getSharedPreferences(
                        MY_PREFRENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        editor.putString(USER_ID, userid);
        // commit blocks until the write reaches storage and returns whether it succeeded, a result
        // ignored here.
        editor.commit();
    }
}
