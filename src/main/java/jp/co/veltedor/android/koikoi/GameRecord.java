/*
 * Keeps win and loss statistics at two levels: whole matches through addGameTotalScore with a
 * GameTotalScore, and single games through addGameScore with a GameScore. Each level keeps counts,
 * a high score with its date, and a top-ten list sorted by the comparators below, highest score
 * first and newer first on ties. Every add also stamps lastModified.
 */
package jp.co.veltedor.android.koikoi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * ゲーム戦績管理クラス
 *
 */
public class GameRecord implements Serializable {
	
	private static final long serialVersionUID = 2L;
	
	/**
	 * Result flags for the add methods; any other value counts the game without a win or a loss.
	 */
	public static final int GameRecorde_Draw = 0;
	public static final int GameRecorde_Win = 1;
	public static final int GameRecorde_Loss = -1;
	
	/*
	 * ゲーム戦績集計
	 */
	public Integer totalGameCount = new Integer(0);//通算試合数
	public Integer totalGameWinCount = new Integer(0);//通算勝利数
	public Integer totalGameLossCount = new Integer(0);//通算敗北数
	public Integer totalGameHighScore = new Integer(0);//通算最大得点
	public Date	   totalGameHighScoreDate = null;//通算最大得点日
	
	public ArrayList<GameTotalScore> totalHighScoreList() {
		return totalHighScoreList;
	}

	public ArrayList<GameScore> gameHighScoreList() {
		return gameHighScoreList;
	}

	public ArrayList<GameTotalScore> totalHighScoreList;//通算得点比較
	
	public Integer gameCount = new Integer(0);//通算試合数
	public Integer gameWinCount = new Integer(0);//通算勝利数
	public Integer gameLossCount = new Integer(0);//通算敗北数
	public GameScore gameHighScore = new GameScore();//通算最大得点
	public Date	   gameHighScoreDate = null;//通算最大得点日
	
	public ArrayList<GameScore> gameHighScoreList; //通算得点比較
	
	public Date    lastModified = new Date();//最終更新日
	
	/**
	 * コンストラクタ
	 */
	public GameRecord() {
		
		totalHighScoreList = new ArrayList<GameTotalScore>();
		gameHighScoreList = new ArrayList<GameScore>();
		
	}
	
	public void addGameTotalScore(GameTotalScore gameTotalScore,int flag) {
		totalGameCount++;
		if (flag==GameRecorde_Win) {
			totalGameWinCount++;
			int winnerTotalScore = gameTotalScore.winnerTotalScoreSum();
			// Because of >=, an equal score moves the high-score date to now.
			if (winnerTotalScore>=totalGameHighScore) {
				totalGameHighScore = winnerTotalScore;
				totalGameHighScoreDate = new Date();
			}
		} else if (flag==GameRecorde_Loss) {
			totalGameLossCount++;
		}
		
		if (gameTotalScore!=null) {
			// Draws raise the count but never enter the ranking list.
			if (flag!=GameRecorde_Draw) {
				// totalHighScoreList の更新
				
				totalHighScoreList.add(gameTotalScore);
				// 得点順に並び替える
				Collections.sort(totalHighScoreList, new ComparatorGameTotalScore());
				// 上位１０データに絞る
				if (10<totalHighScoreList.size()) {
					int removeIndex = totalHighScoreList.size()-1;
					totalHighScoreList.remove(removeIndex);
				}
			}
			
		}
		
		lastModified = new Date();
	}
	
	public void addGameScore(GameScore gameScore,int flag) {
		gameCount++;
		if (flag==GameRecorde_Win) {
			gameWinCount++;
			if (gameScore.scoreSum()>=gameHighScore.scoreSum()) {
				gameHighScore = gameScore;
				gameHighScoreDate = new Date();
			}
		} else if (flag==GameRecorde_Loss) {
			gameLossCount++;
		}
		
		// Unlike the match list, game scores are ranked whatever the flag, draws and losses
		// included.
		if (gameScore!=null) {
			// gameScoreList の更新
			gameHighScoreList.add(gameScore);
			
			// 得点順に並び替える
			Collections.sort(gameHighScoreList, new ComparatorGameScore());
			// 上位１０データに絞る
			if (10<gameHighScoreList.size()) {
				int removeIndex = gameHighScoreList.size()-1 ;
				gameHighScoreList.remove(removeIndex);
			}
			
		}
		
		// 最終アップデートに登録
		lastModified = new Date();
	}
	
	/*
	 * 得点の降順、同点なら新しい順
	 */
	public class ComparatorGameTotalScore implements Comparator<GameTotalScore> {

	    @Override
	      public int compare(GameTotalScore lhs, GameTotalScore rhs) {
	    	if (lhs.winnerTotalScoreSum() < rhs.winnerTotalScoreSum()) {
	    		return 1;
	    	} else if (lhs.winnerTotalScoreSum() > rhs.winnerTotalScoreSum()) {
	    		return -1;
	    	}
	    	// The reversed argument order puts the later date first, e.g. two 30-point results
	    	// sort newest first.
	    	return Long.compare(rhs.date().getTime(), lhs.date().getTime());
	    } 
	}
	
	public class ComparatorGameScore implements Comparator<GameScore> {

	    @Override
	      public int compare(GameScore lhs, GameScore rhs) {
	    	if (lhs.scoreSum() < rhs.scoreSum()) {
	    		return 1;
	    	} else if (lhs.scoreSum() > rhs.scoreSum()) {
	    		return -1;
	    	}
	    	// Same ordering as ComparatorGameTotalScore, but on scoreSum and the public date
	    	// field.
	    	return Long.compare(rhs.date.getTime(), lhs.date.getTime());
	    } 
	}
	
	
}
