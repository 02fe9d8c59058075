/*
 * Gathers app, device, locale and user agent values as strings. The static Context stored by init
 * is used for the lookups, and nothing that needs it runs while it is null. Package info, the user
 * agent and the native library hash are computed on first use and cached; a failed lookup leaves
 * the cache null so a later call tries again. The user agent lookup tries several sources, newest
 * API first. If the lighter ones fail, it builds a real WebView on the main thread and blocks the
 * calling thread until that is done.
 */
package net.torbetec.cocos2dx.network;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class HeaderUtil {

    /**
     * Lowercase 32-character hex MD5 of libapp.so. It stays null until a digest succeeds.
     */
    private static String sLibraryHash;
    /**
     * Shared by both version getters, so whichever runs first loads it for the other.
     */
    private static PackageInfo sPackageInfo;
    private static String sUserAgent;
    /**
     * Set only by init. Every lazy lookup below is skipped while this is null.
     */
    private static Context sContext;

    /**
     * App Code取得
     * @return app version code
     */
    public static String getAppVersionCode(){

        String versionCode = "";
        // If getPackageInfo returns null, the cache stays null and the lookup runs again on the
        // next call.
        if (sPackageInfo == null && sContext != null) {
            sPackageInfo = getPackageInfo(sContext);
        }

        if (sPackageInfo != null) {
            // For example, versionCode 42 gives "42". Without package info the result is the empty
            // string.
            versionCode = Integer.toString(sPackageInfo.versionCode);
        }

        return versionCode;
    }

    /**
     * App Name取得
     * @return app version name
     */
    public static String getAppVersionName(){

        String versionName = "";
        if (sPackageInfo == null && sContext != null) {
            sPackageInfo = getPackageInfo(sContext);
        }
        if (sPackageInfo != null) {
            versionName = sPackageInfo.versionName;
        }
        return versionName;
    }

    /**
     * Country Code取得
     * @return country code
     */
    public static String getCountryCode(){
        Locale locale = Locale.getDefault();
        // Taken from the default locale's region, not its language. It is the empty string for a
        // locale that has no country.
        return locale.getCountry();
    }

    /**
     * 通貨コード取得
     * @return currency code
     */
    public static String getCurrencyCode(){
        // The currency follows the default locale's country, so a change of locale region changes
        // the result.
        Currency currency = Currency.getInstance(Locale.getDefault());
        return currency.getCurrencyCode();
    }

    /**
     * UserAgent
     * @param context Context
     * @return User Agent
     */
    private static String getDefaultUserAgentString(Context context) {
        // Each branch that fails falls through, and every path ends at
        // getUserAgentByCreatingWebview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return NewApiWrapperAPI17.getUserAgentString(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return NewApiWrapperAPI16.getUserAgentString(context);
        }

        try {
            // Older releases have no public way to get the default string, so the hidden (Context,
            // WebView) constructor is called with a null WebView.
            Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);

            // Any failure while building the settings object is swallowed, and the code falls
            // through to the WebView path. The finally block restores the accessibility flag
            // either way.
            try {
                WebSettings settings = constructor.newInstance(context, null);
                return settings.getUserAgentString();
            } catch (Exception e) {
            } finally {
                constructor.setAccessible(false);
            }
        } catch (NoSuchMethodException e) {
        }
        // Reached when the hidden constructor is absent or building the settings object failed.
        return getUserAgentByCreatingWebview();
    }

    /**
     * Device Name取得
     * @return device name
     */
    public static String getDeviceName(){
        // This is the full build fingerprint string, not a model name.
        return android.os.Build.FINGERPRINT;
    }

    /**
     * Device ID取得
     * @return device id
     */
    public static String getUUID(){

        // Reads ANDROID_ID through the context passed to init.
        return Settings.Secure.getString(sContext.getContentResolver(),Settings.Secure.ANDROID_ID);
    }

    /**
     * OS Version取得
     * @return os version
     */
    public static String getOsVersion(){
    return android.os.Build.VERSION.RELEASE;
    }

    /**
     * ライブラリハッシュ取得
     * @return library hash
     */
    @SuppressLint("DefaultLocale")
    public static String getLibraryHash() {
        if (sLibraryHash == null && sContext != null) {
            // libapp.so inside this app's native library directory.
            String libraryPath = sContext.getApplicationInfo().nativeLibraryDir + "/libapp.so";
            InputStream inputStream = null;
            try {
                MessageDigest digester = MessageDigest.getInstance("MD5");
                FileInputStream fileInputStream = new FileInputStream(libraryPath);
                // DigestInputStream feeds every byte read into the digester, so draining the
                // stream is what computes the hash.
                inputStream = new DigestInputStream(fileInputStream, digester);
                // Read the whole file so the digest covers its contents
                byte[] buffer = new byte[8192];
                while (inputStream.read(buffer) != -1) {
                }
                // Signum 1 reads the 16 digest bytes as a positive number, and %032x pads it with
                // zeros. A digest starting 0x0a yields "0a…", not "a…".
                sLibraryHash = String.format("%1$032x", new BigInteger(1, digester.digest()));
            } catch (Exception e) {
                // A missing file or unavailable algorithm is only printed, and null is returned.
                e.printStackTrace();
            } finally {
                // Closing the digest stream also closes the wrapped FileInputStream.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return sLibraryHash;
    }

    /**
     * packageInfo取得
     * @param context Context
     * @return packageInfo
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 request only the basic package fields. An unknown package name yields null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * User Agent取得
     * @return user agent
     */
    public static String getUserAgent() {
        // A null result is not cached as a value, so the lookup repeats on the next call.
        if (sUserAgent == null && sContext != null) {
            sUserAgent = getDefaultUserAgentString(sContext);
        }
        // Callers never get null. They get "" when there is no context or every source failed.
        if (sUserAgent == null) {
            return "";
        }
        return sUserAgent;
    }

    /**
     * API 17 offers a static default user agent that needs no WebView instance.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static class NewApiWrapperAPI17 {
        private static String getUserAgentString(Context context) {
            return WebSettings.getDefaultUserAgent(context);
        }
    }

    /**
     * On API 16 the default string comes from the classic settings class, built by reflection with
     * a null classic WebView. If that fails, the code creates a real WebView.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static class NewApiWrapperAPI16 {
        private static String getUserAgentString(Context context) {
            try {
                Class<?> settingsClassicClass = Class.forName("android.webkit.WebSettingsClassic");
                Class<?> webviewClassicClass = Class.forName("android.webkit.WebViewClassic");
                java.lang.reflect.Constructor<?> constructor = settingsClassicClass.getDeclaredConstructor(Context.class,
                        webviewClassicClass);
                constructor.setAccessible(true);

                try {
                    WebSettings settings = (WebSettings) constructor.newInstance(context, null);
                    return settings.getUserAgentString();
                } catch (Exception e) {
                } finally {
                    constructor.setAccessible(false);
                }
            } catch (ClassNotFoundException | NoSuchMethodException e) {
            }
            return getUserAgentByCreatingWebview();
        }
    }

    /**
     * Lets the runnable posted to the main thread hand its string back to the waiting caller.
     */
    interface RunnableWithResult extends Runnable {
        String getResult();
    }

    private static String getUserAgentByCreatingWebview() {
        // A WebView must be built on the main thread. On that thread it is built directly;
        // otherwise the work is posted there.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return new WebView(sContext).getSettings().getUserAgentString();
        } else {
            // A count of 1 is released once the runnable has stored its result.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            RunnableWithResult runnable = new RunnableWithResult() {
                private String result;

                @Override
                public void run() {
                    // countDown comes after the assignment, so the awaiting thread sees the stored
                    // string.
                    result = new WebView(sContext).getSettings().getUserAgentString();
                    countDownLatch.countDown();
                }

                @Override
                public String getResult() {
                    return result;
                }
            };
            new Handler(Looper.getMainLooper()).post(runnable);
            try {
                // If interrupted, the caller returns whatever result holds, possibly null, which
                // getUserAgent turns into "".
                countDownLatch.await();
            } catch (InterruptedException e) {
            }
            return runnable.getResult();
        }
    }

    /**
     * Must run before any context-dependent getter does useful work.
     */
    public static void init(Context context) {
        sContext = context;
    }

}
