package net.talveren.gamelib.socialkit.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import net.talveren.gamelib.socialkit.SocialListener;
import net.talveren.gamelib.socialkit.SocialUserAccount;

/**
 * One social platform's login. create builds the provider for a platform number, or null when no
 * provider serves that platform; setConfig keeps values by name for the providers to read.
 */
public abstract class SocialProvider {
    private static final Map<String, String> sConfig = new HashMap<String, String>();

    public static SocialProvider create(Context context, int platform) {
        if (platform == AccountChooserProvider.PLATFORM) {
            return new AccountChooserProvider();
        }
        return null;
    }

    public static void setConfig(String name, String value) {
        sConfig.put(name, value);
    }

    protected static String getConfig(String name, String defaultValue) {
        String value = sConfig.get(name);
        return value != null ? value : defaultValue;
    }

    public abstract void login(Activity activity, SocialListener<SocialUserAccount> listener);

    public abstract void logout();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
