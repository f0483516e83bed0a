/*
 * Serializable snapshot of a game: six card stacks, both players, whose turn it is, mode, dealer,
 * round, per-round results, status and the current command type.
 */
package jp.co.veltedor.android.koikoi;

import java.io.Serializable;

public class GameData implements Serializable {
	private static final long serialVersionUID = 1L;

    public CardStackData BaStackData;
    public CardStackData YamaStackData;
    public CardStackData myTefudaStackData;
    public CardStackData myTorifudaStackData;
    public CardStackData yourTefudaStackData;
    public CardStackData yourTorifudaStackData;
    public GamePlayerData player0Data;
    public GamePlayerData player1Data;

    public Integer currentPlayerNum;

    public Integer _gameMode;

    public Integer _dealerPlayerNum;
    public Integer _gameRound;
    /**
     * As a non-static inner class, each entry keeps a reference to its GameData, which
     * serialization writes along with it.
     */
    public class GameRoundScore implements Serializable {
		private static final long serialVersionUID = 2L;
		public Integer winner;
        public Integer scoreSum;
    }
    /**
     * Twelve entries exist from the start, so indexes 0 to 11 are never null, though their fields
     * start null.
     */
    public GameRoundScore [] _gameRoundScore = new GameRoundScore[]{
        new GameRoundScore(), new GameRoundScore(), new GameRoundScore(),
        new GameRoundScore(), new GameRoundScore(), new GameRoundScore(),
        new GameRoundScore(), new GameRoundScore(), new GameRoundScore(),
        new GameRoundScore(), new GameRoundScore(), new GameRoundScore()
    };

    public Integer _gameStatus = 0;

    public Integer mCurrentCommandType;
}
