/*
 * Application subclass that asks native code to release memory when the system reports trimming at
 * TRIM_MEMORY_RUNNING_LOW or any higher level. An UnsatisfiedLinkError, raised while the native
 * library isn't loaded, is ignored.
 */
package net.torbetec.toybox;

import android.app.Application;

public class ToyboxApplication extends Application {
    private native void releaseMemoryNative();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            // low memory warning
            try {
                releaseMemoryNative();
            } catch (UnsatisfiedLinkError e) {
                // nativeライブラリが未ロードの場合は何もしない
            }
        }
    }
}
