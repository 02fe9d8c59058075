/*
 * Checks AppActivity's calls into the Growth Push SDK: setting a tag, the development environment
 * on launch, and the events tracked when a push arrives or is opened. Each call shows up as a log
 * line under the Growth Push tags, and each test counts those lines.
 */
package net.torbetec.toybox;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.growthpush.GrowthPush;
import com.growthpush.handler.BaseReceiveHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends GameTest {
    @Test
    public void tagReachesGrowthPush() {
        AppActivity.setPushNotificationTag("level", "12");
        // The tag reaches Growth Push as "name=value".
        assertEquals(1, logged("GrowthPush", "setTag level=12"));
    }

    @Test
    public void developmentBuildUsesTheDevelopmentEnvironmentWithLogs() {
        // A second launch, now with the ids and development set, replaces the activity that the
        // @Before step built. Only this launch's initialize line matches the message counted
        // below.
        launchWithPushIds(true);
        assertEquals(1, logged("GrowthPush", "initialize com.bandainamcoent.saoars applicationId=app-1"
                + " credentialId=credential-1 environment=development"));
        // A development launch also turns Growthbeat's logger on, that is, silent is false.
        assertEquals(1, logged("Growthbeat", "setLoggerSilent(false)"));
    }

    @Test
    public void receivedAndOpenedPushesAreRecorded() {
        launchWithPushIds(false);
        // GrowthPush keeps the handler it was given, so a push can be handed to it as the service
        // would hand it.
        BaseReceiveHandler handler = GrowthPush.getInstance().getReceiveHandler();
        handler.onReceive(activity, new Intent());
        assertEquals(1, logged("GrowthPush", "trackEvent RECEIVED_PUSH_NOTIFICATION_ON_FOREGROUND"));
        handler.getCallback().onOpen(activity, new Intent());
        // Opening the push through the handler's callback is tracked as a launch from a push
        // notification.
        assertEquals(1, logged("GrowthPush", "trackEvent LAUNCH_FROM_PUSH_NOTIFICATION"));
    }
}
