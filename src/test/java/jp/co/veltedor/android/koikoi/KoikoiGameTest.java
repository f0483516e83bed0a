/*
 * Plays the game screen end to end under Robolectric, through KoikoiActivity and the
 * GameController singleton. Each test starts the activity through GameTestSupport and runs the
 * main looper and the controller's timers until some state is reached. It then replaces stacks
 * with chosen cards and taps or clicks as a player would. Because the controller is shared and its
 * timers outlive a test, stopGame runs after each test to leave the game at rest. The save file is
 * checked directly to see when a game has been written, and when it has been restored and deleted.
 */
package jp.co.veltedor.android.koikoi;

import static jp.co.veltedor.android.koikoi.GameTestSupport.cards;
import static jp.co.veltedor.android.koikoi.GameTestSupport.idleUntil;
import static jp.co.veltedor.android.koikoi.GameTestSupport.lay;
import static jp.co.veltedor.android.koikoi.GameTestSupport.playerWinsRound;
import static jp.co.veltedor.android.koikoi.GameTestSupport.playersTurn;
import static jp.co.veltedor.android.koikoi.GameTestSupport.select;
import static jp.co.veltedor.android.koikoi.GameTestSupport.startAtPlayersTurn;
import static jp.co.veltedor.android.koikoi.GameTestSupport.startGame;
import static jp.co.veltedor.android.koikoi.GameTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The game screen, played through KoikoiActivity and GameController. */
@RunWith(RobolectricTestRunner.class)
public class KoikoiGameTest {
    /**
     * File in the activity's files directory; it exists only while a saved game has not yet been
     * restored.
     */
    private static final String SAVE_FILE = "jp.co.veltedor.android.koikoi.game_data2.dat";

    @After
    public void stopGame() {
        GameTestSupport.stopGame();
    }

    private static String text(KoikoiActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<Integer> sorted(List<Integer> list) {
        ArrayList<Integer> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    private static KoikoiActivity restartedActivity() {
        // Focus is what starts or restores a game, so it is given here as on a fresh launch.
        return Robolectric.buildActivity(KoikoiActivity.class).setup().windowFocusChanged(true).get();
    }

    @Test
    public void focusStartsNewGameOrRestoresSavedOne() throws Exception {
        KoikoiActivity activity = startGame(0f).get();
        GameController gc = GameController.getInstance();
        assertEquals(GameController.GameStatus_Playing, gc.gameStatus());
        // Rounds are counted from 1 of 12.
        assertEquals("Game 1/12", text(activity, R.id.TAG_ROUND_LABEL));

        idleUntil(GameTestSupport::playersTurn, true);
        List<Integer> hand = cards(gc.myTefuda);
        // SaveGame writes the file, the restarted activity reads the same hand back at the
        // player's turn, and the file is then gone.
        assertTrue(gc.SaveGame());
        restartedActivity();
        assertEquals(hand, cards(gc.myTefuda));
        assertTrue(playersTurn());
        assertFalse(activity.getFileStreamPath(SAVE_FILE).exists());
    }

    @Test
    public void dealerChoiceThenDeal() throws Exception {
        KoikoiActivity activity = startGame(0.5f).get();
        GameController gc = GameController.getInstance();
        // Waits for the dealer alert, whose text depends on which side was chosen.
        idleUntil(() -> gc.gameAlertView.getVisibility() == View.VISIBLE);
        assertEquals(gc.mGameData._dealerPlayerNum == 0 ? "You are the dealer." : "Computer is the dealer.",
                text(activity, R.id.TAG_ALERT_MESSAGE));

        // Fixes the player as dealer before the deal proceeds.
        gc.setDealerPlayer(0);
        // The wait also accepts the score screen, which can follow the deal directly.
        idleUntil(() -> gc.getCurrentCommandType() == GameController.CommandType_WaitThrowCard
                || gc.getCurrentCommandType() == GameController.CommandType_ShowScore);
        // All 48 cards are placed: 8 per hand, 8 on the field and 24 left in the pile.
        assertEquals(8, gc.myTefuda.count());
        assertEquals(8, gc.yourTefuda.count());
        assertEquals(8, gc.Ba.count());
        assertEquals(24, gc.Yama.count());
    }

    @Test
    public void alertClosedByATapLeavesItsNextShowingOpen() throws Exception {
        GameTestSupport.gameScreen();
        GameController gc = GameController.getInstance();
        GameAnimationView.setAnimatinSpeed(0.5f);
        // The first alert is closed by a tap, and the second shows before the first one's timing
        // has run out.
        gc.commandShowAlert("", "first", null, 3000);
        tap(gc.gameAlertView, 5, 5);
        Thread.sleep(1500);
        gc.commandShowAlert("", "second", null, 3000);
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // The second alert must still be up after the sleeps have let the first one's timers fire.
        assertEquals(View.VISIBLE, gc.gameAlertView.getVisibility());
    }

    @Test
    public void tapThrowsTheCardThenDrawAndComputerPlay() throws Exception {
        startAtPlayersTurn(0f);
        GameController gc = GameController.getInstance();
        // Known cards replace the deal so every capture and draw below can be predicted;
        // yourTorifuda is emptied.
        ArrayList<CardView> hand = lay(gc.myTefuda, 14, 24, 34, 44, 54, 64, 74, 84);
        lay(gc.yourTefuda, 94, 104, 114, 124, 93, 103, 92, 102);
        lay(gc.Ba, 13, 22, 43, 52);
        lay(gc.Yama, 72, 73, 82, 114, 64, 62);
        lay(gc.yourTorifuda);

        // Down on one card and up on another throws nothing.
        gc.myTefuda.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, hand.get(0).frame().left + 1, hand.get(0).frame().top + 1, 0));
        // The up lands on a different card, so nothing is thrown and the hand keeps all 8.
        gc.myTefuda.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, hand.get(7).frame().left + 1, hand.get(7).frame().top + 1, 0));
        assertEquals(8, gc.myTefuda.count());

        tap(gc.myTefuda, hand.get(0));
        // The tapped card leaves the hand at once, before any waiting.
        assertFalse(gc.myTefuda.mCardViewList.contains(hand.get(0)));
        idleUntil(GameTestSupport::playersTurn);
        // Draws come from the end of the pile: the player throws 14 onto 13 and draws 62, which
        // stays on the field. The computer's throw matches nothing, and it draws 64 and takes 62,
        // leaving 4 in the pile.
        assertEquals(7, gc.myTefuda.count());
        assertEquals(7, gc.yourTefuda.count());
        assertEquals(4, gc.Yama.count());
        assertEquals(List.of(13, 14), sorted(cards(gc.myTorifuda)));
        assertEquals(List.of(62, 64), sorted(cards(gc.yourTorifuda)));
    }

    @Test
    public void twoFieldCardsOfTheMonthAskWhichToTake() throws Exception {
        KoikoiActivity activity = startAtPlayersTurn(0.5f).get();
        GameController gc = GameController.getInstance();
        ArrayList<CardView> hand = lay(gc.myTefuda, 54, 14);
        lay(gc.Ba, 52, 53, 124);
        lay(gc.yourTefuda, 74, 84);
        lay(gc.Yama, 94, 104, 114);

        // 54 matches both 52 and 53 on the field, so the chooser opens instead of taking a card.
        tap(gc.myTefuda, hand.get(0));
        assertEquals(View.VISIBLE, gc.gameSelectWhichCardView.getVisibility());
        ImageView second = activity.findViewById(R.id.TAG_IMAGE2);
        assertNotNull(((ImageView) activity.findViewById(R.id.TAG_IMAGE1)).getDrawable());
        assertNotNull(second.getDrawable());
        // The second image is 53, so 52 stays on the field.
        second.performClick();
        idleUntil(GameTestSupport::playersTurn);
        assertEquals(List.of(53, 54), sorted(cards(gc.myTorifuda)));
        assertTrue(cards(gc.Ba).contains(52));
    }

    @Test
    public void koikoiOrStopAndTheComputersKoikoi() throws Exception {
        startAtPlayersTurn(0f);
        GameController gc = GameController.getInstance();
        // Scores are reset, so the checks below see only the cards laid here.
        gc.player0.resetScore();
        gc.player1.resetScore();
        // 13 and 23 are already taken; the throw of 33 onto 34 completes Akatan.
        lay(gc.myTorifuda, 13, 23);
        ArrayList<CardView> hand = lay(gc.myTefuda, 33, 44, 54, 64);
        lay(gc.Ba, 34, 124, 104);
        lay(gc.yourTorifuda, 11, 31);
        // The computer holds 121, which can take 124 from the field and join its 11 and 31 for
        // three lights.
        lay(gc.yourTefuda, 121, 94, 84);
        lay(gc.Yama, 74, 24, 114);

        // Akatan: the player is asked, and "Koi-koi" passes the turn.
        tap(gc.myTefuda, hand.get(0));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Call koi-koi and play on, or stop and take the points?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // button_ok is the koi-koi answer and hands the turn to the computer.
        confirm.findViewById(R.id.button_ok).performClick();
        assertEquals(gc.player1, gc.currentPlayer);

        // The computer's three lights: it calls koi-koi, and OK passes the turn back.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog announcement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Computer calls koi-koi!", shadowOf(announcement).getTitle().toString());
        // The announcement's negative button is its only answer here and hands the turn back.
        announcement.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(GameTestSupport::playersTurn);

        // One more ribbon raises the score: "Stop" ends the round with the player as winner.
        hand = lay(gc.myTefuda, 44, 54);
        lay(gc.Ba, 43, 104);
        tap(gc.myTefuda, hand.get(0));
        // Waits for a dialog other than the first confirm, which stays the latest dialog until a
        // new one shows.
        idleUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        // button_cancel is the stop answer: it ends the round at once with the score given below.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        assertEquals(GameController.GamePlayerNum_me, (int) gc.mGameData._gameRoundScore[0].winner);
        assertEquals(6, (int) gc.mGameData._gameRoundScore[0].scoreSum);
    }

    @Test
    public void roundEndShowsScoreThenRecordThenWinnerDeals() throws Exception {
        KoikoiActivity activity = startAtPlayersTurn(0.5f).get();
        GameController gc = GameController.getInstance();
        // Three lights end the round with the player winning 5 points.
        playerWinsRound(11, 31, 81);

        assertEquals(View.VISIBLE, gc.gameScoreView.getVisibility());
        assertTrue(text(activity, R.id.TAG_score2Label).contains("Three Lights : 5 pt"));
        // The first tap turns the score view to the win-loss record, and the second starts the
        // next round.
        GameTestSupport.tap(gc.gameScoreView, 5, 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TAG_winLossRecordView).getVisibility());
        assertTrue(text(activity, R.id.TAG_winlossLabelRight).contains("5pt"));
        int round = gc.gemeRound();
        GameTestSupport.tap(gc.gameScoreView, 5, 5);
        idleUntil(() -> gc.gemeRound() == round + 1);
        // The round's winner, the player, deals the next round and moves first.
        assertEquals(0, (int) gc.mGameData._dealerPlayerNum);
        assertEquals(gc.player0, gc.currentPlayer);

        // With no winner, the dealer becomes the computer here.
        gc.finishGame(null);
        assertEquals(1, (int) gc.mGameData._dealerPlayerNum);
    }

    @Test
    public void matchEndShowsResultAndSavesRecord() throws Exception {
        startAtPlayersTurn(0f);
        GameController gc = GameController.getInstance();
        // Round 11 is the last. Rounds 0 to 10 alternate winners with scores 1 to 11, so the
        // player has 1+3+5+7+9+11 = 36 and the computer 2+4+6+8+10 = 30. The final 5 makes 41 -
        // 30.
        gc.mGameData._gameRound = 11;
        for (int i = 0; i < 11; i++) {
            gc.mGameData._gameRoundScore[i].winner = i % 2;
            gc.mGameData._gameRoundScore[i].scoreSum = i + 1;
        }
        int wins = gc.gameRecord.gameWinCount;
        playerWinsRound(11, 31, 81);

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You win!", shadowOf(result).getTitle().toString());
        assertEquals("Total score\n41pt - 30pt", shadowOf(result).getMessage().toString());
        assertEquals(GameController.GameStatus_Finished, gc.gameStatus());

        // A separately constructed controller must see the new counts, so the record has been
        // stored, not only kept in memory.
        GameRecord record = new GameController().gameRecord;
        assertEquals(1, (int) record.totalGameCount);
        assertEquals(1, (int) record.totalGameWinCount);
        assertEquals(wins + 1, (int) record.gameWinCount);
    }

    @Test
    public void infoShowsAndClosesTheScore() throws Exception {
        KoikoiActivity activity = startAtPlayersTurn(0.5f).get();
        GameController gc = GameController.getInstance();
        // Each call toggles the score overlay.
        activity.onClickInfo(null);
        assertTrue(gc.isShownScore());
        activity.onClickInfo(null);
        assertFalse(gc.isShownScore());
    }

    @Test
    public void menuStopsAndStartsGames() throws Exception {
        KoikoiActivity activity = startAtPlayersTurn(0f).get();
        GameController gc = GameController.getInstance();
        activity.onClickMenu(activity.findViewById(R.id.gameInfoView));
        assertEquals("Stop game", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
        // While playing, doNew confirms a stop; after stopping, the hand no longer takes taps.
        activity.doNew();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GameController.GameStatus_Ready, gc.gameStatus());
        assertFalse(gc.myTefuda.isClickable());

        activity.onClickMenu(activity.findViewById(R.id.gameInfoView));
        assertEquals("New game", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
        // The same command starts a new game once none is playing.
        activity.doNew();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GameController.GameStatus_Playing, gc.gameStatus());
        idleUntil(GameTestSupport::playersTurn, true);
    }

    @Test
    public void demoPlaysTwelveRoundsWithoutOneGameRecords() throws Exception {
        KoikoiActivity activity = startAtPlayersTurn(0f).get();
        GameController gc = GameController.getInstance();
        // Demo hands the player's side to auto play and runs every round to Finished, round index
        // 11 being the twelfth.
        select(activity, R.id.menu_demo);
        assertTrue(gc.player0.autoPlay());
        assertFalse(gc.myTefuda.isClickable());
        idleUntil(() -> gc.gameStatus() == GameController.GameStatus_Finished, true);
        assertEquals(GameController.GameMode_Demo, gc.gameMode());
        assertEquals(11, gc.gemeRound());
        // Demo games add nothing to the record.
        assertEquals(0, (int) gc.gameRecord.gameCount);
    }

    @Test
    public void backOffersSaveDiscardCancel() throws Exception {
        KoikoiActivity activity = startAtPlayersTurn(0f).get();
        GameController gc = GameController.getInstance();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The negative button cancels: the activity stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The positive button saves the game and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
        assertTrue(activity.getFileStreamPath(SAVE_FILE).exists());
        List<Integer> hand = cards(gc.myTefuda);

        // The next launch restores the saved hand and deletes the file.
        KoikoiActivity next = restartedActivity();
        assertEquals(hand, cards(gc.myTefuda));
        assertFalse(activity.getFileStreamPath(SAVE_FILE).exists());

        next.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The neutral button finishes without writing a save file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idleUntil(next::isFinishing);
        assertFalse(activity.getFileStreamPath(SAVE_FILE).exists());
    }

    @Test
    public void rotationSavesAndRestoresAndPhonesLock() throws Exception {
        ActivityController<KoikoiActivity> controller = startAtPlayersTurn(0f);
        GameController gc = GameController.getInstance();
        // On a phone the orientation is locked during play.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, controller.get().getRequestedOrientation());
        List<Integer> hand = cards(gc.myTefuda);

        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change writes the save file, and the focus that follows restores the
        // same hand at the player's turn.
        controller.configurationChange(landscape);
        assertTrue(controller.get().getFileStreamPath(SAVE_FILE).exists());
        controller.get().onWindowFocusChanged(true);
        assertEquals(hand, cards(gc.myTefuda));
        assertTrue(playersTurn());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletRotatesWhileThePlayerWaits() throws Exception {
        KoikoiActivity activity = startAtPlayersTurn(0f).get();
        GameController gc = GameController.getInstance();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        tap(gc.myTefuda, gc.myTefuda.cardViewAtIndex(0));
        // Throwing a card locks the orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
    }
}
