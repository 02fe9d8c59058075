package net.talveren.gamelib.socialkit.provider;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import net.talveren.gamelib.socialkit.SocialListener;
import net.talveren.gamelib.socialkit.SocialUserAccount;

/**
 * Platform 3: signs in with an account on the device through Android's account chooser, for the
 * account type set under CONFIG_ACCOUNT_TYPE ("com.google" when none is set). The chosen account is
 * kept until logout, and a login while one is kept answers with it at once.
 */
class AccountChooserProvider extends SocialProvider {
    static final int PLATFORM = 3;
    static final String CONFIG_ACCOUNT_TYPE = "account_type";
    private static final int REQUEST_CODE = 9003;

    private SocialUserAccount mAccount;
    private SocialListener<SocialUserAccount> mListener;

    @Override
    public void login(Activity activity, SocialListener<SocialUserAccount> listener) {
        if (mAccount != null) {
            listener.onSuccess(mAccount);
            return;
        }
        mListener = listener;
        String[] accountTypes = { getConfig(CONFIG_ACCOUNT_TYPE, "com.google") };
        Intent intent = AccountManager.newChooseAccountIntent(null, null, accountTypes, null, null, null, null);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void logout() {
        mAccount = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        SocialListener<SocialUserAccount> listener = mListener;
        mListener = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            mAccount = new SocialUserAccount(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
                    data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
            listener.onSuccess(mAccount);
        } else {
            listener.onCancel();
        }
    }
}
