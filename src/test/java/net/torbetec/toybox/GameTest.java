package net.torbetec.toybox;

import android.util.Log;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches AppActivity as Android does (create, start, resume) and reads what reached the native
 * and Growth Push stand-ins from the log.
 */
public abstract class GameTest {
    protected AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().get();
    }

    /** How often the log holds this message under this tag since the test began. */
    protected static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
    }
}
