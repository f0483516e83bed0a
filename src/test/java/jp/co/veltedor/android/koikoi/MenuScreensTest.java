/*
 * Drives the game activity's popup menu and the screens it opens under Robolectric, using
 * GameTestSupport helpers to get the game screen, build the popup and select items. Some tests
 * reach into private billing state by reflection to flip the purchase flag. Others fill the shared
 * GameController record before opening the record screen, or read the animation speed back through
 * GameAnimationView's statics. The default Locale is saved per test instance and restored
 * afterwards, because the help test changes it.
 */
package jp.co.veltedor.android.koikoi;

import static jp.co.veltedor.android.koikoi.GameTestSupport.gameScreen;
import static jp.co.veltedor.android.koikoi.GameTestSupport.popup;
import static jp.co.veltedor.android.koikoi.GameTestSupport.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.veltedor.android.GameAppCommon.GameAppBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu and the screens it leads to: the popup, record, help, settings and about. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * JUnit makes a new instance for each test method, so this holds the default that was in force
     * just before that test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Collects each item's title in menu order, so the equality assertion checks order as well as
     * content.
     */
    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Assumes that the id exists under root and is a TextView; otherwise the cast or getText
     * throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void popupHasTheOptionsMenuItems() throws Exception {
        KoikoiActivity activity = gameScreen();
        assertEquals(List.of("New game", "Demo game", "Record", "Settings", "Help", "Google Play Game", "Remove ads", "About"), titles(popup(activity)));

        // Sets the private mIsPurchasedProduct flag on the activity's billing helper, so the next
        // popup is built as if ad removal had been bought, without any purchase flow.
        Field billing = KoikoiActivity.class.getDeclaredField("mGameAppBilling");
        billing.setAccessible(true);
        Field purchased = GameAppBilling.class.getDeclaredField("mIsPurchasedProduct");
        purchased.setAccessible(true);
        purchased.set(billing.get(activity), true);
        // Once the product counts as purchased, the popup no longer has the Remove ads item.
        assertNull(popup(activity).findItem(R.id.menu_inappbilling));

        select(activity, R.id.menu_help);
        assertEquals(KoikoiHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills the shared record with three match totals and two round scores. Player 0's sum is set
     * to 22 and then to 35, and each total is recorded as a win. Player 1's sum is then set to 40
     * and the next total is recorded as a loss. The round entries are a win scored from cards 11,
     * 31 and 81 and a loss with a sum of 2.
     */
    private static GameRecord recordOfAFewResults() {
        GameController gc = GameController.getInstance();
        GameRecord record = gc.gameRecord;
        for (int total : new int[] {22, 35}) {
            gc.player0.gameScore().setScoreSum(total);
            gc.player0.saveScore(0);
            record.addGameTotalScore(new GameTotalScore(gc.player0, gc.player1), GameRecord.GameRecorde_Win);
        }
        gc.player0.saveScore(0);
        gc.player1.gameScore().setScoreSum(40);
        gc.player1.saveScore(1);
        record.addGameTotalScore(new GameTotalScore(gc.player0, gc.player1), GameRecord.GameRecorde_Loss);

        GamePlayer player = gc.player0;
        // The torifuda view needs a context, so the Robolectric application is used;
        // checkCardScore then scores whatever cards were laid in it.
        CardStackView torifuda = new CardStackView(org.robolectric.RuntimeEnvironment.getApplication());
        player.setTorifuda(torifuda);
        GameTestSupport.lay(torifuda, 11, 31, 81);
        GameScore best = new GameScore();
        best.checkCardScore(player);
        record.addGameScore(best, GameRecord.GameRecorde_Win);
        GameScore small = new GameScore();
        small.setScoreSum(2);
        record.addGameScore(small, GameRecord.GameRecorde_Loss);
        return record;
    }

    @Test
    public void recordShowsCountsRatesAndTopScores() throws Exception {
        KoikoiActivity game = gameScreen();
        recordOfAFewResults();
        select(game, R.id.menu_record);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<KoikoiRecordActivity> screen = Robolectric.buildActivity(KoikoiRecordActivity.class, intent).setup();
        KoikoiRecordActivity record = screen.get();
        shadowOf(Looper.getMainLooper()).idle();

        View total = record.findViewById(R.id.winloss_total_view);
        // With three games and two wins, 2/3 shows as 66%, so the rate is truncated rather than
        // rounded, and 1/3 shows as 33%. The high score is 35, the larger of the two winning
        // totals.
        assertEquals("3", text(total, R.id.play_count));
        assertEquals("2 ( 66%)", text(total, R.id.win_count));
        assertEquals("1 ( 33%)", text(total, R.id.loss_count));
        assertEquals("35 pt", text(total, R.id.high_score));
        // The text is searched from the root view rather than inside winloss_game_view; it lists
        // the scoring combination and then the total, each line ending in a newline.
        assertEquals("Three Lights : 5 pt\nTotal : 5 pt\n", text(record.findViewById(R.id.winloss_game_view).getRootView(), R.id.winloss_game_high_score));

        TabHost tabs = record.findViewById(android.R.id.tabhost);
        // Tab 1 lists the match totals: three rows, with 40pt ranked first as number 1 and 35pt
        // second.
        tabs.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = record.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(first, R.id.number));
        assertEquals("40pt", text(first, R.id.score));
        assertEquals("35pt", text(list.getAdapter().getView(1, null, list), R.id.score));

        // Tab 2 lists the round scores: the 5pt win comes first and the second row is numbered 2.
        tabs.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        list = record.findViewById(R.id.listview);
        assertEquals("5pt", text(list.getAdapter().getView(0, null, list), R.id.score));
        assertEquals("2", text(list.getAdapter().getView(1, null, list), R.id.number));

        // Rotated, the screen's rows are inflated through the new activity.
        record = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabHost) record.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        list = record.findViewById(R.id.listview);
        // The rows must be inflated with the recreated activity as their context, not the
        // destroyed one.
        assertSame(record, list.getAdapter().getView(0, null, list).getContext());
    }

    @Test
    public void emptyRecordShowsZeroRatesAndNoHighScore() throws Exception {
        // A fresh controller gives an empty record, so a rate of 0 out of 0 shows as "0 (  0%)",
        // padded to three places, and the high score and its date are empty strings rather than 0.
        GameTestSupport.newController();
        KoikoiRecordActivity record = Robolectric.buildActivity(KoikoiRecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int row : new int[] {R.id.winloss_total_view, R.id.winloss_game_view}) {
            View view = record.findViewById(row);
            assertEquals("0 (  0%)", text(view, R.id.win_count));
            assertEquals("", text(view, R.id.high_score));
            assertEquals("", text(view, R.id.high_score_date));
        }
    }

    @Test
    public void helpLoadsTheLocalPageOfTheLocale() throws Exception {
        // Under the test's default locale the page comes from help/en, and under Locale.JAPAN from
        // help/jp. Opening both assets proves that each file exists, since open throws for a
        // missing asset.
        KoikoiHelpActivity help = Robolectric.buildActivity(KoikoiHelpActivity.class).setup().get();
        assertEquals("file:///android_asset/help/en/index.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        Locale.setDefault(Locale.JAPAN);
        help = Robolectric.buildActivity(KoikoiHelpActivity.class).setup().get();
        assertEquals("file:///android_asset/help/jp/index.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        assertNotNull(help.getAssets().open("help/en/index.html"));
        assertNotNull(help.getAssets().open("help/jp/index.html"));
    }

    /** Opens Settings, checks the slider shows the current speed, moves it and closes with the button; answers the stored speed. */
    private static float settings(KoikoiActivity activity, int progress, int button) {
        select(activity, R.id.menu_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekbar);
        // The slider works in thousandths, so a speed of 0.5 shows as progress 500.
        assertEquals((int) (GameAnimationView.getAnimatinSpeed() * 1000), seekBar.getProgress());
        seekBar.setProgress(progress);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Overwriting the static speed with 0.9 before reloading proves that the returned value
        // comes from storage, not from memory left behind by the dialog.
        GameAnimationView.setAnimatinSpeed(0.9f);
        GameAnimationView.loadAnimatinSpeed();
        return GameAnimationView.getAnimatinSpeed();
    }

    @Test
    public void settingsStoresTheSpeedOnlyOnOk() throws Exception {
        KoikoiActivity activity = gameScreen();
        // Starting at 0.5 means the first dialog must show progress 500.
        GameAnimationView.setAnimatinSpeed(0.5f);
        // OK with 250 stores 0.25, and Cancel with 0 leaves 0.25 in place. OK with 0 yields
        // ANIMATION_SPEED_MIN rather than 0.
        assertEquals(0.25f, settings(activity, 250, AlertDialog.BUTTON_POSITIVE), 0.0001f);
        assertEquals(0.25f, settings(activity, 0, AlertDialog.BUTTON_NEGATIVE), 0.0001f);
        assertEquals(GameAnimationView.ANIMATION_SPEED_MIN, settings(activity, 0, AlertDialog.BUTTON_POSITIVE), 0.0001f);
    }

    @Test
    public void aboutShowsVersionAndOpensTheHelpLink() throws Exception {
        KoikoiActivity activity = gameScreen();
        select(activity, R.id.menu_about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ver 1.5.9", text(dialog.getWindow().getDecorView(), R.id.version_text));
        View link = dialog.findViewById(R.id.url_text);
        // Only an ACTION_DOWN at (1, 1) is sent, and that alone opens the link; the dialog stays
        // showing afterwards.
        link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/koikoi/help/", browser.getDataString());
        assertTrue(dialog.isShowing());
    }
}
