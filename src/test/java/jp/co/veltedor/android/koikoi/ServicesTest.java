/*
 * Checks how the game activity handles ad removal, banner and interstitial ads, Play Games sign-in
 * and leaderboard submission. The billing, ads and games classes used here report through log
 * lines and keep state in statics such as BillingClient.sOwnedPurchases. Assertions count
 * ShadowLog messages by tag and text, read the private billing helper by reflection, and answer
 * sign-in requests by feeding a result back to the activity. After each test the game is stopped,
 * the sign-in client is signed out and owned purchases are cleared, so that no purchase or account
 * carries into the next test.
 */
package jp.co.veltedor.android.koikoi;

import static jp.co.veltedor.android.koikoi.GameTestSupport.gameScreen;
import static jp.co.veltedor.android.koikoi.GameTestSupport.playerWinsRound;
import static jp.co.veltedor.android.koikoi.GameTestSupport.popup;
import static jp.co.veltedor.android.koikoi.GameTestSupport.select;
import static jp.co.veltedor.android.koikoi.GameTestSupport.startAtPlayersTurn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

import jp.co.veltedor.android.GameAppCommon.GameAppAdmob;
import jp.co.veltedor.android.GameAppCommon.GameAppBilling;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Remove-ads purchase, ads, Play Games and score submission on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @After
    public void signOutAndEmptyTheStore() {
        GameTestSupport.stopGame();
        GoogleSignIn.getClient(null, null).signOut();
        BillingClient.sOwnedPurchases.clear();
    }

    /**
     * Counts matching lines instead of only detecting one, so a test can show that something
     * happened exactly once or not at all; a match is any message containing the text.
     */
    private static int logged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Asserts that the ad container is visible and assumes that the banner is its first child.
     */
    private static AdView banner(KoikoiActivity activity) {
        LinearLayout layout = activity.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        return (AdView) layout.getChildAt(0);
    }

    /**
     * Reads the activity's private mGameAppBilling field; this throws NoSuchFieldException if the
     * field is renamed.
     */
    private static GameAppBilling billing(KoikoiActivity activity) throws Exception {
        Field field = KoikoiActivity.class.getDeclaredField("mGameAppBilling");
        field.setAccessible(true);
        return (GameAppBilling) field.get(activity);
    }

    @Test
    public void unpaidShowsBannerAndInterstitialOncePerInterval() throws Exception {
        KoikoiActivity activity = gameScreen();
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        // Exactly one banner load is logged after startup.
        assertEquals(1, logged("AdView", "banner loaded"));

        // With an interval of 60, the second call made straight after the first is suppressed, so
        // only one interstitial is logged.
        GameAppAdmob.setInterstitialAdIntervalTime(60);
        activity.showInterstitialAdView();
        shadowOf(Looper.getMainLooper()).idle();
        activity.showInterstitialAdView();
        assertEquals(1, logged("InterstitialAd", "interstitial shown"));
    }

    @Test
    public void paidHidesAdsAndStopsCollection() throws Exception {
        KoikoiActivity activity = gameScreen();
        AdView banner = banner(activity);
        // Calls the billing callback directly, as if remove_ads had just been bought. The banner
        // goes, Crashlytics and Analytics collection are each switched off once, and interstitials
        // stop.
        activity.BillingCallbackPayment("remove_ads", true);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, logged("FirebaseCrashlytics", "crash collection enabled: false"));
        assertEquals(1, logged("FirebaseAnalytics", "analytics collection enabled: false"));
        activity.showInterstitialAdView();
        assertEquals(0, logged("InterstitialAd", "interstitial shown"));
    }

    @Test
    public void purchaseDialogAndUnpaidFlow() throws Exception {
        KoikoiActivity activity = gameScreen();
        select(activity, R.id.menu_inappbilling);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove ads", shadowOf(dialog).getTitle().toString());
        assertEquals("Removes the ads from the game.\nPrice: $0.99", shadowOf(dialog).getMessage().toString());

        // Confirming the dialog leaves the player unpaid: a second banner load is logged, the
        // banner stays visible, the flag stays false and the menu item remains.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logged("AdView", "banner loaded"));
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        assertFalse(billing(activity).isPurchasedProduct());
        assertNotNull(popup(activity).findItem(R.id.menu_inappbilling));
    }

    @Test
    public void purchaseWithABadSignatureIsIgnored() throws Exception {
        // An owned purchase whose signature does not verify is present at startup; the activity
        // must not count it as bought, so the banner stays.
        BillingClient.sOwnedPurchases.add(new Purchase(
                "{\"productIds\":[\"remove_ads\"],\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "c2lnbmF0dXJl"));
        KoikoiActivity activity = gameScreen();
        assertFalse(billing(activity).isPurchasedProduct());
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
    }

    /** Signs in through the Google Play Game dialog, the host answering for the given account (or none). */
    private static void signIn(KoikoiActivity activity, String account) {
        select(activity, R.id.menu_google_play_game);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.googleplay_game_button_sign_in).performClick();
        // Takes the sign-in request that the activity started for a result and answers it. A
        // non-null account sends its name with RESULT_OK; null sends RESULT_CANCELED with no
        // extras.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        if (account != null) {
            result.putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        }
        shadowOf(activity).receiveResult(request, account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        // Idling delivers the result and runs the activity's follow-up work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playGamesSignInLeaderboardsSignOutAndAutoSignIn() throws Exception {
        KoikoiActivity activity = gameScreen();
        select(activity, R.id.menu_google_play_game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.googleplay_game_button_sign_in).getVisibility());
        assertFalse(dialog.findViewById(R.id.googleplay_game_button_show_lb).isEnabled());
        // Ticking auto sign-in is written to preferences at once, before any sign-in happens.
        dialog.findViewById(R.id.googleplay_game_checkbox_auto_sign_in).performClick();
        assertTrue(AppPreferences.getAutoSignInGoogolePlayGame(activity));

        // A cancelled sign-in shows an error dialog with status code 12501 and leaves no signed-in
        // account.
        signIn(activity, null);
        assertEquals("12501: Sign in was cancelled.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, GoogleSignIn.getLastSignedInAccount(activity));

        // Signing in as Taro shows the player name in a toast. The dialog switches to its
        // signed-in state: sign-out is shown, sign-in is hidden and the auto sign-in box is still
        // ticked.
        signIn(activity, "Taro");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game player:Taro", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.findViewById(R.id.googleplay_game_button_sign_in).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.googleplay_game_button_sign_out).getVisibility());
        assertTrue(((CheckBox) dialog.findViewById(R.id.googleplay_game_checkbox_auto_sign_in)).isChecked());
        dialog.findViewById(R.id.googleplay_game_button_show_lb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());

        // The next start signs in silently.
        ShadowToast.reset();
        gameScreen();
        assertEquals("Game player:Taro", ShadowToast.getTextOfLatestToast());

        // The dialog from the first screen still works; signing out shows the sign-in button again
        // and disables leaderboards.
        dialog.findViewById(R.id.googleplay_game_button_sign_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.googleplay_game_button_sign_in).getVisibility());
        assertFalse(dialog.findViewById(R.id.googleplay_game_button_show_lb).isEnabled());
    }

    /**
     * Looks up the leaderboard id from the string resource and returns the long extra stored under
     * that id in the leaderboard intent, or -1 if nothing was submitted.
     */
    private static long best(KoikoiActivity activity, int leaderboard) {
        String id = activity.getString(leaderboard);
        return Games.getLeaderboardsClient(activity, null).getLeaderboardIntent(id).getResult().getLongExtra(id, -1);
    }

    @Test
    public void wonRoundsAndMatchesGoToTheLeaderboardsWhenSignedIn() throws Exception {
        KoikoiActivity activity = startAtPlayersTurn(0f).get();
        GameController gc = GameController.getInstance();
        // Wins a round with cards 11, 31 and 81 while signed out, so nothing reaches the
        // leaderboard.
        playerWinsRound(11, 31, 81);
        assertEquals(-1, best(activity, R.string.leaderboard_game_score));

        signIn(activity, "Taro");
        // Sets the round counter to 11 so that the next won round ends the match, as the wait for
        // GameStatus_Finished below expects.
        gc.mGameData._gameRound = 11;
        playerWinsRound(11, 31, 81, 121);
        GameTestSupport.idleUntil(() -> gc.gameStatus() == GameController.GameStatus_Finished);
        // The signed-in win records 8 on the round leaderboard, and the 12-games board receives
        // the player's match total.
        assertEquals(8, best(activity, R.string.leaderboard_game_score));
        assertEquals(gc.getTotalScore(GameController.GamePlayerNum_me), best(activity, R.string.leaderboard_12_games_total_score));
    }
}
