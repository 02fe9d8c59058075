/*
 * Calls AppActivity's static bridge methods as the native side would, then checks the result
 * through Robolectric's shadows of the Android services. It covers the clipboard, device and
 * storage facts, outgoing intents and vibration. It also covers the sound callbacks for focus and
 * pause, and the application's trim-memory handling.
 */
package net.torbetec.toybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** The calls that the game's native side makes into AppActivity, and the sound and memory callbacks. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest extends GameTest {
    @Test
    public void clipboardCopiesOnTheMainThreadAndPastes() {
        // The copy is posted to the main thread, so the looper must be drained before the paste
        // can see it.
        AppActivity.copyToClipboard("friend code 1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("friend code 1234", AppActivity.pasteFromClipboard());

        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newIntent("intent", new Intent()));
        // A clip that holds only an intent has no text, and the paste gives "" rather than null.
        assertEquals("", AppActivity.pasteFromClipboard());
    }

    @Test
    public void deviceAndAppFactsAreWhatAndroidReports() {
        // Android gives the app a folder for its native libraries; Robolectric leaves it unset.
        activity.getApplicationInfo().nativeLibraryDir = "/data/app/toybox/lib";
        // The three counts are total, free and available blocks; Robolectric's block size is 4096,
        // so 25 available blocks give 102400 bytes.
        ShadowStatFs.registerStats(activity.getFilesDir(), 100, 50, 25);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 << 30 is 3 GiB, that is 3221225472 bytes.
        memory.totalMem = 3L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        assertEquals(activity.getApplicationInfo().flags, AppActivity.getApplicationFlags());
        assertEquals("/data/app/toybox/lib", AppActivity.getNativeLibraryDir());
        assertEquals(25L * 4096, AppActivity.getAvailableLocalStorageSize());
        assertEquals(3L << 30, AppActivity.getTotalMemorySize());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), AppActivity.getExternalStorageDirectoryPath());
    }

    @Test
    public void leavingTheGameStartsTheIntents() {
        AppActivity.openUrl("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());

        AppActivity.openUrlScheme("toybox://open?url=", "https://example.com/a b");
        // The URL is form-encoded before it is appended to the prefix: ":" becomes %3A, each "/"
        // becomes %2F and the space becomes "+".
        assertEquals(Uri.parse("toybox://open?url=https%3A%2F%2Fexample.com%2Fa+b"), shadowOf(activity).getNextStartedActivity().getData());

        AppActivity.sendIntent("I scored 100");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent rides inside the chooser under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I scored 100", share.getStringExtra(Intent.EXTRA_TEXT));

        AppActivity.requestShortVibrate();
        // A short vibration is expected to last 300 ms.
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void unhandledUrlSchemeLetsTheGameGoOn() {
        // With this on, Robolectric fails any intent that no activity resolves, as a device would.
        // The test passes only if openUrlScheme lets that failure pass and starts nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        AppActivity.openUrlScheme("nothing-handles-this://", "x");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void focusLossPausesSoundAndRegainReportsOtherMusic() {
        // Music from elsewhere is marked as playing, so regaining focus has something to report.
        shadowOf(activity.getSystemService(AudioManager.class)).setIsMusicActive(true);
        activity.onWindowFocusChanged(false);
        assertEquals(1, logged("app", "SoundBridge.onPause"));
        activity.onWindowFocusChanged(true);
        assertEquals(1, logged("app", "SoundBridge.setMusicActive(true)"));
    }

    @Test
    public void rightAfterOnPauseOtherMusicIsNotReportedWhileGameSoundPlays() {
        shadowOf(activity.getSystemService(AudioManager.class)).setIsMusicActive(true);
        // After onPause, regaining focus is expected to report other music as inactive twice and
        // never as active, although the audio manager says music plays.
        controller.pause();
        activity.onWindowFocusChanged(true);
        assertEquals(0, logged("app", "SoundBridge.setMusicActive(true)"));
        assertEquals(2, logged("app", "SoundBridge.setMusicActive(false)"));
    }

    @Test
    public void onlyRunningLowMemoryOrWorseReleasesNativeMemory() {
        ToyboxApplication application = (ToyboxApplication) activity.getApplication();
        // RUNNING_MODERATE must not release native memory; RUNNING_LOW is the first level tested
        // that does.
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        assertEquals(0, logged("app", "ToyboxApplication.releaseMemoryNative"));
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(1, logged("app", "ToyboxApplication.releaseMemoryNative"));
    }
}
