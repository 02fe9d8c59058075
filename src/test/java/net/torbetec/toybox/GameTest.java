package net.torbetec.toybox;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches AppActivity as Android does (create, start, resume) and reads what reached the native
 * and Growth Push stand-ins from the log.
 */
public abstract class GameTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void launch() {
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        activity = controller.get();
    }

    /** Launches with the Growth Push ids that the native side reads from these properties. */
    protected void launchWithPushIds(boolean development) {
        System.setProperty("growthpush.application_id", "app-1");
        System.setProperty("growthpush.credential_id", "credential-1");
        System.setProperty("growthpush.development", Boolean.toString(development));
        try {
            start();
        } finally {
            System.clearProperty("growthpush.application_id");
            System.clearProperty("growthpush.credential_id");
            System.clearProperty("growthpush.development");
        }
    }

    /** How often the log holds this message under this tag since the test began. */
    protected static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
    }
}
