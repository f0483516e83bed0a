/*
 * Tests scoring, the computer's choices and the record on hand-built card stacks, without playing
 * a game. Cards are written as month * 10 + kind and laid into CardStackViews through
 * GameTestSupport.lay. The player helper builds a GamePlayer with its three stacks set and the
 * given taken cards. yaku and teyaku run GameScore over those stacks and render every row as
 * name=score, so each expected string lists all yaku in scoring order with the Total row last.
 */
package jp.co.veltedor.android.koikoi;

import static jp.co.veltedor.android.koikoi.GameTestSupport.lay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the game rests on: yaku scoring, the computer's choices and the record. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private GamePlayer player(int... torifuda) {
        // Always the player's seat; the opponent's number is used only when building a match.
        GamePlayer player = new GamePlayer(GameController.GamePlayerNum_me);
        player.setTefuda(new CardStackView(context));
        player.setTorifuda(new CardStackView(context));
        player.setOthersTorifuda(new CardStackView(context));
        lay(player.torifuda, torifuda);
        return player;
    }

    private static String rows(GameScore score) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < score.yakuName.size(); i++) {
            rows.add(score.yakuName.get(i) + "=" + score.yakuScore.get(i));
        }
        return String.join(", ", rows);
    }

    /** The yaku of these taken cards (month * 10 + kind), the total row last. */
    private String yaku(int... torifuda) {
        GameScore score = new GameScore();
        // Also checks that the value checkCardScore returns equals the Total that scoreSum
        // reports.
        assertEquals(score.checkCardScore(player(torifuda)), score.scoreSum());
        return rows(score);
    }

    private String teyaku(int... hand) {
        GamePlayer player = player();
        lay(player.tefuda, hand);
        GameScore score = new GameScore();
        // Reads the hand only; this player has no taken cards.
        score.chehckTeyakuScore(player);
        return rows(score);
    }

    @Test
    public void lights() {
        assertEquals("Five Lights=10, Total=10", yaku(11, 31, 81, 111, 121));
        assertEquals("Four Lights=8, Total=8", yaku(11, 31, 81, 121));
        // With 111 among four lights the yaku is Rainy Four Lights at 7, not Four Lights at 8.
        assertEquals("Rainy Four Lights=7, Total=7", yaku(11, 31, 81, 111));
        assertEquals("Three Lights=5, Total=5", yaku(11, 31, 121));
        // Three lights including 111 give no yaku at all.
        assertEquals("Total=0", yaku(11, 31, 111));
    }

    @Test
    public void sakeCup() {
        assertEquals("Hanami-zake=5, Total=5", yaku(31, 92));
        assertEquals("Tsukimi-zake=5, Total=5", yaku(81, 92));
        // Both sake yaku draw on the one 92 card and add up: 5 + 5 = 10.
        assertEquals("Hanami-zake=5, Tsukimi-zake=5, Total=10", yaku(31, 81, 92));
    }

    @Test
    public void setsAndCardsBeyondThem() {
        assertEquals("Inoshikacho=5, Total=5", yaku(62, 72, 102));
        // 22 is a fourth tane beyond the three of Inoshikacho, and the expected Tane=1 shows the
        // set's cards also count toward tane.
        assertEquals("Inoshikacho=5, Tane=1, Total=6", yaku(62, 72, 102, 22));
        assertEquals("Akatan=5, Total=5", yaku(13, 23, 33));
        assertEquals("Aotan=5, Total=5", yaku(63, 93, 103));
        assertEquals("Akatan and Aotan=10, Total=10", yaku(13, 23, 33, 63, 93, 103));
        // 43 is a seventh ribbon beyond the six in the set, giving Tan=1 and a total of 10 + 1 =
        // 11.
        assertEquals("Akatan and Aotan=10, Tan=1, Total=11", yaku(13, 23, 33, 63, 93, 103, 43));
    }

    @Test
    public void taneTanAndKasuCounts() {
        // Four tane score nothing, five give 1 and six give 2: one point per card from the fifth
        // on.
        assertEquals("Total=0", yaku(22, 42, 52, 62));
        assertEquals("Tane=1, Total=1", yaku(22, 42, 52, 62, 72));
        assertEquals("Tane=2, Total=2", yaku(22, 42, 52, 62, 72, 82));
        assertEquals("Tan=1, Total=1", yaku(13, 23, 43, 53, 63));
        // Nine kasu score nothing; a tenth card, here 92, gives 1, and eleven give 2.
        assertEquals("Total=0", yaku(14, 24, 34, 44, 54, 64, 74, 84, 94));
        assertEquals("Kasu=1, Total=1", yaku(14, 24, 34, 44, 54, 64, 74, 84, 94, 92));
        assertEquals("Kasu=2, Total=2", yaku(14, 24, 34, 44, 54, 64, 74, 84, 94, 104, 114));
    }

    @Test
    public void handYaku() {
        // Teshi comes from four cards of one month (11, 13, 14, 14); Kuttsuki from four month
        // pairs in the next case.
        assertEquals("Teshi=6, Total=6", teyaku(11, 13, 14, 14, 24, 34, 44, 54));
        assertEquals("Kuttsuki=6, Total=6", teyaku(11, 14, 22, 24, 31, 34, 42, 44));
        // 54 in place of 44 leaves month 4 unpaired, so no hand yaku.
        assertEquals("Total=0", teyaku(11, 14, 22, 24, 31, 34, 42, 54));
        // With only seven cards, the same four cards of month 1 give no Teshi.
        assertEquals("Total=0", teyaku(11, 13, 14, 14, 24, 34, 44));
    }

    @Test
    public void computerSelectsTheHigherKind() {
        GamePlayer player = player();
        ArrayList<CardView> cards = lay(new CardStackView(context), 52, 54, 53);
        // Kind 2 (52) is chosen over kind 4 (54) in either order.
        assertSame(cards.get(0), player.thinkSelectCard(new ArrayList<>(List.of(cards.get(0), cards.get(1)))));
        assertSame(cards.get(0), player.thinkSelectCard(new ArrayList<>(List.of(cards.get(1), cards.get(0)))));
        assertSame(cards.get(2), player.thinkSelectCard(new ArrayList<>(List.of(cards.get(2), cards.get(2)))));
        // A list with one card gives null.
        assertNull(player.thinkSelectCard(new ArrayList<>(List.of(cards.get(0)))));
    }

    @Test
    public void computerThrowsForTheBestCaptureOrDiscardsTheCheapest() {
        GamePlayer player = player();
        CardStackView field = new CardStackView(context);
        ArrayList<CardView> hand = lay(player.tefuda, 31, 74);
        lay(field, 34, 94);
        // Only 31 has a month match on the field (34), so it is thrown.
        assertSame(hand.get(0), player.thinkThrowCard(field));

        hand = lay(player.tefuda, 24, 84);
        lay(field, 22, 81);
        // Both cards capture here, and 24, which takes 22, is expected over 84, which takes 81.
        assertSame(hand.get(0), player.thinkThrowCard(field));

        hand = lay(player.tefuda, 14, 121, 54);
        lay(field, 94);
        // Nothing matches the field, so 54 is discarded and findDiscard agrees with
        // thinkThrowCard.
        assertSame(hand.get(2), player.thinkThrowCard(field));
        assertSame(hand.get(2), player.findDiscard());
    }

    @Test
    public void computerStopsAgainstAStrongOpponentUnlessBehindInTheLastRound() throws Exception {
        GameController gc = GameTestSupport.newController();
        // Reset first, because thinkGameFinish reads the controller's round data, as the
        // last-round case below shows.
        gc.resetAllGame();
        GamePlayer player = player();
        lay(player.tefuda, 14);
        lay(player.othersTorifuda, 11, 31);
        // Each holding of the opponent's taken cards is pinned by example: two lights gives true,
        // the thirteen mixed cards false, four tane true.
        assertTrue(player.thinkGameFinish());
        lay(player.othersTorifuda, 11, 22, 42, 52, 13, 23, 43, 14, 24, 34, 44, 54, 64);
        assertFalse(player.thinkGameFinish());
        lay(player.othersTorifuda, 22, 42, 52, 62);
        assertTrue(player.thinkGameFinish());

        // In round 11, with the opponent recorded as winning round 0 by 20, the same cards give
        // false.
        gc.mGameData._gameRound = 11;
        gc.mGameData._gameRoundScore[0].winner = GameController.GamePlayerNum_opponent;
        gc.mGameData._gameRoundScore[0].scoreSum = 20;
        assertFalse(player.thinkGameFinish());
    }

    @Test
    public void checkScoreOnlyWhenTheScoreRises() {
        GamePlayer player = player(11, 31, 81);
        // True only when the score rises: three lights at first, false while unchanged, then true
        // for four lights.
        assertTrue(player.checkScore());
        assertFalse(player.checkScore());
        lay(player.torifuda, 11, 31, 81, 121);
        assertTrue(player.checkScore());
    }

    /**
     * Builds one finished match whose round 0 holds the given scores; saveScore(0) stores them
     * before GameTotalScore sums the two players.
     */
    private GameTotalScore match(int mine, int theirs) {
        GamePlayer me = player();
        GamePlayer opponent = new GamePlayer(GameController.GamePlayerNum_opponent);
        me.gameScore().setScoreSum(mine);
        opponent.gameScore().setScoreSum(theirs);
        me.saveScore(0);
        opponent.saveScore(0);
        return new GameTotalScore(me, opponent);
    }

    @Test
    public void recordCountsAndKeepsTopTenSorted() {
        GameRecord record = new GameRecord();
        // Eleven wins scoring 1 to 11, each paired with a match won 2i to 0.
        for (int i = 1; i <= 11; i++) {
            GameScore score = new GameScore();
            score.setScoreSum(i);
            record.addGameScore(score, GameRecord.GameRecorde_Win);
            record.addGameTotalScore(match(i * 2, 0), GameRecord.GameRecorde_Win);
        }
        // The draw adds to the count with no score; the lost match is won by the opponent with 30.
        record.addGameScore(null, GameRecord.GameRecorde_Draw);
        record.addGameTotalScore(match(5, 5), GameRecord.GameRecorde_Draw);
        record.addGameTotalScore(match(1, 30), GameRecord.GameRecorde_Loss);

        // Twelve games: eleven wins plus the draw.
        assertEquals(12, (int) record.gameCount);
        assertEquals(11, (int) record.gameWinCount);
        assertEquals(11, record.gameHighScore.scoreSum());
        // Only the top ten are kept, highest first, so 11 leads and 1 drops out after 2.
        assertEquals(10, record.gameHighScoreList().size());
        assertEquals(11, record.gameHighScoreList().get(0).scoreSum());
        assertEquals(2, record.gameHighScoreList().get(9).scoreSum());

        // Thirteen matches: eleven wins, the draw and the loss.
        assertEquals(13, (int) record.totalGameCount);
        assertEquals(1, (int) record.totalGameLossCount);
        // totalGameHighScore is 22, the player's best win, while the list below ranks any winner's
        // total, so the opponent's 30 leads it.
        assertEquals(22, (int) record.totalGameHighScore);
        assertEquals(10, record.totalHighScoreList().size());
        assertEquals(30, record.totalHighScoreList().get(0).winnerTotalScoreSum());
        // Tenth place is 6; 5 from the draw, 4 and 2 drop out.
        assertEquals(6, record.totalHighScoreList().get(9).winnerTotalScoreSum());
    }
}
