/*
 * Holds a static registry of social providers keyed by platform number, built by addPlatform from
 * the application context stored by initialize, so initialize should run first. Login and logout
 * look up one provider by platform, while activity results go to every registered provider.
 */
package net.talveren.gamelib.socialkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import net.talveren.gamelib.socialkit.provider.SocialProvider;

/**
 * Entry point for social platform logins. Keeps one provider per registered
 * platform and forwards login, logout and activity results to them.
 */
public class SocialKit {
    private static final String TAG = "SocialKit";
    private static final String VERSION = "1.1.5";
    private static final boolean DEBUG = false;
    
    private static Context mContext;
    private static SparseArray<SocialProvider> mProviders = new SparseArray<SocialProvider>();

    /**
     * A second call for an already registered platform returns early and keeps the first provider;
     * a null result from create registers nothing.
     */
    public static void addPlatform(int platform) {
        if(mProviders.get(platform) != null) {
            return;
        }
        
        SocialProvider provider = SocialProvider.create(mContext, platform);
        if(provider != null) {
            mProviders.put(platform, provider);
        }
    }
    
    public static String getVersion() {
        return VERSION;
    }
    
    public static void initialize(Context context) {
        mContext = context.getApplicationContext();
    }
    
    /**
     * An unregistered platform type is ignored silently, so the listener is not called here.
     */
    public static void login(Activity activity, int socialType, SocialListener<SocialUserAccount> listener) {
        SocialProvider provider = mProviders.get(socialType);
        if(provider != null) {
            provider.login(activity, listener);
        }
    }
    
    public static void logout(int socialType) {
        SocialProvider provider = mProviders.get(socialType);
        if(provider != null) {
            provider.logout();
        }
    }
    
    /**
     * Each provider is called in turn; an exception from one is printed and the loop continues, so
     * later providers still receive the result.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(int i =0; i < mProviders.size(); i++) {
            SocialProvider provider = mProviders.valueAt(i);
            try {
                provider.onActivityResult(requestCode, resultCode, data);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void setConfig(String name, String value) {
        SocialProvider.setConfig(name, value);
    }
}
