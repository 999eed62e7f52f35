package org.alnetra.org.utilpackg;

import android.app.Application;

/**
 * The application; MyPrefrances reads its preferences through the running instance.
 */
public class AppController extends Application {

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // This stays null until the application's onCreate runs, and getInstance returns it as is.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }
}
