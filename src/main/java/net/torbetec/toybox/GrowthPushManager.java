/*
 * Native getters supplying an application id, credential id and development flag.
 */
package net.torbetec.toybox;

public class GrowthPushManager {
    public static native String getApplicationId();
    public static native String getCredentialId();
    public static native boolean isDevelopment();
}
