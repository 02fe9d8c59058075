/*
 * Tests logins through SocialKit for platform 3, the number AccountChooserProvider answers to.
 * Each test signs in with the activity, then plays the chooser's answer back into the activity as
 * Robolectric's shadow would. The test then checks the lines that the listener has collected. A
 * kept account, the configured account type and an ignored request code are each covered.
 */
package net.talveren.gamelib.socialkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.torbetec.toybox.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Logins for platform 3, which AppActivity registers, with the chooser's result handed back to AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class SocialKitLoginTest extends GameTest {
    /**
     * Records what the listener was told, in order: "name type" for each success and "cancelled"
     * for each cancel.
     */
    private final List<String> heard = new ArrayList<String>();
    private final SocialListener<SocialUserAccount> listener = new SocialListener<SocialUserAccount>() {
        @Override
        public void onSuccess(SocialUserAccount account) {
            heard.add(account.getName() + " " + account.getType());
        }

        @Override
        public void onCancel() {
            heard.add("cancelled");
        }
    };

    @Before
    public void signOut() {
        // The provider lives as long as the process, so an account from an earlier test is dropped.
        SocialKit.logout(3);
    }

    /**
     * Starts a login and returns the chooser the provider started for a result, or null when no
     * activity was started.
     */
    private IntentForResult login() {
        SocialKit.login(activity, 3, listener);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Answers the chooser with RESULT_OK and an account of type "com.google", so the provider
     * builds its SocialUserAccount from these two extras.
     */
    private void choose(IntentForResult chooser, String name) {
        Intent result = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void loginReturnsTheChosenAccount() {
        IntentForResult chooser = login();
        // With no account_type set, getConfig falls back to "com.google", and that is the only
        // type the chooser allows.
        assertArrayEquals(new String[] { "com.google" }, chooser.intent.getStringArrayExtra("allowableAccountTypes"));
        choose(chooser, "player@example.com");
        assertEquals(List.of("player@example.com com.google"), heard);
    }

    @Test
    public void chooserAsksForTheConfiguredAccountType() {
        SocialKit.setConfig("account_type", "com.example");
        try {
            assertArrayEquals(new String[] { "com.example" }, login().intent.getStringArrayExtra("allowableAccountTypes"));
        } finally {
            // Setting null makes getConfig return its default again, so later tests see
            // "com.google" once more.
            SocialKit.setConfig("account_type", null);
        }
    }

    @Test
    public void cancelledLoginTellsTheListener() {
        // RESULT_CANCELED with no data sends the provider to its cancel branch.
        shadowOf(activity).receiveResult(login().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("cancelled"), heard);
    }

    @Test
    public void keptAccountAnswersWithoutChooserUntilLogout() {
        choose(login(), "player@example.com");
        heard.clear();
        // The account kept from the first login answers at once, so no chooser is started.
        assertNull(login());
        assertEquals(List.of("player@example.com com.google"), heard);

        SocialKit.logout(3);
        heard.clear();
        choose(login(), "other@example.com");
        assertEquals(List.of("other@example.com com.google"), heard);
    }

    @Test
    public void unregisteredPlatformTellsNothing() {
        // SocialProvider.create serves only platform 3, so for 7 the expected outcome is no
        // chooser and no callback.
        SocialKit.login(activity, 7, listener);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of(), heard);
    }

    @Test
    public void resultUnderAnotherRequestCodeChangesNothing() {
        IntentForResult chooser = login();
        // The provider drops a result whose request code isn't its own and keeps its listener, so
        // the real answer below still reaches that listener.
        shadowOf(activity).callOnActivityResult(chooser.requestCode + 1, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(), heard);
        choose(chooser, "player@example.com");
        assertEquals(List.of("player@example.com com.google"), heard);
    }
}
