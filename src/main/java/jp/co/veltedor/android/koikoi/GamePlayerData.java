/*
 * Serializable state of one player that GamePlayer reads and writes: player number, current and
 * per-round scores, name, last reported score and the auto play flag.
 */
package jp.co.veltedor.android.koikoi;

import java.io.Serializable;
import java.util.ArrayList;

public class GamePlayerData implements Serializable {
	private static final long serialVersionUID = 2L;

	public Integer _playerNum;

	/*
	 * スコア構造体
	 */
	public GameScore gameScore = new GameScore();

	/*
	 * スコアリスト　一局単位用
	 */
	public ArrayList<GameScore> gameScoreList = new ArrayList<GameScore>();
	
	/*
	 * このユーザーの名前
	 */
	public String name;
	
	/*
	 * (１つ前の）スコア
	 */
	public Integer _prevScore;
	
	/*
	 * 自動設定
	 */
	public Boolean autoPlay;

}
