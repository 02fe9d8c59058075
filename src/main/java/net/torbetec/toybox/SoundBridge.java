/*
 * Native calls to query sound pause state, set music activity and pause.
 */
package net.torbetec.toybox;

public class SoundBridge {

    public static native boolean isSoundPaused();
    public static native void setMusicActive(boolean Value);
    public static native void onPause();

}
