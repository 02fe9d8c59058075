/*
 * Stand-in for the Growthbeat SDK's entry point (its SDK is not served here). What reaches it is
 * written to android.util.Log.
 */
package com.growthbeat;

import android.util.Log;

public class Growthbeat {
    private static final Growthbeat instance = new Growthbeat();

    public static Growthbeat getInstance() {
        return instance;
    }

    public void setLoggerSilent(boolean silent) {
        Log.i("Growthbeat", "setLoggerSilent(" + silent + ")");
    }
}
