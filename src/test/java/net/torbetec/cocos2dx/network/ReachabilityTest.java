/*
 * Tests Reachability's status mapping and its change notifier. Network types are set on
 * Robolectric's ConnectivityManager and the status read back from Reachability. A broadcast is
 * sent, the main looper is drained, and the log shows how many change reports reached the native
 * side. Pausing and resuming the activity must turn the receiver component off and on.
 */
package net.torbetec.cocos2dx.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.lang.reflect.Field;

import net.torbetec.toybox.GameTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReachabilityTest extends GameTest {
    /**
     * Makes a connected network of the given type the active one, which is what getStatus reads.
     */
    private void connect(int type) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    /** Broadcasts the action and tells how many changes have reached the native side so far. */
    private long reportedAfter(String action) {
        activity.sendBroadcast(new Intent(action));
        // Broadcast receivers run on the main looper, so it is drained before the log is counted.
        shadowOf(Looper.getMainLooper()).idle();
        return logged("app", "Reachability.onStatusChanged(2)");
    }

    @Test
    public void statusFollowsTheActiveNetworkType() {
        // Each row pairs a network type with the status expected for it; only TYPE_MOBILE maps to
        // CELLULAR, and every other type listed maps to WIFI.
        int[][] expected = {
            { ConnectivityManager.TYPE_MOBILE, Reachability.CELLULAR },
            { ConnectivityManager.TYPE_WIFI, Reachability.WIFI },
            { ConnectivityManager.TYPE_ETHERNET, Reachability.WIFI },
            { ConnectivityManager.TYPE_BLUETOOTH, Reachability.WIFI },
            { ConnectivityManager.TYPE_WIMAX, Reachability.WIFI },
        };
        for (int[] pair : expected) {
            connect(pair[0]);
            assertEquals(pair[1], Reachability.getStatus());
        }
        // With no active network, the status is OFFLINE.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(Reachability.OFFLINE, Reachability.getStatus());
    }

    @Test
    public void notifierStartsOnlyAfterInit() throws Exception {
        // The static context is cleared through reflection so startNotifier is tried as if init
        // had never run; init then gives it the activity again.
        Field context = Reachability.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, null);
        assertFalse(Reachability.startNotifier());
        Reachability.init(activity);
        assertTrue(Reachability.startNotifier());
        Reachability.stopNotifier();
    }

    @Test
    public void onlyConnectivityChangesWhileTheNotifierRunsReachNative() {
        connect(ConnectivityManager.TYPE_WIFI);
        // Stopped first, so the broadcast right after must add no report.
        Reachability.stopNotifier();
        assertEquals(0, reportedAfter(ConnectivityManager.CONNECTIVITY_ACTION));
        Reachability.startNotifier();
        try {
            long reported = reportedAfter(ConnectivityManager.CONNECTIVITY_ACTION);
            assertTrue(reported > 0);
            // reportedAfter returns a running count, so an equal count means the boot broadcast
            // added no report.
            assertEquals(reported, reportedAfter(Intent.ACTION_BOOT_COMPLETED));
        } finally {
            Reachability.stopNotifier();
        }
    }

    @Test
    public void pauseAndResumeDisableAndEnableTheReceiver() {
        PackageManager packageManager = activity.getPackageManager();
        ComponentName receiver = new ComponentName(activity, Reachability.NetworkChangeReceiver.class);
        // Robolectric's package manager keeps the enabled state of each component, so it can be
        // read back after each lifecycle step.
        controller.pause();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(receiver));
        controller.resume();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(receiver));
    }
}
