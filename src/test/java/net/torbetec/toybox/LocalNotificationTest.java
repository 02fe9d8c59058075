/*
 * Tests scheduling and showing of local notifications through AppActivity. Robolectric's
 * AlarmManager shadow gives the scheduled alarms. Firing an alarm's PendingIntent and draining the
 * main looper runs the receiver, and NotificationManager's shadow gives what it posted. Covered
 * are a one-off delay, sound defaults, a daily alarm that sets up the next one, a repeat with no
 * time, and cancelling by id.
 */
package net.torbetec.toybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest extends GameTest {
    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private Intent broadcastOf(ScheduledAlarm alarm) {
        // The PendingIntent's saved intent tells which receiver the alarm will reach and which
        // extras it carries.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** Fires the alarm as AlarmManager would, and gives the notification that it shows. */
    private Notification fire(ScheduledAlarm alarm, int notificationId) throws Exception {
        // Sending the PendingIntent queues the broadcast; idling the looper then runs the receiver
        // before the notification is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(notificationId);
    }

    @Test
    public void delayedNotificationShowsTheMessageOnTheSoundChannel() throws Exception {
        long before = System.currentTimeMillis();
        // The delay is 60 seconds, so the alarm must fall between 60000 ms after the time taken
        // before the call and 60000 ms after the time just after it.
        AppActivity.showLocalNotificationSound("Stamina is full", "", 60, 5);
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        assertEquals(LocalNotificationReceiver.class.getName(), broadcastOf(alarm).getComponent().getClassName());

        Notification notification = fire(alarm, 5);
        // The title is expected to be the app's name and the text the message passed in.
        assertEquals("Toybox", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stamina is full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("saoal_channel_1", notification.getChannelId());
        // An empty sound name gives DEFAULT_ALL.
        assertEquals(Notification.DEFAULT_ALL, notification.defaults);
    }

    @Test
    public void namedSoundLeavesTheDefaultsOff() throws Exception {
        AppActivity.showLocalNotificationSound("Stamina is full", "chime", 0, 6);
        // A named sound leaves the defaults at 0.
        assertEquals(0, fire(alarms().getNextScheduledAlarm(), 6).defaults);
    }

    @Test
    public void dailyNotificationComesAtTheHourAndSchedulesTheNextDay() throws Exception {
        long now = System.currentTimeMillis();
        // Hour 9 is asked for, so the alarm falls at 09:00:00 local time. That is the next such
        // time, within 24 hours (86400000 ms) of now.
        AppActivity.showDailyLocalNotification("Daily bonus", 9, 7);
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 86400000L);
        assertEquals(86400000L, broadcastOf(alarm).getLongExtra("interval", 0));

        Notification notification = fire(alarm, 7);
        assertEquals("Daily bonus", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("saoal_channel_2", notification.getChannelId());
        // Firing the daily alarm schedules the next one exactly a day later, sent to the repeat
        // receiver.
        ScheduledAlarm next = alarms().getNextScheduledAlarm();
        assertEquals(alarm.triggerAtTime + 86400000L, next.triggerAtTime);
        assertEquals(LocalNotificationRepeatReceiver.class.getName(), broadcastOf(next).getComponent().getClassName());
    }

    @Test
    public void repeatWithoutAlarmTimeShowsNothing() {
        // The broadcast carries only the id and no alarm time, and no notification is expected for
        // that id.
        activity.sendBroadcast(new Intent(activity, LocalNotificationRepeatReceiver.class).putExtra("notification_id", 8));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(8));
    }

    @Test
    public void cancelRemovesBothKindsOfAlarmForThatIdOnly() {
        // Id 5 gets a one-off and a daily alarm, and id 6 a one-off; cancelling 5 must leave only
        // the alarm for 6.
        AppActivity.showLocalNotificationSound("one", "", 60, 5);
        AppActivity.showDailyLocalNotification("two", 9, 5);
        AppActivity.showLocalNotificationSound("three", "", 60, 6);
        AppActivity.cancelLocalNotification(5);
        List<Integer> left = alarms().getScheduledAlarms().stream()
                .map(alarm -> broadcastOf(alarm).getIntExtra("notification_id", -1)).collect(Collectors.toList());
        assertEquals(List.of(6), left);
    }
}
