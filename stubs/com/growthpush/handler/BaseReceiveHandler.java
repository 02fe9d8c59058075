/*
 * Stand-in for Growth Push's receive handler: what the service hands a push to, and the callback
 * for a push that the user opens.
 */
package com.growthpush.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class BaseReceiveHandler {
    public static class Callback {
        public void onOpen(Context context, Intent intent) {
            Log.i("GrowthPush", "opened " + intent);
        }
    }

    private final Callback callback;

    public BaseReceiveHandler(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public abstract void onReceive(Context context, Intent intent);
}
