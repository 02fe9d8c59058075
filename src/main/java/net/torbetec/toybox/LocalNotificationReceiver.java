/*
 * Posts one notification built from broadcast extras: id, message and sound name. Tapping it
 * brings AppActivity back to the front instead of starting a new one.
 */
package net.torbetec.toybox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.bandainamcoent.saoars.R;

/**
 * ローカルプッシュ通知ブロードキャスター
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id defaults to 0, so every such notification replaces the previous one with id
        // 0.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        String soundName = intent.getStringExtra("soundName");

        Intent notificationIntent = new Intent(context, AppActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        int Flags;
        // FLAG_IMMUTABLE is added only above API 30, where PendingIntents must declare mutability.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            Flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            Flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Request code 0 with UPDATE_CURRENT makes all these notifications share one content
        // PendingIntent, updated in place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                Flags);

        // 通知用のbuilder
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        Notification.Builder mNotificationBuilder = new Notification.Builder(context);
        mNotificationBuilder.setContentTitle(context.getString(com.growthbeat.R.string.app_name));
        mNotificationBuilder.setContentText(message);
        mNotificationBuilder.setSmallIcon(R.drawable.pw_notification);
        mNotificationBuilder.setLargeIcon(largeIcon);
        mNotificationBuilder.setTicker(message);
        mNotificationBuilder.setAutoCancel(true);
        mNotificationBuilder.setContentIntent(contentIntent);
        // An empty sound name selects the default sound, vibration and lights. The name itself is
        // not used here.
        if( soundName.equals("") ) {
            mNotificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, the notification is posted to this fixed channel id; this
            // receiver does not create the channel.
            mNotificationBuilder.setChannelId("saoal_channel_1");
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, mNotificationBuilder.build());
    }

}
