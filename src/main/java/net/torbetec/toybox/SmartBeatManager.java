/*
 * Native getters supplying an API key and a user id.
 */
package net.torbetec.toybox;

public class SmartBeatManager {
    public static native String getApiKey();
    public static native String getUserId();
}
