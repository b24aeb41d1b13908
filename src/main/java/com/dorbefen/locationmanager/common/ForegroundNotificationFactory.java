/*
 * Builds the ongoing notification that a foreground service shows, titled with the app's label and
 * fixed tracking text. On Android O and later it first registers the low-importance channel the
 * builder needs. Each entry in app.notificationActions becomes a button whose PendingIntent
 * broadcasts the entry's text only to this package, where a receiver for
 * ACTION_NOTIFICATION_ACTION can read it from EXTRA_ACTION.
 */
package com.dorbefen.locationmanager.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.util.Util;

import java.util.List;

/**
 * Builds the foreground-service notification. Each of app.notificationActions becomes a button
 * whose tap is broadcast as {@link #ACTION_NOTIFICATION_ACTION} with the action's name.
 */
public final class ForegroundNotificationFactory {
    public static final String CHANNEL_ID = "TSLocationManager";
    public static final String ACTION_NOTIFICATION_ACTION = "com.dorbefen.locationmanager.NOTIFICATION_ACTION";
    /**
     * Extra key that carries the tapped action's name; the receiving side must read the same key.
     */
    public static final String EXTRA_ACTION = "action";

    private ForegroundNotificationFactory() {}

    public static Notification createNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this runs
            // safely on every build.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Location", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText("Tracking location")
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setOngoing(true);
        List<Object> actions = TSConfig.getInstance(context).app().notificationActions;
        // The loop index is each button's request code. With one shared code and
        // FLAG_UPDATE_CURRENT, every button would resolve to the same PendingIntent and carry the
        // last action's extra.
        for (int i = 0; i < actions.size(); i++) {
            // String.valueOf turns any config entry into its label; a null entry becomes the text
            // "null".
            String action = String.valueOf(actions.get(i));
            // setPackage restricts the broadcast to this app's own receivers.
            Intent intent = new Intent(ACTION_NOTIFICATION_ACTION)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_ACTION, action);
            PendingIntent pi = PendingIntent.getBroadcast(context, i, intent,
                    Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
            // A null icon gives a text-only button labelled with the action.
            builder.addAction(new Notification.Action.Builder(null, action, pi).build());
        }
        return builder.build();
    }
}
