/*
 * Checks the values that HeaderUtil hands out against what Android and the JVM report for the
 * running test. The app version, device fingerprint, Android id, OS release and user agent are
 * covered. So are the country and currency of the default locale, and the hash of the app's native
 * library file.
 */
package net.torbetec.cocos2dx.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;
import android.webkit.WebSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import net.torbetec.toybox.GameTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class HeaderUtilTest extends GameTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appAndDeviceValues() {
        // The build fingerprint, release and secure Android id are set first, so each expected
        // value below is known.
        ShadowBuild.setFingerprint("toybox/device:15/test");
        ShadowBuild.setVersionRelease("15");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        assertEquals("1", HeaderUtil.getAppVersionCode());
        assertEquals("1.0", HeaderUtil.getAppVersionName());
        assertEquals("toybox/device:15/test", HeaderUtil.getDeviceName());
        assertEquals("a1b2c3d4", HeaderUtil.getUUID());
        assertEquals("15", HeaderUtil.getOsVersion());
        assertEquals(WebSettings.getDefaultUserAgent(activity), HeaderUtil.getUserAgent());
    }

    @Test
    public void countryAndCurrencyFollowTheDefaultLocale() {
        // The default locale is kept and put back in finally, because Locale.setDefault changes
        // the whole JVM and later tests would otherwise run under Japan.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertEquals("JP", HeaderUtil.getCountryCode());
            assertEquals("JPY", HeaderUtil.getCurrencyCode());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void libraryHashIsTheMd5OfTheNativeLibraryOnceItIsThere() throws Exception {
        // Android gives the app a folder for its native libraries; this one starts empty.
        activity.getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        // While the folder holds no libapp.so there is nothing to hash, and null is expected.
        assertNull(HeaderUtil.getLibraryHash());
        File library = new File(folder.getRoot(), "libapp.so");
        Files.write(library.toPath(), "a".getBytes("UTF-8"));
        // The expected value is the MD5 hex digest of the one byte "a" written above.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", HeaderUtil.getLibraryHash());
    }
}
