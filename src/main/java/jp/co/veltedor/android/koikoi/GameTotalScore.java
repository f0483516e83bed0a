/*
 * Serializable record of a finished match: the two player names, copies of their per-round score
 * lists and the creation date. checkScore compares the two list totals and stores the winner as 0
 * or 1, or -1 for a tie. The winner and loser accessors read that index and return null or 0 on a
 * tie.
 */
package jp.co.veltedor.android.koikoi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class GameTotalScore implements Serializable {
	/**
	 * Changing this value makes previously serialized records fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	public GameTotalScore() {
		playerName0 = "";
		playerName1 = "";
		gameScoreList0 = new ArrayList<GameScore>();
		gameScoreList1 = new ArrayList<GameScore>();
		date = new Date();
		checkScore();
	}
	public GameTotalScore( GamePlayer player0, GamePlayer player1 ) {
		playerName0 = player0.mGamePlayerData.name;
		playerName1 = player1.mGamePlayerData.name;
		// New lists are made so rounds later added to the players' lists do not change this
		// record; the GameScore objects themselves are shared.
		gameScoreList0 = new ArrayList<GameScore>( player0.mGamePlayerData.gameScoreList );
		gameScoreList1 = new ArrayList<GameScore>( player1.mGamePlayerData.gameScoreList );
		date = new Date();
		checkScore();
	}

	public Date date() { return date; }
	
	public void checkScore() {
		int score0 = this.getTotalScoreSum( gameScoreList0 );
		int score1 = this.getTotalScoreSum( gameScoreList1 );
		
		// Totals of 5 and 8 give winner 1; equal totals give -1.
		if ( score0 < score1 ) {
			_winnerNum = 1;
		} else if ( score0 > score1 ) {
			_winnerNum = 0;
		} else {
			_winnerNum = -1;
		}
	}
	
	public String winnerName() {
		if ( this._winnerNum == 0 ) {
			return playerName0;
		} else if ( this._winnerNum == 1 ) {
			return playerName1;
		}
		return null;
	}
	public String loserName() {
		if ( this._winnerNum == 0 ) {
			return playerName1;
		} else if ( this._winnerNum == 1 ) {
			return playerName0;
		}
		return null;
	}
	public ArrayList<GameScore> winnerGameScoreList() {
		if ( this._winnerNum == 0 ) {
			return gameScoreList0;
		} else if ( this._winnerNum == 1 ) {
			return gameScoreList1;
		}
		return null;
	}
	public ArrayList<GameScore> loserGameScoreList() {
		if ( this._winnerNum == 0 ) {
			return gameScoreList1;
		} else if ( this._winnerNum == 1 ) {
			return gameScoreList0;
		}
		return null;
	}
	public int winnerTotalScoreSum() {
		if ( this._winnerNum == 0 ) {
			return getTotalScoreSum( gameScoreList0 );
		} else if ( this._winnerNum == 1 ) {
			return getTotalScoreSum( gameScoreList1 );
		}
		return 0;
	}
	public int loserTotalScoreSum() {
		if ( this._winnerNum == 0 ) {
			return getTotalScoreSum( gameScoreList1 );
		} else if ( this._winnerNum == 1 ) {
			return getTotalScoreSum( gameScoreList0 );
		}
		return 0;
	}
	public int totalScoreSum0() {
		return getTotalScoreSum( gameScoreList0 );
	}
	public int totalScoreSum1() {
		return getTotalScoreSum( gameScoreList1 );
	}
	
	/**
	 * Null entries are skipped and a null list sums to 0, so a match where nobody scored totals 0
	 * for both players.
	 */
	public int getTotalScoreSum( ArrayList<GameScore> list ) {
		int count = 0;
		if ( list != null ) {
			for ( int i = 0; i < list.size(); i++ ) {
				GameScore score = list.get(i);
				if ( score != null )
					count += score.scoreSum;
			}
		}
		return count;
	}
	
	// データ
	private Date date;					// 日付
	private String playerName0;
	private String playerName1;
	private ArrayList<GameScore> gameScoreList0;
	private ArrayList<GameScore> gameScoreList1;
	/**
	 * Both constructors overwrite this through checkScore, so afterwards -1 means only a tie.
	 */
	private Integer _winnerNum = -1;
}
