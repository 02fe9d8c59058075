/*
 * Native hooks that pass pause and resume events to native code.
 */
package net.torbetec.toybox;

/**
 * AssetPackヘルパークラス・C++↔Java層
 */
public class AssetPackHelper {

    public static native void onPause();

    public static native void onResume();
}
