/*
 * Shows a notification when its alarm fires and, if an interval is set, schedules the next firing
 * of the same broadcast. The notification id also serves as the PendingIntent request code.
 * Cancelling and rescheduling therefore address the same alarm for that id, and its extras carry
 * the message, sound, time and interval forward. Each firing schedules exactly one next alarm, so
 * the repeat continues as a chain until the id is cancelled.
 */
package net.torbetec.toybox;

import android.app.AlarmManager;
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
 * ローカルリピートプッシュ通知ブロードキャスター
 */
public class LocalNotificationRepeatReceiver extends BroadcastReceiver {

    // 既存のPendingIntentのキャンセル
    private static void cancel(int notificationId, Context context) {
        // PendingIntent matching ignores extras, so null and zero values still find the intent
        // registered under this id.
        PendingIntent sender = getPendingIntent(null, null, 0, 0, notificationId, context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Cancelling the PendingIntent itself, not just the alarm, makes the next getPendingIntent
        // build a fresh one.
        sender.cancel();
    }

    private static PendingIntent getPendingIntent(String message, String soundName, long alarmTime, long interval, int notificationId, Context context) {
        // インテントの作成
        Intent intent = new Intent(context.getApplicationContext(), LocalNotificationRepeatReceiver.class);
        // 通知の識別子を渡す
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("message", message);
        intent.putExtra("soundName", soundName);
        intent.putExtra("alarmTime", alarmTime);
        intent.putExtra("interval", interval);

        // 場面に応じてflagsを指定する
        // FLAG_UPDATE_CURRENT 生成済のPendingIntentが存在していた場合、intentの内容は維持したまま新しい内容で上書きする
        int Flags;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            Flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            Flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Using notificationId as the request code keeps alarms with different ids apart. With the
        // same id, UPDATE_CURRENT replaces the extras.
        return PendingIntent.getBroadcast(context, notificationId, intent, Flags);
    }

    private static void showRepeat(String message, String soundName, long alarmTime, long interval, int notificationId, Context context) {
        // The next time counts from the scheduled time, not the current time. For example,
        // alarmTime 1000 with interval 60000 gives 61000, so delivery delays do not accumulate.
        long nextAlarmTime = alarmTime + interval;
        PendingIntent pendingIntent = getPendingIntent(message, soundName, nextAlarmTime, interval, notificationId, context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        String soundName = intent.getStringExtra("soundName");
        long alarmTime = intent.getLongExtra("alarmTime", 0);
        long interval = intent.getLongExtra("interval", 0);
        // A missing alarmTime reads as 0, so nothing is shown or rescheduled.
        if ( alarmTime > 0 ) {
            Intent notificationIntent = new Intent(context, AppActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            int Flags;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                Flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                Flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, Flags);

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
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // An empty sound name turns on default sound, vibration and lights.
            if( soundName.equals("") ) {
                mNotificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Uses a channel id separate from the one-shot receiver's.
                mNotificationBuilder.setChannelId("saoal_channel_2");
            }

            notificationManager.notify(notificationId, mNotificationBuilder.build());

            // An interval of 0, or none, makes this a one-shot. Otherwise the old alarm for this
            // id is removed before the next one is set.
            if (interval > 0) {
                cancel(notificationId, context);
                showRepeat(message, soundName, alarmTime, interval, notificationId, context);
            }
        }
    }
}
