/*
 * Hosts the cocos2d-x game activity and offers static helpers, callable without an instance, for
 * the clipboard, device and storage info, URLs, sharing, vibration, push tags and local
 * notifications. onCreate stores the running instance in a static field that nearly every helper
 * dereferences, so those helpers must not run before onCreate. The focus, pause and resume
 * callbacks share two flags that decide whether audio from other apps is reported to SoundBridge.
 * Local notifications are exact alarms whose PendingIntents are keyed by notification id and
 * receiver class, so scheduling and cancelling with the same id reach the same alarm.
 */
package net.torbetec.toybox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.growthbeat.Growthbeat;
import com.growthpush.GrowthPush;
import com.growthpush.handler.BaseReceiveHandler;
import com.growthpush.handler.DefaultReceiveHandler;
import com.platinmods.PMLauncher;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import net.talveren.gamelib.payment.shop.Shop;
import net.talveren.gamelib.socialkit.SocialKit;
import net.torbetec.cocos2dx.network.HeaderUtil;
import net.torbetec.cocos2dx.network.Reachability;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity
{
    private static final String TAG = AppActivity.class.getSimpleName();

    /**
     * Assigned in onCreate and never cleared. Helpers that read it throw a NullPointerException if
     * called before then, except openUrl, which returns without doing anything.
     */
    private static AppActivity sActivity = null;

    /**
     * True once checkMusicActive has run since the last focus loss or pause. It turns the repeated
     * calls from onCreate, onResume and focus gain into a single check.
     */
    private boolean checkedMusicActive = false;
    /**
     * Set in onPause and cleared by a successful checkMusicActive, so music found playing right
     * after a resume can be treated as the game's own.
     */
    private boolean isNativePause = false;

    private String mUserAgent = null;

    /**
     * Posts the write to the main looper so it can be called from any thread. Below Honeycomb it
     * uses the legacy text clipboard; otherwise it sets an unlabeled plain-text ClipData. Failures
     * are printed and dropped.
     */
    public static void copyToClipboard(final String text)
    {
        final Handler handler = new Handler(sActivity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager)sActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(text);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)sActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(null, text);
                        clipboard.setPrimaryClip(clip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. It returns the first item's text only when the primary clip is
     * described as plain text, and an empty string otherwise. Any exception, such as a null item
     * text, also yields an empty string.
     */
    public static String pasteFromClipboard() {
        try {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)sActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String ret = "";
            if(clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            	ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            	ret = item.getText().toString();
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the ApplicationInfo flags of this package, or 0 if the package lookup fails.
     */
    public static int getApplicationFlags() {
        PackageManager pm = sActivity.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(sActivity.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        return appInfo.flags;
    }

    /**
     * Returns the directory holding this package's native libraries, or an empty string if the
     * lookup fails.
     */
    public static String getNativeLibraryDir() {
        PackageManager pm = sActivity.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(sActivity.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return appInfo.nativeLibraryDir;
    }
    
    /**
     * Computes free bytes on the volume holding the files directory as block size times available
     * blocks. The older branch casts to long before multiplying, so 4096 × 1,000,000 blocks gives
     * 4,096,000,000 instead of overflowing int.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableLocalStorageSize() {
        StatFs stat = new StatFs(sActivity.getFilesDir().getAbsolutePath());
        long availableSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableSize = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();        
        } else {
            availableSize = (long)stat.getBlockSize() * stat.getAvailableBlocks();        
        }
        return availableSize;
    }
    
    /**
     * Returns total device RAM in bytes, as reported by ActivityManager.MemoryInfo.
     */
    public static long getTotalMemorySize() {
        ActivityManager activityManager = (ActivityManager)sActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mem);
        return mem.totalMem;
    }

    public static String getExternalStorageDirectoryPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Starts an ACTION_VIEW intent on the UI thread, so the system picks whichever app handles the
     * URL.
     */
    public static void openUrl(final String url) {
        Activity activity = AppActivity.sActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                AppActivity.sActivity.startActivity(intent);
            }
        });
    }

    /**
     * Appends the UTF-8 URL-encoded url to scheme, for example "a b" becomes "a+b", then parses
     * the result with URI_INTENT_SCHEME. This means scheme must already carry the prefix that
     * format expects. Parse and launch errors are printed and ignored.
     */
    public static void openUrlScheme(final String scheme, final String url) {
        try {
            final String uri = scheme + URLEncoder.encode(url, "UTF-8");
            final Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            AppActivity.sActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrates once for 300 ms.
     */
    public static void requestShortVibrate() {
        Vibrator vibrator = (Vibrator)sActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
    }
    
    /**
     * Shows a chooser titled "Share" for a plain-text ACTION_SEND with an empty subject and the
     * message as body. It runs on the UI thread.
     */
    public static void sendIntent(final String message) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                intent.setType("text/plain");
                AppActivity.sActivity.startActivity(Intent.createChooser(intent, "Share"));
            }
        });
    }

    public static void leaveBreadcrumbs(final String message, HashMap map){
    }

    /**
     * Uses the GrowthPush singleton, which onCreate initializes only when both ids are non-empty.
     */
    public static void setPushNotificationTag(String key, String value) {
        GrowthPush.getInstance().setTag(key, value);
    }

    /**
     * Scales a length from a 1138-unit-wide layout to display pixels. On a 1080-pixel-wide
     * display, 569 becomes 569 × 1080 / 1138 = 540.
     */
    private int fromGLSize(int glSize) {
        return (int)((glSize * ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth()) / 1138.0);
    }

    /**
     * Returns half the height left over when an area with a 1136:640 aspect ratio fills the
     * display width. On 1080×2400, 1080 × 640 / 1136 = 608 with integer division, so the result is
     * (2400 − 608) / 2 = 896.
     */
    private int getLetterBoxHeight() {
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        return (height - width * 640  / 1136) / 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // パッチモジュールの初期化
        PMLauncher.init(this);

        // Assigned before super.onCreate, so the static helpers already have an instance while the
        // base class sets itself up.
        sActivity = this;

        super.onCreate(savedInstanceState);

        // First music check. Focus loss or onPause re-arms it later.
        checkMusicActive();

        // Set up the activity to handle volume keys
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // ステータスバーを隠してゲーム画面を広く使う
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Native method, so its library must already be linked at this point or
        // UnsatisfiedLinkError is thrown.
        initCricket();

        // Reads the user agent once from a throwaway WebView and keeps it for the activity's
        // lifetime.
        mUserAgent = new WebView(this).getSettings().getUserAgentString();

        //到達性ロガー初期化
        Reachability.init(this);
        //通信ヘッダー初期化
        HeaderUtil.init(this);
        //ローカル通知チャンネルの初期化
        initializeLocalNotification();

        SocialKit.initialize(this);
        SocialKit.addPlatform(3);

        // Push setup runs only when both ids are non-empty. isDevelopment selects the environment
        // and, below, whether SDK logging stays on.
        final String applicationId = GrowthPushManager.getApplicationId();
        final String credentialId = GrowthPushManager.getCredentialId();
        final boolean isDevelopment = GrowthPushManager.isDevelopment();

        if (!applicationId.isEmpty() && !credentialId.isEmpty()) {
            com.growthpush.model.Environment environment = isDevelopment ?
                    com.growthpush.model.Environment.development :
                    com.growthpush.model.Environment.production;

            GrowthPush.getInstance().initialize(getApplicationContext(), applicationId, credentialId, environment, false, null);
            GrowthPush.getInstance().requestRegistrationId();

            // 本番環境では SDK の log を非表示
            Growthbeat.getInstance().setLoggerSilent(!isDevelopment);

            // 通知からの起動とフォアグラウンドでの受信をイベントとして記録
            BaseReceiveHandler.Callback callback = new BaseReceiveHandler.Callback() {
                @Override
                public void onOpen(Context context, Intent intent) {
                    super.onOpen(context, intent);
                    GrowthPush.getInstance().trackEvent("LAUNCH_FROM_PUSH_NOTIFICATION");
                }
            };
            // onReceive only records the event and does not call the default handler's onReceive.
            GrowthPush.getInstance().setReceiveHandler(new DefaultReceiveHandler(callback) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    GrowthPush.getInstance().trackEvent("RECEIVED_PUSH_NOTIFICATION_ON_FOREGROUND");
                }
            });
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGBA 各8bit, depth 24bit, stencil 8bit
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 24, 8);
      
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch intent rather
        // than the first one.
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus pauses game sound and re-arms the music check. Regaining focus runs the
        // check again.
        if (!hasFocus) {
            this.checkedMusicActive = false;
            SoundBridge.onPause();
        }
        else {
            checkMusicActive();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reports to SoundBridge whether other audio is playing, at most once per focus or pause
     * cycle. When music is active but SoundBridge is not paused and the activity is returning from
     * onPause, the music is taken as the game's own and reported inactive. An exception skips the
     * report and leaves isNativePause set, but the check is still marked done.
     */
    public void checkMusicActive()
    {
        if (this.checkedMusicActive) {
            return;
        }
        try{
            AudioManager aMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            boolean isNativeDSPause = SoundBridge.isSoundPaused();
            boolean isMusic = aMgr.isMusicActive();
            // onPause からの復帰直後は他アプリの再生中として扱わない
            if(isMusic && !isNativeDSPause && isNativePause){
                isMusic = false;
            }
            SoundBridge.setMusicActive(isMusic);
            isNativePause = false;
        }
        catch(Exception e){
        }

        this.checkedMusicActive = true;
    }

    @Override
    protected void onResume() {
        // The check runs before super.onResume, while the isNativePause flag from onPause is still
        // true.
        checkMusicActive();
        super.onResume();
        Reachability.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Reachability.onPause();
        // Re-arms the check and marks that the next check follows a pause.
        this.checkedMusicActive = false;
        isNativePause = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult runs only when Shop.handleActivityResult returns true. SocialKit
        // receives every result afterwards regardless.
        boolean isCallBase = true;

        if (!Shop.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            isCallBase = false;
        }

        if (isCallBase) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        SocialKit.onActivityResult(requestCode,resultCode,data);
    }

    private native void initCricket();

    private native void setUpBreakpad(String path);

    // ローカル通知の初期化
    private void initializeLocalNotification() {
        // Channels exist only on API 26 and later. Both use default importance; the second has its
        // sound cleared, so it is silent. Re-creating an existing channel id does not add a
        // duplicate.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel soundChannel = new NotificationChannel("saoal_channel_1", "Notification_1", importance);

            NotificationChannel silentChannel = new NotificationChannel("saoal_channel_2", "Notification_2", importance);
            silentChannel.setSound(null, null);

            manager.createNotificationChannel(soundChannel);
            manager.createNotificationChannel(silentChannel);
        }
    }

    /**
     * Rebuilds the PendingIntent for each receiver class with notificationId as request code.
     * Intent matching ignores extras, so the null and zero values still find the scheduled alarm.
     * Each alarm is removed from AlarmManager, then the PendingIntent itself is cancelled.
     */
    public static void cancelLocalNotification(int notificationId) {
        Class<?> receiver = LocalNotificationReceiver.class;

        PendingIntent pendingIntent = getPendingIntent(null, null, 0L, 0L, notificationId, receiver);
        AlarmManager am = (AlarmManager)sActivity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);

        pendingIntent.cancel();

        receiver = LocalNotificationRepeatReceiver.class;

        PendingIntent repeatPendingIntent = getPendingIntent(null, null, 0L, 0L, notificationId, receiver);
        AlarmManager repeatAM = (AlarmManager)sActivity.getSystemService(Context.ALARM_SERVICE);
        repeatAM.cancel(repeatPendingIntent);

        repeatPendingIntent.cancel();
    }

    /**
     * Uses notificationId as request code, so there is one broadcast per id and receiver.
     * FLAG_UPDATE_CURRENT overwrites the extras of an existing one.
     */
    private static PendingIntent getPendingIntent(String message, String soundName, long alarmTime, long interval, int notificationId, Class<?> receiver) {
        Context context = sActivity.getApplicationContext();
        Intent intent = new Intent(context, receiver);

        intent.putExtra("notification_id", notificationId);
        intent.putExtra("message", message);
        intent.putExtra("soundName", soundName);
        intent.putExtra("alarmTime", alarmTime);
        intent.putExtra("interval", interval);

        // API 31 以降では FLAG_IMMUTABLE を付与する
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getBroadcast(sActivity, notificationId, intent, flags);
    }

    /**
     * Targets today at the given time, or that weekday of the current week when dayOfWeek > 0
     * (Calendar values, 1 = Sunday). If the target minus alarmBeforeTime minutes has already
     * passed, it moves forward 1 day, or 7 for weekly. For example, at 20:00 with hourOfDay 19,
     * the alarm fires at 19:00 tomorrow. The repeat interval only travels in the extras; the alarm
     * itself is set once.
     */
    private static void showCalendarLocalNotification(String message, String soundName, int dayOfWeek, int hourOfDay, int minute, int second, int alarmBeforeTime, int notificationId) {
        long alarmBeforeTimeMillis = (alarmBeforeTime * 60) * 1000;

        final Class<?> receiver = LocalNotificationRepeatReceiver.class;

        Calendar calendar = Calendar.getInstance();
        int propagationDays = 1;
        if (dayOfWeek > 0) {
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            propagationDays = 7;
        } else {
            propagationDays = 1;
        }
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        Calendar currentCalendar =  Calendar.getInstance();

        if (calendar.getTimeInMillis() - alarmBeforeTimeMillis < currentCalendar.getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, propagationDays);
        }

        // 指定したアラーム時間にペンディングインテントで処理を予約
        PendingIntent pendingIntent = getPendingIntent(message, soundName, calendar.getTimeInMillis(), propagationDays * AlarmManager.INTERVAL_DAY, notificationId, receiver);
        AlarmManager alarmManager = (AlarmManager)sActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Fires at hourOfDay:00:00 with no sound name and no lead time, repeating daily through the
     * repeat receiver.
     */
    public static void showDailyLocalNotification(String message, int hourOfDay, int notificationId) {
        showCalendarLocalNotification(message, "", 0, hourOfDay, 0, 0, 0, notificationId);
    }

    /**
     * Fires once, delayTime seconds from now, through LocalNotificationReceiver with interval 0.
     * soundName must be non-null because equals is called on it.
     */
    public static void showLocalNotificationSound(String message, String soundName, int delayTime, int notificationId) {
        final Class<?> receiver = LocalNotificationReceiver.class;

        Calendar calendar =  Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delayTime);

        String name = "";
        if (!soundName.equals("")) {
            name = soundName;
        }
        PendingIntent pendingIntent = getPendingIntent(message, name, calendar.getTimeInMillis(), 0L, notificationId, receiver);

        AlarmManager alarmManager = (AlarmManager)sActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    private void showMessage(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

}
