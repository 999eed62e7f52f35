/*
 * Turns each incoming GCM message into a notification: onMessageReceived reads the msg, link and
 * type fields, and sendNotification posts them as text, title and tap target. Tapping opens
 * MainWebViewActivity with the link as redirect_URL and splash set to "yes". Every notification
 * uses the same id, so a new push replaces the previous one. After posting, removeNotification
 * reads MainWebViewActivity.check_in_app and cancels all notifications at once while the app is in
 * the foreground.
 */
package org.alnetra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class PushNotificationService extends GcmListenerService{
    NotificationCompat.Builder builder;
    public static final int notifyID = 9001;
    NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Missing keys give null; a null link makes MainWebViewActivity load nothing and stay on
        // its splash overlay.
        String message = data.getString("msg");
        String message_link = data.getString("link");
        String message_type = data.getString("type");
        Log.d("sed_gdm_message", data + "  ");
        sendNotification(message, message_link, message_type);
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        return useWhiteIcon ?  R.mipmap.notification_icon:  R.mipmap.notification_icon;
    }

    private void sendNotification(String msg, String message_link, String message_type) {

        Intent resultIntent = new Intent(this, MainWebViewActivity.class);
        resultIntent.putExtra("redirect_URL", message_link);
        resultIntent.putExtra("splash", "yes");
        // FLAG_ONE_SHOT with request code 0 means the intent can fire only once. A later push
        // reuses the same slot, and FLAG_UPDATE_CURRENT puts its link in it.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.push_new_blue);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(message_type)
                .setLargeIcon(largeIcon)
                .setColor(Color.parseColor("#00A9DA"))
                .setSmallIcon(getNotificationIcon());

        mNotifyBuilder.setContentIntent(resultPendingIntent);
        // Light, vibration and sound defaults are OR-ed into one bit mask for setDefaults.
        int defaults = 0;
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;

        mNotifyBuilder.setDefaults(defaults);

        mNotifyBuilder.setContentText(msg);
        // Auto-cancel removes the notification when it is tapped.
        mNotifyBuilder.setAutoCancel(true);

        mNotificationManager.notify(notifyID, mNotifyBuilder.build());

        removeNotification();
    }

    public void removeNotification() {
        if (!MainWebViewActivity.check_in_app) {
            Log.d("notification", "no login");
        } else {
            // cancelAll also clears any other notifications this app has posted.
            mNotificationManager.cancel(notifyID);
            mNotificationManager.cancelAll();
            Log.d("notification", "yes login");
        }

    }
}
