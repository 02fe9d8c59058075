/*
 * Maps the active network to one of three int codes and forwards connectivity broadcasts to native
 * onStatusChanged. init moves the runtime receiver registration to a new context. startNotifier
 * and stopNotifier decide whether received broadcasts are forwarded. onPause and onResume disable
 * or enable the receiver component through PackageManager.
 */
package net.torbetec.cocos2dx.network;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Reachability {
    /**
     * These codes go to native code. WIFI also stands for ethernet, Bluetooth and WiMAX.
     */
    public static final int OFFLINE = 0;
    public static final int CELLULAR = 1;
    public static final int WIFI = 2;


    private static final String TAG = "Reachability";

    private static Context sContext;
    /**
     * Written under the sReceiver lock in start and stop, but read without it in onReceive.
     */
    private static boolean sNotifierRunning;
    /**
     * A single shared instance, so registering, unregistering and the start/stop lock all act on
     * the same object.
     */
    private static NetworkChangeReceiver sReceiver = new NetworkChangeReceiver();
    private static IntentFilter sIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * Prevents a second registration and an unregister call when nothing is registered.
     */
    private static boolean sReceiverRegistered;

    public static class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the notifier is stopped, broadcasts are dropped.
            if (Reachability.isNotifierRunning() == false) {
                return;
            }
            int status = Reachability.getStatus(context);
            // Boot-completed intents are not forwarded, even though the status is computed.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) == false) {
                Reachability.onStatusChanged(status);
            }
        }
    }

    public static int getStatus() {
        // Before init, the status is always OFFLINE.
        if (sContext == null) {
            return OFFLINE;
        }
        return Reachability.getStatus(sContext);
    }

    public static int getStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // For example, TYPE_ETHERNET gives WIFI (2). Any type not listed here, or no active
            // network, falls through to OFFLINE.
            switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return CELLULAR;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_BLUETOOTH:
            case ConnectivityManager.TYPE_WIMAX:
                return WIFI;
            }
        }
        return OFFLINE;
    }

    public static void init(Context context) {
        // Unregisters from the previous context before replacing it, so that context does not keep
        // the receiver.
        unregisterReceiver();
        sContext = context;
        registerReceiver();
    }

    public static boolean isNotifierRunning() {
        return sNotifierRunning;
    }

    public static void onPause() {
        setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * Implemented in native code. It receives 0, 1 or 2.
     */
    public static native void onStatusChanged(int status);

    public static void onResume() {
        setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private static void registerReceiver() {
        if (sReceiverRegistered) {
            return;
        }
        if (sContext != null) {
            sContext.registerReceiver(sReceiver, sIntentFilter);
            sReceiverRegistered = true;
        }
    }

    private static void setReceiverState(int status) {
        if (sContext == null) {
            return;
        }
        ComponentName receiver = new ComponentName(sContext, NetworkChangeReceiver.class);
        PackageManager pm = sContext.getPackageManager();
        // DONT_KILL_APP keeps the process running while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                status,
                PackageManager.DONT_KILL_APP);
    }


    public static boolean startNotifier() {
        // Reports false, and stays off, when init has not supplied a context.
        synchronized (sReceiver) {
            if (sContext == null) {
                sNotifierRunning = false;
            } else {
                sNotifierRunning = true;
            }
        }
        return sNotifierRunning;
    }

    public static void stopNotifier() {
        synchronized (sReceiver) {
            sNotifierRunning = false;
        }
    }

    private static void unregisterReceiver() {
        if (sReceiverRegistered == false) {
            return;
        }
        if (sContext != null) {
            try {
                sContext.unregisterReceiver(sReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared even if unregistering threw.
            sReceiverRegistered = false;
        }
    }
}
