/*
 * Stand-in for the Growth Push SDK (the push service; its SDK is not served here). There is no
 * server: what would go to it (initialize, registration, tags, events) is written to
 * android.util.Log. It keeps the receive handler that it is given, so that a push can be handed to
 * it as the service would.
 */
package com.growthpush;

import android.content.Context;
import android.util.Log;

import com.growthpush.handler.BaseReceiveHandler;
import com.growthpush.model.Environment;

public class GrowthPush {
    private static final String TAG = "GrowthPush";
    private static final GrowthPush instance = new GrowthPush();

    private BaseReceiveHandler receiveHandler;

    public static GrowthPush getInstance() {
        return instance;
    }

    public void initialize(Context context, String applicationId, String credentialId, Environment environment,
            boolean adInfoEnabled, String channelId) {
        Log.i(TAG, "initialize " + context.getPackageName() + " applicationId=" + applicationId
                + " credentialId=" + credentialId + " environment=" + environment);
    }

    public void requestRegistrationId() {
        Log.i(TAG, "requestRegistrationId");
    }

    public void setTag(String name, String value) {
        Log.i(TAG, "setTag " + name + "=" + value);
    }

    public void trackEvent(String name) {
        Log.i(TAG, "trackEvent " + name);
    }

    public void setReceiveHandler(BaseReceiveHandler receiveHandler) {
        this.receiveHandler = receiveHandler;
    }

    public BaseReceiveHandler getReceiveHandler() {
        return receiveHandler;
    }
}
