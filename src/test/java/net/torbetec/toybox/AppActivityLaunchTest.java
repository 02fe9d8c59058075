/*
 * Checks the state that launching AppActivity leaves behind. The expected state is the game's GL
 * surface view as the first content view, two notification channels and a registered Reachability
 * receiver. It also includes version info and one native init call. Growth Push must be
 * initialized once in production with the ids set by launchWithPushIds.
 */
package net.torbetec.toybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.ViewGroup;

import net.torbetec.cocos2dx.network.HeaderUtil;
import net.torbetec.cocos2dx.network.Reachability;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityLaunchTest extends GameTest {
    @Override
    public void launch() {
        launchWithPushIds(false);
    }

    @Test
    public void launchSetsUpTheGame() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("saoal_channel_1"));
        assertNotNull(manager.getNotificationChannel("saoal_channel_2"));
        // The receiver is looked up among those registered on the application, not on the
        // activity.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof Reachability.NetworkChangeReceiver));
        assertEquals("1", HeaderUtil.getAppVersionCode());
        assertEquals(1, logged("app", "AppActivity.initCricket"));
        // Exactly one initialize line is expected, with the app's package name, the two ids from
        // the properties and the production environment.
        assertEquals(1, logged("GrowthPush", "initialize com.bandainamcoent.saoars applicationId=app-1"
                + " credentialId=credential-1 environment=production"));
    }
}
