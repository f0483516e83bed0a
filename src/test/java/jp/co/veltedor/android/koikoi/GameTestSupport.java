package jp.co.veltedor.android.koikoi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Drives the game screen as a player would: starts it, waits on its timers, sets up cards, taps. */
final class GameTestSupport {
    private GameTestSupport() {
    }

    /** A fresh GameController, as in a new process. */
    static GameController newController() throws Exception {
        Field instance = GameController.class.getDeclaredField("sGameController");
        instance.setAccessible(true);
        instance.set(null, null);
        return GameController.getInstance();
    }

    /** Opens the game screen without window focus, so no game starts; billing and ads have answered. */
    static KoikoiActivity gameScreen() throws Exception {
        newController();
        KoikoiActivity activity = Robolectric.buildActivity(KoikoiActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The on-screen menu button's popup. */
    static Menu popup(KoikoiActivity activity) {
        activity.onClickMenu(activity.findViewById(R.id.gameInfoView));
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /** Picks an item from the on-screen menu button's popup. */
    static void select(KoikoiActivity activity, int id) {
        MenuItem item = popup(activity).findItem(id);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the game screen at the given animation speed and gives it window focus. */
    static ActivityController<KoikoiActivity> startGame(float animationSpeed) throws Exception {
        GameController gc = newController();
        ActivityController<KoikoiActivity> controller = Robolectric.buildActivity(KoikoiActivity.class).setup();
        GameAnimationView.setAnimatinSpeed(animationSpeed);
        controller.windowFocusChanged(true);
        return controller;
    }

    /**
     * Leaves the game at rest after a test: its Timers still run and post into the next test,
     * where a stopped game and hidden overlays give them nothing to do.
     */
    static void stopGame() {
        GameController gc = GameController.getInstance();
        gc.mGameData._gameStatus = GameController.GameStatus_Ready;
        for (View overlay : new View[] {gc.gameScoreView, gc.gameAlertView, gc.gameSelectWhichCardView}) {
            if (overlay != null) {
                overlay.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** Idles the main looper (and lets Timer threads run) until done, answering koi-koi dialogs if asked. */
    static void idleUntil(BooleanSupplier done, boolean answerKoikoi) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (answerKoikoi && dialog != null && dialog.isShowing()) {
                if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                } else {
                    dialog.findViewById(R.id.button_ok).performClick();
                }
            }
        }
        assertTrue("waited too long", done.getAsBoolean());
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(done, false);
    }

    static boolean playersTurn() {
        GameController gc = GameController.getInstance();
        return gc.currentPlayer == gc.player0 && gc.getCurrentCommandType() == GameController.CommandType_WaitThrowCard;
    }

    /** Starts a game and waits for the player's first turn. */
    static ActivityController<KoikoiActivity> startAtPlayersTurn(float animationSpeed) throws Exception {
        ActivityController<KoikoiActivity> controller = startGame(animationSpeed);
        idleUntil(GameTestSupport::playersTurn, true);
        return controller;
    }

    /** Lays cards into a stack; each card is month * 10 + kind (1 light, 2 tane, 3 ribbon, 4 kasu). */
    static ArrayList<CardView> lay(CardStackView stack, int... cards) {
        ArrayList<CardView> views = new ArrayList<>();
        for (int card : cards) {
            views.add(new CardView(card / 10, card % 10, "a" + (card / 10) + "_1.png"));
        }
        stack.setCardViews(views);
        return views;
    }

    /** Ends the round with the player as winner, scoring these taken cards. */
    static void playerWinsRound(int... torifuda) {
        GameController gc = GameController.getInstance();
        lay(gc.myTorifuda, torifuda);
        gc.player0.checkScore();
        gc.finishGame(gc.player0);
    }

    /** The stack's cards as month * 10 + kind. */
    static ArrayList<Integer> cards(CardStackView stack) {
        ArrayList<Integer> codes = new ArrayList<>();
        for (int i = 0; i < stack.count(); i++) {
            codes.add(stack.cardViewAtIndex(i)._month * 10 + stack.cardViewAtIndex(i)._kind);
        }
        return codes;
    }

    static void tap(View view, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tap(CardStackView stack, CardView card) {
        Rect frame = card.frame();
        tap(stack, frame.left + 1, frame.top + 1);
    }
}
