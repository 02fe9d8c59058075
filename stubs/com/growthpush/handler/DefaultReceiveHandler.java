/*
 * Stand-in for Growth Push's default receive handler: it writes a received push to android.util.Log.
 */
package com.growthpush.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DefaultReceiveHandler extends BaseReceiveHandler {
    public DefaultReceiveHandler(Callback callback) {
        super(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GrowthPush", "received " + intent);
    }
}
