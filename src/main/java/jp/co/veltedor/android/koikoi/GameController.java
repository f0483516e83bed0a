/*
 * Runs a two-player koikoi card match as a lazily created singleton that owns the card stack
 * views, two GamePlayer objects, a serializable GameData and a persistent GameRecord of results.
 * Play moves through command methods that each stamp the time and command type, then hand off to
 * the next step through animation-completion runnables, a Timer, overlays or dialogs: choose
 * dealer, deal, wait for a throw, throw, draw from Yama, score check, then change player or finish
 * the round, over twelve rounds. setup must be given the activity before any command runs, because
 * every view reference is looked up there. SaveGame copies the view and player state into GameData
 * and serializes it to a private file; RestorGame reads it back into the views and then deletes
 * the file.
 */
package jp.co.veltedor.android.koikoi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GameController {
	private static final String TAG = "GameController";
	private Activity mActivity;
	
	/**
	 * Wall-clock time of the most recent command, taken from System.currentTimeMillis() in
	 * updateLastCommandTimeMsec; it stays 0 until the first command.
	 */
	private long	mLastCommandTimeMsec;
	public long getLastCommandTimeMsec() { return this.mLastCommandTimeMsec; }
	
	public int getCurrentCommandType(){ 
		return mGameData.mCurrentCommandType;
	}
	
	/**
	 * Command type codes kept in mGameData.mCurrentCommandType, so a saved game records the step
	 * it stopped at; RestorGame resumes play only for CommandType_WaitThrowCard with player0 to
	 * move.
	 */
	static final int CommandType_NewGame			= 1;
	static final int CommandType_NewDemo			= 2;
	static final int CommandType_StopGame		= 3;
	static final int CommandType_PauseGame		= 4;
	static final int CommandType_ChooseDealer		= 5;
	static final int CommandType_Deal				= 6;
	static final int CommandType_WaitThrowCard	= 7;
	static final int CommandType_ThrowCard		= 8;
	static final int CommandType_SelectCard		= 9;
	static final int CommandType_OneMoreDeal		= 10;
	static final int CommandType_ScoreCheck		= 11;
	static final int CommandType_ChangePlayer		= 12;
	static final int CommandType_GameFinish		= 13;
	static final int CommandType_NoGameFinish		= 14;
	static final int CommandType_GameContinue		= 15;
	static final int CommandType_ShowScore		= 16;
	static final int CommandType_ConfirmContinueGame = 17;


	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static GameController sGameController;
	
	/**
	 * Stack views found by id in setup and null before it; setup wires the my* stacks to player0
	 * and the your* stacks to player1, and Yama is the stack that is shuffled and drawn from.
	 */
	public BaCardStackView Ba; 
	public YamaCardStackView Yama;
	public TorifudaCardStackView yourTorifuda;
	public TefudaCardStackView yourTefuda;
	public TorifudaCardStackView myTorifuda;
	public TefudaCardStackView myTefuda;
	
	/**
	 * Null after setup until commandDeal picks the dealer's player; checkTeyaku, SaveGame and the
	 * command chain dereference it.
	 */
	public GamePlayer currentPlayer;
	public GamePlayer player0;		// player0: me
	public GamePlayer player1;		// player1: opponent
	
	public GameRecord	gameRecord;
	
	public GameInfoView gameInfoView;
	public GameScoreView gameScoreView;
	public GameAlertView gameAlertView;
	public GameSelectWhichCardView gameSelectWhichCardView;
	public GameAnimationView gameAnimationView;
	private Handler	mHandler;
	
	/**
	 * Replaced as a whole by RestorGame, so code must not keep its own reference to the old
	 * GameData object.
	 */
	public GameData	mGameData;
	private static final String GAME_DATA_FILENAME = "jp.co.veltedor.android.koikoi.game_data2.dat";
	private static final String GAME_RECORD_FILENAME = "jp.co.veltedor.android.koikoi.gamerecord2.dat";
	
	public static final int GameStatus_Ready = 0;
	public static final int GameStatus_Playing = 1;
	public static final int GameStatus_Pause = 2;
	public static final int GameStatus_Finished = 3;

	/**
	 * nothing marks a drawn round in _gameRoundScore, while unknown is the value resetAllGame
	 * writes into every round slot.
	 */
	public static final int GamePlayerNum_nothing = -2;
	public static final int GamePlayerNum_unknown = -1;
	public static final int GamePlayerNum_me = 0;
	public static final int GamePlayerNum_opponent = 1;

	public static final int GameMode_Playing = 0;
	public static final int GameMode_Demo = 1;

	/**
	 * Round indexes in mGameData._gameRound run from 0 to GAME_ROUND_MAX-1; updateGameInfo shows
	 * index 0 as "1/12".
	 */
	public static final int GAME_ROUND_MAX = 12;		// 全12ラウンド
	public static final int GAME_FINISHE_ROUND = GAME_ROUND_MAX;
	
	
	/**
	 * loadGameRecord runs here and uses KoikoiApp's context, so the application must already
	 * exist; the Handler binds to the Looper of the constructing thread, which is where
	 * finishChooseDealer's timer posts commandDeal.
	 */
	public GameController(){
		mLastCommandTimeMsec = 0;
		
		// ゲームデータを生成
		mGameData = new GameData();
		
		mHandler = new Handler();
		
		player0 = new GamePlayer(GamePlayerNum_me);
		player1 = new GamePlayer(GamePlayerNum_opponent);
		
		gameRecord = new GameRecord();
		
		loadGameRecord();
		
		return;
	}
	
	/**
	 * Only tablets may rotate, and only while the game is not Playing or while player0 is being
	 * waited on for a throw; on other devices this always returns false, so needLockScreen is
	 * always true.
	 */
	public boolean canRotateScreen(){
		if( Misc.IsTablet(mActivity) ){
			if( mGameData._gameStatus != GameController.GameStatus_Playing ||
				( currentPlayer == player0 && 
				  mGameData.mCurrentCommandType == GameController.CommandType_WaitThrowCard )	){
				return true;
			}
		}
		return false;
	}
	
	public boolean needLockScreen(){
		return !canRotateScreen();
	}
	
	/**
	 * Every command calls this first, so mCurrentCommandType always names the latest command even
	 * when that command then returns early. Before setup mActivity is null and the orientation
	 * lock is skipped.
	 */
	public void updateLastCommandTimeMsec(int commandType){
		mLastCommandTimeMsec = System.currentTimeMillis();
		
		mGameData.mCurrentCommandType = commandType;
		
		// 状態に応じてスクリーンの回転をロックする
		KoikoiActivity activity = (KoikoiActivity)mActivity;
		if( activity != null ){
			activity.LockScreenOrientation(needLockScreen());
		}		
	}
	
	private void setGameStatus(int status){ 
		this.mGameData._gameStatus = status; 
	}
	
	private void setCurrentPlayer(GamePlayer newPlayer){
		currentPlayer = newPlayer;
	}
	
	public static GameController getInstance(){
		if( sGameController == null ){
			sGameController = new GameController();
		}
		return sGameController;
	}
	
	
	/**
	 * Needs setup to have run, since the restored stack data is pushed straight into the view
	 * fields. On success it also re-resolves currentPlayer and redraws; the save file is deleted
	 * on success and on any exception, so a save restores at most once, and the result is that of
	 * deleteFile.
	 */
	public boolean RestorGame() {
		boolean ret = false;
		Context context = KoikoiApp.getInstance().getApplicationContext();
		try (FileInputStream is  = context.openFileInput(GAME_DATA_FILENAME)) {
		    ObjectInputStream ois = new ObjectInputStream(is);
		    final GameData gameData = (GameData)ois.readObject();
		    if( gameData != null ){
		    	mGameData = gameData;
		    	
		    	Ba.setCardStackData(mGameData.BaStackData);
		    	Yama.setCardStackData(mGameData.YamaStackData);
				myTefuda.setCardStackData( mGameData.myTefudaStackData);
				myTorifuda.setCardStackData(mGameData.myTorifudaStackData);
				yourTorifuda.setCardStackData(mGameData.yourTorifudaStackData);
				yourTefuda.setCardStackData(mGameData.yourTefudaStackData);
				
				player0.setPlayerData(mGameData.player0Data);
				player1.setPlayerData(mGameData.player1Data);

				
				// currentPlayer is found by matching the stored player number; if neither player
				// matches, it keeps whatever value it had.
				if( mGameData.currentPlayerNum == mGameData.player0Data._playerNum){
					currentPlayer = player0;
				}else if( mGameData.currentPlayerNum == mGameData.player1Data._playerNum){
					currentPlayer = player1;
				}
				
				refresh();
				updateGameInfo();
		    	
				// Only player0's wait-for-throw state is re-entered, which again makes the hand
				// clickable and blinks the matching cards; any other saved step is drawn but not
				// restarted.
				if( mGameData.mCurrentCommandType == GameController.CommandType_WaitThrowCard &&
					currentPlayer == player0 ){
					commandWaitThrowCard();
				}
		    	
		    	ret = context.deleteFile(GAME_DATA_FILENAME);
		    }
		    ois.close();
		    
		    return ret;
		} catch (Exception e) {
		    Log.d(TAG,"==RestorGame Error:"+ e.toString());
		    ret = context.deleteFile(GAME_DATA_FILENAME);
		    return ret;
		}
	}
	
	/**
	 * Copies every stack and both players into GameData before writing it. currentPlayer must be
	 * set, since its player number is read, so this works only after a deal. Write errors are
	 * swallowed and give false.
	 */
	public boolean SaveGame(){
		boolean ret = false;
		if( mGameData==null ){ return ret; }
		
		mGameData.BaStackData = Ba.getCardStackData();
		mGameData.YamaStackData = Yama.getCardStackData();
		mGameData.myTefudaStackData = myTefuda.getCardStackData();
		mGameData.myTorifudaStackData = myTorifuda.getCardStackData();
		mGameData.yourTorifudaStackData = yourTorifuda.getCardStackData();
		mGameData.yourTefudaStackData = yourTefuda.getCardStackData();
		mGameData.player0Data = player0.getPlayerData();
		mGameData.player1Data = player1.getPlayerData();
		mGameData.currentPlayerNum = currentPlayer.mGamePlayerData._playerNum;
		
		Context context = KoikoiApp.getInstance().getApplicationContext();	        
		try (FileOutputStream os = context.openFileOutput(GAME_DATA_FILENAME,Context.MODE_PRIVATE)) {
		    ObjectOutputStream oos = new ObjectOutputStream(os);
		    oos.writeObject(mGameData);
		    oos.close();
		    ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
	
	
	/**
	 * Logs a single round only in Playing mode, so demo rounds never reach the record. A null
	 * winner is logged as a draw with a null score; any winner other than player0 counts as a
	 * loss.
	 */
	public void addGameScore(GamePlayer winnerPlayer){
		if( mGameData._gameMode == GameController.GameMode_Playing && gameRecord != null ){
			GameScore winScore = null;
			if( winnerPlayer != null ){
				winScore = winnerPlayer.gameScore();
			}
			
			// 0: 勝者なし, 1: player0 の勝ち, -1: player1 の勝ち
			int result = GameRecord.GameRecorde_Draw;
			if( winnerPlayer == null ){
				result = GameRecord.GameRecorde_Draw;
			}else if( winnerPlayer == player0 ){
				result = GameRecord.GameRecorde_Win;
			}else{
				result = GameRecord.GameRecorde_Loss;
			}
			
			gameRecord.addGameScore(winScore,result);
			saveGameRecord();
		}
	}
	
	/**
	 * Unlike addGameScore this runs in every mode; it logs a GameTotalScore built from both
	 * players with win, loss or draw judged from player0's side.
	 */
	public void addTotalGameScore(GamePlayer winnerPlayer){
		if( gameRecord != null ){
			int totalscore0 = 0;
			if( winnerPlayer == player0 ){
				totalscore0 = getTotalScore(GamePlayerNum_me);
			}
			
			// 0: 勝者なし, 1: player0 の勝ち, -1: player1 の勝ち
			int result = GameRecord.GameRecorde_Draw;
			if( winnerPlayer != null ){
				if( winnerPlayer == player0 ){
					result = GameRecord.GameRecorde_Win;
				}else{
					result = GameRecord.GameRecorde_Loss;
				}			
			}

			GameTotalScore ts = new GameTotalScore(player0,player1);
			gameRecord.addGameTotalScore(ts,result);
			saveGameRecord();
		}
	}
	
	/**
	 * Any failure, including a missing file on first launch, leaves the empty GameRecord made in
	 * the constructor in place.
	 */
	public void loadGameRecord() {
		Context context = KoikoiApp.getInstance().getApplicationContext();
		try (FileInputStream is  = context.openFileInput(GAME_RECORD_FILENAME)) {
		    ObjectInputStream ois = new ObjectInputStream(is);
		    final GameRecord newRecord = (GameRecord)ois.readObject();
		    if( newRecord != null ){
		    	gameRecord = newRecord;
		    }
		    ois.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Overwrites the whole record file each call; write errors are swallowed and give false.
	 */
	public boolean saveGameRecord(){
		boolean ret = false;
		if( gameRecord == null ){ return ret; }
		
		Context context = KoikoiApp.getInstance().getApplicationContext();	        
		try (FileOutputStream os = context.openFileOutput(GAME_RECORD_FILENAME,Context.MODE_PRIVATE)) {
		    ObjectOutputStream oos = new ObjectOutputStream(os);
		    oos.writeObject(gameRecord);
		    oos.close();
		    ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Replaces the record with an empty one and persists it at once, so the cleared state survives
	 * a restart.
	 */
	public void deleteGameRecord(){
		gameRecord = new GameRecord();
		saveGameRecord();
	}
	
	public GameRecord getGameRecord(){
		return gameRecord;
	}
	
	/**
	 * Must run before any other method that touches views. Order matters: gameInfoView has to
	 * receive its torifuda stacks before recalcFrmae asks it to refresh counts. Each player is
	 * given its own hand, its own captured stack and the opponent's captured stack, with player1
	 * always automatic here.
	 */
	public void setup(Activity activity) {
		mActivity = activity;
		
		gameInfoView = (GameInfoView)mActivity.findViewById(R.id.gameInfoView);
		gameScoreView = (GameScoreView)mActivity.findViewById(R.id.gameScoreView);
		gameAlertView = (GameAlertView)mActivity.findViewById(R.id.gameAlertView);
		gameSelectWhichCardView = (GameSelectWhichCardView)mActivity.findViewById(R.id.gameSelectWhichCardView);
		
		gameAnimationView = (GameAnimationView)mActivity.findViewById(R.id.animationView);
		
		gameInfoView.setVisibility(View.VISIBLE);
		gameScoreView.setVisibility(View.INVISIBLE);
		gameAlertView.setVisibility(View.INVISIBLE);
		gameSelectWhichCardView.setVisibility(View.INVISIBLE);

		gameScoreView.setPlayer0(player0);
		gameScoreView.setPlayer1(player1);

		Ba = (BaCardStackView)mActivity.findViewById(R.id.Ba);
		Yama = (YamaCardStackView)mActivity.findViewById(R.id.Yama);
		myTefuda = (TefudaCardStackView)mActivity.findViewById(R.id.myTefuda);
		myTorifuda = (TorifudaCardStackView)mActivity.findViewById(R.id.myTorifuda);
		yourTorifuda = (TorifudaCardStackView)mActivity.findViewById(R.id.yourTorifuda);
		yourTefuda = (TefudaCardStackView)mActivity.findViewById(R.id.yourTefuda);

		gameInfoView.setTorifudaCardStack1(yourTorifuda);
		gameInfoView.setTorifudaCardStack2(myTorifuda);
		
		
		recalcFrmae();
		recalcCardSize();
		
		// Only Yama and player1's hand are face down; newGame later decides whether player0 plays
		// automatically.
		Yama.setOpened(false);
		yourTefuda.setOpened(false);
		yourTorifuda.setOpened(true);
		myTefuda.setOpened(true);
		myTorifuda.setOpened(true);
		Ba.setOpened(true);
		
		
		myTefuda.setEnableKeyEvent(true);
		
		player1.setTefuda(yourTefuda);
		player1.setTorifuda(yourTorifuda);
		player1.setOthersTorifuda(myTorifuda);
		player1.setAutoPlay(true);

		player0.setTefuda(myTefuda);
		player0.setTorifuda(myTorifuda);
		player0.setOthersTorifuda(yourTorifuda);
		player0.setAutoPlay(false);
		
		currentPlayer = null;
		
		return;
	}
	
	public int gemeRound(){
		return mGameData._gameRound;
	}
	
	/**
	 * Example: during round index 3 while Playing this gives 2; after the last round sets Finished
	 * it gives the current index. Before any round has finished it gives -1.
	 */
	public int lastFinishedRound(){
		if( mGameData._gameStatus == GameController.GameStatus_Finished){
			return mGameData._gameRound;
		}
		return (mGameData._gameRound-1);
	}
	
	public int gameMode(){
		return mGameData._gameMode;
	}
	
	public int gameStatus(){
		return mGameData._gameStatus;
	}
	
	/**
	 * Sums scoreSum over the rounds whose winner equals playerNum, so drawn rounds (winner
	 * nothing, score 0) count for nobody. Example: player0 wins rounds 0 and 2 with 5 and 3
	 * points, giving 8. Every one of the twelve slots must be non-null.
	 */
	public int getTotalScore(int playerNum){
		int totalScore = 0;
		for( int i=0; i<GAME_ROUND_MAX; i++){
			if( mGameData._gameRoundScore[i].winner == playerNum ){
				totalScore += mGameData._gameRoundScore[i].scoreSum;
			}
		}
		return totalScore;
	}
	
	/**
	 * Reads the running score of the round in progress from the player objects; any other
	 * playerNum gives 0.
	 */
	public int getGameScore(int playerNum){
		int gameScore = 0;
		if( playerNum == GamePlayerNum_me ){
			gameScore = player0.mGamePlayerData.gameScore.scoreSum();
		}else if( playerNum == GamePlayerNum_opponent ){
			gameScore = player1.mGamePlayerData.gameScore.scoreSum();
		}
		return gameScore;
	}
	
	
    private void recalcFrmae()
    {
      gameInfoView.refreshTorifudaCount( GamePlayerNum_me );
      gameInfoView.refreshTorifudaCount( GamePlayerNum_opponent );
    }
    
    /**
     * Shrinks cards to fit the most cramped stack: each stack proposes the card height it can hold
     * and the smallest nonzero one wins, starting from CardView.defaultWidth(), so the height
     * never exceeds that value.
     */
    private void recalcCardSize()
    { int i;
      float h;
      /*---- 各カードスタックに収まる最小の札の高さを求める ----*/
      float newW = CardView.defaultWidth();
      CardStackView cardStacks[] = new CardStackView[]{
    		  Ba, Yama, 
    		  myTefuda, myTorifuda, 
				  yourTorifuda , yourTefuda};
      for( i=0; i<cardStacks.length; i++ )
      { if( cardStacks[i]!=null ){
	        h = (cardStacks[i].calcCardHeight() );
	        if( h!=0 && h < newW ){
	        	newW = h;
	        }
        }
      }

      { int wNew = (int)((CardView.defaultWidth() / CardView.defaultHeight()) * newW);
        int hNew = (int)newW;
        CardView.setWidth( wNew, hNew );
      }
    }
	
    /**
     * Resizes first so every stack redraws with the new card size, then refreshes both torifuda
     * counters.
     */
    public void refresh()
    {
    	recalcFrmae();
	    recalcCardSize();
	    Yama.refresh(false);
	    Ba.refresh(false);
	    myTefuda.refresh(false);
	    myTorifuda.refresh(false);
	    yourTefuda.refresh(false);
	    yourTorifuda.refresh(false);
	    gameInfoView.refreshTorifudaCount(GamePlayerNum_me);
	    gameInfoView.refreshTorifudaCount(GamePlayerNum_opponent);
    }
    
    /**
     * Used between rounds: empties every stack and resets each player's current score, but keeps
     * the per-round table and score lists that the running totals come from.
     */
    public void resetCurrentGame(){
    	removeAllCardFromCardStack();
		updateGameInfo();
	    clearTorifudaInfo();
	    
	    player1.resetScore();
		player0.resetScore();
    }
    
    /**
     * Full reset for a new match, including the round index. The round table is cleared only when
     * it exists with exactly GAME_ROUND_MAX entries, and null slots are skipped.
     */
    public void resetAllGame(){
    	player1.resetScore();
		player0.resetScore();

		// 全ゲームのスコアをクリア
		player0.resetScoreList();
		player1.resetScoreList();
		
		// 全ゲームの点数をクリア
		mGameData._gameRound = 0;
		
		if( mGameData._gameRoundScore != null && 
			mGameData._gameRoundScore.length == GAME_ROUND_MAX ){
			
			for( int i=0; i<GAME_ROUND_MAX; i++){
				if( mGameData._gameRoundScore[i] != null ){
					mGameData._gameRoundScore[i].scoreSum = 0;
					mGameData._gameRoundScore[i].winner = GamePlayerNum_unknown;
				}
			}
		}
    }
    
    /**
     * Any player other than player0, including null, refreshes the opponent's counter.
     */
    public void updateTorifudaInfo(GamePlayer torifudaPlayer){
    	int playerNum = GamePlayerNum_me;
    	if( torifudaPlayer == player0 ){
    		playerNum = GamePlayerNum_me;
    	}else{
    		playerNum = GamePlayerNum_opponent;
    	}
    	gameInfoView.refreshTorifudaCount(playerNum);
    }
    
    public void clearTorifudaInfo(){
    	gameInfoView.hideTorifudaCount();
    }
    
	
	/**
	 * Only the Playing status fills the round and both score lines; Ready, Pause and Finished show
	 * a single message, leaving the other fields empty.
	 */
	public void updateGameInfo(){
		String message = "";
		String roundScore = "";
		String otherPlayerScore="";
		String currentPlayerScore="";
		
		
		int SCORE = getGameScore(GamePlayerNum_me);
		int OpScore = getGameScore(GamePlayerNum_opponent);
		int totalScore = getTotalScore(GamePlayerNum_me);
		int totalOpScore = getTotalScore(GamePlayerNum_opponent);
		String koikoiScoreUnit = mActivity.getString(R.string.label_KOIKOI_SCORE_UNIT);
		
		switch( mGameData._gameStatus )
		{ case GameStatus_Ready:
			message = mActivity.getString(R.string.message_Game_Ready);
			break;
		case GameStatus_Playing:
			roundScore = mActivity.getString(R.string.label_game) + " " + (mGameData._gameRound+1) + "/"+GAME_ROUND_MAX;
			otherPlayerScore = 
					mActivity.getString(R.string.label_score)+ " " +OpScore + koikoiScoreUnit + "\n"+ 
					mActivity.getString(R.string.label_total) + " " + totalOpScore + koikoiScoreUnit;
			currentPlayerScore = 
					mActivity.getString(R.string.label_score) + " " + SCORE + koikoiScoreUnit + "\n"+ 
					mActivity.getString(R.string.label_total) + " " + totalScore + koikoiScoreUnit;
			break;
		case GameStatus_Pause:
			message = mActivity.getString(R.string.message_Game_Pause);
			break;
		case GameStatus_Finished: 
			message = mActivity.getString(R.string.message_Game_Finished);
			break;
		}
		gameInfoView.setGameInfo(message, roundScore, otherPlayerScore , currentPlayerScore);
		gameInfoView.invalidate();
	}
    
	/**
	 * The status is set to Playing before commandChooseDealer, because that command returns at
	 * once otherwise. The dealer preset here is overwritten once finishChooseDealer compares the
	 * drawn cards.
	 */
	public void newGame(int gameMode){
    	refresh();
	
    	setGameStatus(GameController.GameStatus_Ready);
		resetAllGame();
		
		mGameData._dealerPlayerNum = GamePlayerNum_me;		// 親はプレイヤー
		
		mGameData._gameMode = gameMode;
    	if( mGameData._gameMode == GameController.GameMode_Demo ){
    		player0.setAutoPlay(true);		// プレイヤーは自動
    		player1.setAutoPlay(true);		// 相手も自動
    	}else if( mGameData._gameMode == GameController.GameMode_Playing ){
    		player0.setAutoPlay(false);		// プレイヤーは手動
    		player1.setAutoPlay(true);		// 相手は自動
    	}
    	
    	setGameStatus(GameController.GameStatus_Playing);
    	
    	commandChooseDealer();
    	updateGameInfo();
    	clearTorifudaInfo();
    	
	    return;
	}
	
	/**
	 * Ends one round: records it when the round index is in range, stores the winner and score in
	 * the round table, picks the next dealer, then shows the score overlay and schedules either
	 * nextGame or finishAllGame.
	 */
	public void finishGame(GamePlayer winnerPlayer){
		
		updateGameInfo();
		clearTorifudaInfo();
		
		// ゲームスコアを保存
		if( (mGameData._gameRound >= 0) &&
			(mGameData._gameRound < GAME_ROUND_MAX) ){
			
			// ゲームログに追加
			addGameScore(winnerPlayer);
			
			if( winnerPlayer != null ){
				winnerPlayer.saveScore(mGameData._gameRound);		// ラウンドのスコアを保存
				int winnerPlayerNum = GamePlayerNum_unknown;
				if( winnerPlayer == player0 ){
					// player0(プレイヤー）の勝ち
					winnerPlayerNum = GamePlayerNum_me;
				}else{
					// player1(相手）の勝ち
					winnerPlayerNum = GamePlayerNum_opponent;
				}
				mGameData._gameRoundScore[mGameData._gameRound].winner = winnerPlayerNum;
				mGameData._gameRoundScore[mGameData._gameRound].scoreSum = winnerPlayer.gameScore().scoreSum();
				
				// Only a human-played player0 win is submitted through the activity; demo rounds
				// never are.
				if( player0.autoPlay() == false && 
					winnerPlayerNum == GamePlayerNum_me ){
					//my score submit!
					int myscore = mGameData._gameRoundScore[mGameData._gameRound].scoreSum;
					((KoikoiActivity)mActivity).submitOneGameScore(myscore);
				}
			}else{
				// ドロー
				mGameData._gameRoundScore[mGameData._gameRound].winner = GamePlayerNum_nothing;
				mGameData._gameRoundScore[mGameData._gameRound].scoreSum = 0;
			}
			
			if( winnerPlayer != null ){
				// The round winner deals next. A drawn round swaps the dealer instead.
				setDealerPlayer(mGameData._gameRoundScore[mGameData._gameRound].winner);
			}else{
				changeDealerPlayer();
			}

		}
				
		
		// Delay before the follow-up runs: 2000 ms in demo and 5000 ms otherwise; the final round
		// uses 2000 ms in demo and 0 otherwise.
		int delayTime = 2000;
		if( mGameData._gameMode != GameMode_Demo ){
			delayTime = 5000;
		}
		
		// 最終ゲームかどうかチェック
		if( mGameData._gameRound < GAME_ROUND_MAX-1 ){
			commandShowScore(new Runnable() {
	              @Override
	              public void run(){
	            	  nextGame();
	              }
	            },delayTime);
		}else{
			// 全ゲーム終了!
			if( gameMode() == GameMode_Demo ){
				delayTime = 2000;
			}else{
				delayTime = 0;
			}
			commandShowScore(new Runnable() {
	              @Override
	              public void run(){
	            	  finishAllGame();
	              }
	            },delayTime);
		}
	}
	
	/**
	 * Swaps only between me and opponent; any other stored value is left as it is.
	 */
	public void changeDealerPlayer() {
        // 親を変更
        if( mGameData._dealerPlayerNum == GamePlayerNum_me ){
        	mGameData._dealerPlayerNum = GamePlayerNum_opponent;
        }else if( mGameData._dealerPlayerNum == GamePlayerNum_opponent){
        	mGameData._dealerPlayerNum = GamePlayerNum_me;
        }
	}
	
	public void setDealerPlayer(int dealerPlayerNum){
		mGameData._dealerPlayerNum = dealerPlayerNum;
	}
	
	
	/**
	 * Advances the round and deals again; on the last round index it does nothing, so the round
	 * never passes GAME_ROUND_MAX-1.
	 */
	public void nextGame(){
		if( mGameData._gameRound < GAME_ROUND_MAX-1 ){
			mGameData._gameRound++;
			
			resetCurrentGame();		// スコアはクリアしない
			commandDeal();
		}
	}
	
	/**
	 * Compares the two twelve-round totals: a higher player0 total wins and is submitted through
	 * the activity, a lower one loses and equal totals draw. The status becomes Finished first, so
	 * later commands stop at their Playing checks.
	 */
	public void finishAllGame(){
		GamePlayer winnerPlayer = null;
		setGameStatus(GameController.GameStatus_Finished);
		String message = "";
		
		int score = getTotalScore(GamePlayerNum_me);
		int oppScore = getTotalScore(GamePlayerNum_opponent);
		if( score > oppScore ){
			// 勝ち!
			winnerPlayer = player0;
			message = mActivity.getString(R.string.message_you_win);

			((KoikoiActivity)mActivity).submit12GamesScore(score);

		}else if( score < oppScore ){
			winnerPlayer = player1;
			message = mActivity.getString(R.string.message_you_lose);
		}else{
			winnerPlayer = null;
			message = mActivity.getString(R.string.message_draw_game);

		}


		String koikoiScoreUnit = mActivity.getString(R.string.label_KOIKOI_SCORE_UNIT);
		String finalScore = mActivity.getString(R.string.label_total_score) + "\n" +
							score + koikoiScoreUnit + " - " + oppScore + koikoiScoreUnit; 
		addTotalGameScore(winnerPlayer);
		
		// demoモードでない場合
		if( gameMode() == GameMode_Playing ){
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(message);
			builder.setMessage(finalScore);
			
			builder.setNegativeButton( mActivity.getString(R.string.label_ok), new DialogInterface.OnClickListener() {     

				@Override
			    public void onClick(DialogInterface dialog, int which) {
					commandChangePlayer();
					
					((KoikoiActivity)mActivity).showInterstitialAdView();
				}
			});
			
			builder.setCancelable(false);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}else{
			commandShowAlert(message, finalScore, null, 0);
		}
		updateGameInfo();
		clearTorifudaInfo();


		return;
	}
	
	/**
	 * Command
	 **/

	public void commandNewGame(){
		// Starts a human match; newGame makes player0 manual and player1 automatic.
		updateLastCommandTimeMsec(CommandType_NewGame);
		newGame(GameController.GameMode_Playing);
	}
	
	public void commandNewDemo(){
		// Starts a demo in which newGame makes both players automatic.
		updateLastCommandTimeMsec(CommandType_NewDemo);
		newGame(GameController.GameMode_Demo);
	}
	
	/**
	 * Leaves the table in the Ready state with all cards shuffled back into Yama and every score
	 * cleared, so the next commandNewGame starts from an empty record of rounds.
	 */
	public void commandStopGame()
	{

		updateLastCommandTimeMsec(CommandType_StopGame);

		setGameStatus(GameController.GameStatus_Ready);
		
		resetAllGame();		// スコアも含めリセット
		
		// 牌をリフレッシュ
	    recalcCardSize();
		removeAllCardFromCardStack();
		Yama.setCardViews(CardView.allCardViews());
		Yama.shuffle();
		
		closeOverlayView();
		updateGameInfo();
		clearTorifudaInfo();

		return;
	}
	
	/**
	 * Toggles between Playing and Pause. The commands that check Playing return early while
	 * paused, which halts the chain; resuming only restores the status and closes overlays and
	 * issues no command itself.
	 */
	public void commandPauseGame()
	{

		updateLastCommandTimeMsec(CommandType_PauseGame);

		if( gameStatus() == GameController.GameStatus_Playing ){
			setGameStatus(GameController.GameStatus_Pause);
		}else if( gameStatus() == GameController.GameStatus_Pause ){
			setGameStatus(GameController.GameStatus_Playing);
			closeOverlayView();
		}
		return;
	}
	
	/**
	 * Queued move animations are dropped before the stacks are emptied; player0's hand is also
	 * made unclickable until commandWaitThrowCard enables it again.
	 */
	public void removeAllCardFromCardStack()
	{
		// 全カードのアニメーションをキャンセル
		gameAnimationView.removeAllMoveCards();
		
		Yama.removeAllCards();
		Ba.removeAllCards();
		yourTefuda.removeAllCards();
		yourTorifuda.removeAllCards();
		myTefuda.removeAllCards();
		myTefuda.setClickable(false);
		myTorifuda.removeAllCards();
		
		return;
	}
	
	/**
	 * Fills Yama with every card, shuffles, and draws pairs from its end until the two cards
	 * differ in month, so the later comparison cannot tie on month. Example: with n cards the
	 * first pair is at n-1 and n-2, the next at n-3 and n-4.
	 */
	public void commandChooseDealer()
	{

		updateLastCommandTimeMsec(CommandType_ChooseDealer);

		CardView card1,card2;

		if( mGameData._gameStatus != GameController.GameStatus_Playing ){
			return;
		}

		// 牌をリフレッシュ
	    recalcCardSize();
		removeAllCardFromCardStack();
		Yama.setCardViews(CardView.allCardViews());
		Yama.shuffle();
		
		yourTefuda.setOpened(false);
		yourTorifuda.setOpened(true);
		myTorifuda.setOpened(true);
		
		// 2枚ひくが親を選択するので別の月の牌を選択する
		int i = Yama.count()-1;
		do{
			card1 = Yama.cardViewAtIndex(i--);
			card2 = Yama.cardViewAtIndex(i--);
		}while( card1._month == card2._month );
		
    	// Both cards go to Ba, which is empty at this point, so finishChooseDealer finds them at
    	// indexes 0 and 1.
    	gameAnimationView.addMoveCard(card1, Ba);
    	gameAnimationView.addMoveCard(card2, Ba);
    	
    	Runnable nextRunner = new Runnable() {
              @Override
              public void run(){
            	  finishChooseDealer();
              }
            };
        gameAnimationView.executeMoveCard(nextRunner);

		return;
	}
	
	/**
	 * Sets the current player to the dealer, rebuilds and shuffles the deck, then queues the deal;
	 * nothing moves until startDeal runs the queued animations.
	 */
	public void commandDeal()
	{

		updateLastCommandTimeMsec(CommandType_Deal);

		if( gameStatus() != GameController.GameStatus_Playing ){
			return;
		}
		
		closeOverlayView();		// アラートを隠す

		if( mGameData._dealerPlayerNum == GamePlayerNum_me ){
			// player0 始め
			setCurrentPlayer(player0);
		}else if( mGameData._dealerPlayerNum == GamePlayerNum_opponent ){
			// player1 始め
			setCurrentPlayer(player1);
		}
		
		// 牌をリフレッシュ
	    recalcCardSize();
	    gameAnimationView.removeAllMoveCards();
		Yama.removeAllCards();
		Ba.removeAllCards();
		yourTefuda.removeAllCards();
		yourTorifuda.removeAllCards();
		myTefuda.removeAllCards();
		myTorifuda.removeAllCards();
		
		Yama.setCardViews(CardView.allCardViews());
		Yama.shuffle();
		
		yourTefuda.setOpened(false);
		
		// Eight passes of three moves from Yama's end give eight cards to each hand and eight to
		// Ba, 24 cards in all, with the dealer's hand served first in each pass.
		for( int i=0,k=Yama.count()-1; i < 8; i++ )
		{
			if( mGameData._dealerPlayerNum == GamePlayerNum_me ){
				//player0からカードを配る
				gameAnimationView.addMoveCard(Yama.cardViewAtIndex(k--), myTefuda);		
				gameAnimationView.addMoveCard(Yama.cardViewAtIndex(k--), yourTefuda);
				gameAnimationView.addMoveCard(Yama.cardViewAtIndex(k--), Ba);
			}else{
				//player1からカードを配る
				gameAnimationView.addMoveCard(Yama.cardViewAtIndex(k--), yourTefuda);
				gameAnimationView.addMoveCard(Yama.cardViewAtIndex(k--), myTefuda);
				gameAnimationView.addMoveCard(Yama.cardViewAtIndex(k--), Ba);
			}
		}
		
		
		startDeal();
	}
	
	/**
	 * Runs every queued move and calls finishDeal once they are done.
	 */
	public void startDeal()
	{
		
    	Runnable nextRunner = new Runnable() {
            @Override
            public void run(){
            	finishDeal();
            }
          };
      gameAnimationView.executeMoveCard(nextRunner);
	}
	
	/**
	 * After sorting both hands by month, a player holding a hand scoring at deal ends the round at
	 * once with that hand shown face up; otherwise play starts with the dealer's throw.
	 */
	public void finishDeal(){
		//その時点で手役があるか調べる
		closeOverlayView();		// アラートを隠す
		
		yourTefuda.sortMonth();
		myTefuda.sortMonth();
		
		GamePlayer pointsPlayer = checkTeyaku();
		if( pointsPlayer == null ){
			// 手役はない
			commandWaitThrowCard();
		}else{
			// 手役あり
			pointsPlayer.tefuda.setOpened(true);
			pointsPlayer.tefuda.refresh(true);
			finishGame(pointsPlayer);
		}
		
		updateGameInfo();
		clearTorifudaInfo();
	}
	
	/**
	 * The current player, who is the dealer right after a deal, is checked first, so if both
	 * players qualify the current player takes the round.
	 */
	public GamePlayer checkTeyaku()
	{

		GamePlayer pointsPlayer = null;		//戻り値は得点を取るPlayer
		
		GamePlayer currentPointsPlayer = 
			currentPlayer;
			
		GamePlayer otherPointsPlayer = 
			(currentPlayer == player0) ? player1 : player0;
		
		if( currentPointsPlayer.checkTeyaku() ){
			pointsPlayer = currentPointsPlayer;
		}else if( otherPointsPlayer.checkTeyaku() ){
			pointsPlayer = otherPointsPlayer;
		}
		
		return pointsPlayer;
	}
	
	public void finishChooseDealer(){
        // Uses the application context for strings, so this works from the animation callback
        // without touching mActivity.
        Context context = KoikoiApp.getInstance().getApplicationContext();
        
		final CardView card1 = Ba.cardViewAtIndex(0);
		final CardView card2 = Ba.cardViewAtIndex(1);
	
		// The card at Ba index 1 is compared with the one at index 0. A negative result makes
		// player0 the dealer and makes that card blink. Any other result makes player1 the dealer
		// and blinks the card at index 0.
		int cmp = card2.compare(card1);
		
		setDealerPlayer((cmp<0) ? GamePlayerNum_me : GamePlayerNum_opponent);
		
		String message = "";
		String gamemode = "";
		
		
		if( mGameData._gameMode == GameController.GameMode_Playing ){
			gamemode = context.getString(R.string.label_new_game);
		}else{
			gamemode = context.getString(R.string.label_demo_game);
		}
		
		if( cmp < 0 ){
          // あなたが親
		  message = context.getString(R.string.message_you_are_dealer);
		}else{
          // 相手が親
		  message = context.getString(R.string.message_who_is_dealer);
          message = player1.mGamePlayerData.name + " " + message;
        }
		// The alert stays for 3000 ms, matching the timer below that starts the deal.
		commandShowAlert(gamemode,message,null,3000);
        
        CardView choosedCard = (cmp<0)?card2:card1;
	    choosedCard.setBlinking(true);
	    choosedCard.superview().invalidate( choosedCard.frame() );
		
		// The TimerTask runs on the Timer's own thread, so commandDeal is posted to the Handler to
		// run on its thread; the timer cancels itself after its one run.
		Timer botTimer	= new Timer();
		botTimer.schedule(new TimerTask() {
              	@Override
	              	public void run() {
	              		//Timer Thread内なので、UIThreadに切り替え
		              	mHandler.post(new Runnable() { 	
		                     public void run() {
		              		
		                     	commandDeal();
		                     	
		                     }
		              	});
		              	botTimer.cancel();
	              	}
	    }, 3000 ); //3秒後に実行
		
	}
	
	/**
	 * Automatic players choose and throw straight away. For a manual player the hand becomes
	 * clickable and play waits for input; only player0 gets its cards that match Ba blinking.
	 */
	public void commandWaitThrowCard()
	{
		
		updateLastCommandTimeMsec(CommandType_WaitThrowCard);
		
		if( gameStatus() != GameController.GameStatus_Playing ){
			return;
		}
		
		CardView throwCard = null;
		GamePlayer _player = currentPlayer;
		
		if( _player.autoPlay() ){
		
			throwCard = _player.thinkThrowCard(Ba);
			commandThrowCard(throwCard);
			
		}else{

			if( _player == player0 ){
				// player0 は合う牌を点滅させる
				ArrayList<CardView> throwCandiCards = CardStackView.findMatchCards(_player.tefuda, Ba);
				for( int i=0; i<throwCandiCards.size(); i++ ){
					throwCandiCards.get(i).setBlinking(true);
				}
			}
			
			_player.tefuda.setClickable(true);
			
		}
			
		return;
	}
	
	/**
	 * Entry for a plain throw with no preselected Ba card; the two-argument form decides which Ba
	 * card, if any, to capture.
	 */
	public void commandThrowCard( final CardView _card )
	{

		updateLastCommandTimeMsec(CommandType_ThrowCard);
		
		if( gameStatus() != GameController.GameStatus_Playing ){
			return;
		}
		
		commandThrowCard(_card,null);
	}

	/**
	 * Throws _card1 from the current player's hand or from Yama onto Ba. selectedCard carries a
	 * choice already made between two same-month Ba cards; without it the match is looked up here.
	 */
	public void commandThrowCard( final CardView _card1, final CardView selectedCard )
	{

		updateLastCommandTimeMsec(CommandType_ThrowCard);
		
		if( gameStatus() != GameController.GameStatus_Playing ){
			return;
		}
		
		final GamePlayer _player = currentPlayer;
		CardView choosedCard = null;
		
		if( selectedCard != null ){
			
			closeOverlayView();		// アラートを隠す
			choosedCard = selectedCard;
			
		}else{
		
			/*---- 場に同じ月の札が２枚以上ある時 ----*/
			ArrayList<CardView> sameMonthCards = Ba.findSameMonthCards(_card1);
			// Two same-month cards on Ba: a manual player is asked only when their kinds differ,
			// since equal kinds give the same result either way. For an automatic player
			// choosedCard stays null and thinkSelectCard picks inside the runner.
			if( sameMonthCards!=null && sameMonthCards.size()==2 )
			{
			   if( ! _player.autoPlay() ){
				   if( sameMonthCards.get(0)._kind != sameMonthCards.get(1)._kind )
				   {
					   // ユーザーが選択
					   commandSelectCard(_card1, sameMonthCards.get(0),sameMonthCards.get(1));
					   
					   return;
				   }else{
					   // 役札が同じだったら、どっちを選んでも同じ
					   choosedCard = sameMonthCards.get(0);
				   }
			   }
			}
			else if( sameMonthCards!=null && sameMonthCards.size()==1 ){
				
				// 1つしかない
				choosedCard = sameMonthCards.get(0);

			}
		}
		
		
		final CardView _choosedCard = choosedCard;
		
		// The thrown card must come from the current player's hand or from Yama unless a Ba card
		// was already chosen.
		if( _card1==null ){ return; }
		if( !(	(_card1.superview() instanceof CardStackView) ||
				(_choosedCard!=null)) ){ return;}
        
		final CardStackView cardSuperView = ((CardStackView)_card1.superview());
		if( !( (cardSuperView == _player.tefuda) ||
				cardSuperView == Yama || _choosedCard!=null) ){
			return;
		}
		
		// The card animates to Ba's next empty slot, or onto the chosen Ba card's frame so it
		// lands on its match.
		Rect newframe = Ba.emptyCardFrame();
		Rect newEmptyFrame = gameAnimationView.convertRect(newframe,Ba);
		if( _choosedCard != null ){
			if( _choosedCard.superview() == Ba ){
				Rect choosedRect = _choosedCard.frame();
				newEmptyFrame = gameAnimationView.convertRect(choosedRect,Ba);
			}
		}
		
		Runnable nextRunner = new Runnable() {
            @Override
            public void run(){
            	
            	// Runs after the throw animation. Matches are looked up again on Ba: one match is
            	// captured, three are all captured, and with two the chosen card or the player's
            	// thinkSelectCard pick is captured; no match leaves the thrown card on Ba.
            	ArrayList<CardView> aryResultCards = new ArrayList<CardView>();
            	// 場にある同じ月の札
            	ArrayList<CardView> sameMonthCards = Ba.findSameMonthCards(_card1);
            	if( sameMonthCards != null && sameMonthCards.size() > 0){
            		if( sameMonthCards.size() == 1 ){
                    	aryResultCards.add(sameMonthCards.get(0));
                    }else if( sameMonthCards.size() == 3 ){
                  	  // 3枚とも取る
	                    for( int i=0; i<3; i++ )
	                    {
	                    	aryResultCards.add(sameMonthCards.get(i));
	                    }
                    }else if( sameMonthCards.size() == 2 ){
                    	// 2枚ある
                  	 
                    	if( _choosedCard!=null && 
                    		(sameMonthCards.get(0) == _choosedCard || 
             			     sameMonthCards.get(1) == _choosedCard ) ){
                    		
                    		aryResultCards.add(_choosedCard);
                    		
                      	 }else {
                      		 // AutoPlayの場合
                      		 if( _player.autoPlay() ){
                      			 aryResultCards.add( _player.thinkSelectCard(sameMonthCards) );
                      		 }else{
                      			
                      			 aryResultCards.add( _player.thinkSelectCard(sameMonthCards) );
                      		 }
                      	}
                  }
            	}
              
              
            	// The card leaves its source stack only now, after the animation; with a capture
            	// it is added to Ba beside the first captured card.
            	if( aryResultCards.size() > 0 ){
	            	
            		if( _card1.superview() != null ){
  	  	                  ((CardStackView)_card1.superview()).removeCard(_card1);
  	                    }
          	  	    	Ba.addCard(_card1,aryResultCards.get(0),false);
          	  	    	GameAnimationView.PlaySoundPutCard();
            		
            	}else{
            		
	            	if( _card1.superview()!=null ){
	                    ((CardStackView)_card1.superview()).removeCard(_card1);
	                }
	            	Ba.addCard(_card1, false);
	            	GameAnimationView.PlaySoundPutCard();
            	}
            	
            	
            	// Captured cards and the thrown card all move to the current player's captured
            	// stack. A throw from the hand then draws from Yama, and a throw from Yama goes on
            	// to the score check.
            	if( aryResultCards.size() > 0 ){
            		for( int i = 0 ; i < aryResultCards.size(); i++ ){
            			gameAnimationView.addMoveCard(aryResultCards.get(i), currentPlayer.torifuda);
            		}
            		gameAnimationView.addMoveCard(_card1, currentPlayer.torifuda);
            		
            		Runnable nextRunner = null;
            		
            		// Example: player0 throws a hand card matching one Ba card; both are captured,
            		// commandOneMoreDeal throws Yama's last card through this same method, and
            		// because that card's source is Yama the chain then reaches commandScoreCheck.
            		if( cardSuperView == currentPlayer.tefuda ){
		            	nextRunner = new Runnable() {
		                    @Override
		                    public void run(){
		                    	commandOneMoreDeal();
		                    }
		                  };
            		}else{
            			nextRunner = new Runnable() {
		                    @Override
		                    public void run(){
		                    	commandScoreCheck();
		                    }
		                  };
            		}
            		gameAnimationView.executeMoveCard(nextRunner);
            	}else{
            		if(  cardSuperView == currentPlayer.tefuda ){
            			commandOneMoreDeal();
                	}else{
                		commandScoreCheck();
                	}
            	}
            	
            	
            }
          };
          
          gameAnimationView.animateMoveCard(_card1, Ba,newEmptyFrame,nextRunner);
		
		return;
	}
	
	/**
	 * Shows the thrown card with its two candidate Ba cards in the selection overlay; play stops
	 * here until the two-argument commandThrowCard receives the choice through selectedCard.
	 */
	public void commandSelectCard( final CardView throwCard, final CardView choosedCard1, final CardView choosedCard2 )
	{
		
		updateLastCommandTimeMsec(CommandType_SelectCard);
		
		if( gameStatus() != GameController.GameStatus_Playing ){
			return;
		}
		
		closeOverlayView();		// アラートを隠す
		
		if( gameSelectWhichCardView != null ){
	        gameSelectWhichCardView.setCardView(throwCard, choosedCard1, choosedCard2);
			gameSelectWhichCardView.showOverlay(null,0);
		}	
		return;
	}
	
	public void commandOneMoreDeal()
	{

		updateLastCommandTimeMsec(CommandType_OneMoreDeal);

		if( gameStatus() != GameController.GameStatus_Playing ){
			return;
		}
		
		// Yama's last card is thrown as if played, so its source stack is Yama and the next step
		// after it is commandScoreCheck.
		commandThrowCard(Yama.lastCard());
	}
	
	/**
	 * Has no Playing check of its own. With no scoring set the turn passes; with one, an empty
	 * hand ends the round, an automatic player decides through thinkGameFinish, and a manual
	 * player is asked in a dialog.
	 */
	public void commandScoreCheck()
	{

		updateLastCommandTimeMsec(CommandType_ScoreCheck);

		GamePlayer player = currentPlayer;
		
		if( player.checkScore() )
		{
			// 得札が１つでもある
			
			//ゲームを終了して得点をつけるか、こいこいするかを決める
			if( player.tefuda.count() == 0 )
			{ //手札がない場合は終了
				comandGameFinish();
			}
			else
			{
				if( player.autoPlay() ){
					//自動でこいこいするか、終わるかを決める
					if( player.thinkGameFinish() )
					{
						comandGameFinish();
					}
					else
					{
						comandGameContinue();
					}
				}else{
					//ユーザー入力
                    /*---- 止めるかダイアログで確認 ----*/
                  
					updateGameInfo();
					updateTorifudaInfo(currentPlayer);
                    
					confirmContinueGame();
				}
				
			}
		}
		else
		{
			commandChangePlayer();
		}
	}
	
	
	public void confirmContinueGame()       // ～～～こいこいしますか止めにしますか?
	{
		
		updateLastCommandTimeMsec(CommandType_ConfirmContinueGame);
		
		String title = mActivity.getString(R.string.label_you_got_hand);
		String message = mActivity.getString(R.string.message_you_got_hand);
		
		// Two buttons drive the outcome: continue calls comandGameContinue and finish calls
		// comandGameFinish, each closing the dialog afterwards. setCancelable(false) below
		// overrides the earlier true, so the back key cannot dismiss it without a choice.
		final Dialog alertDialog = new Dialog(mActivity, R.style.AppTranslateDialogTheme);
		alertDialog.setCancelable(true);
		
		alertDialog.setContentView(R.layout.alert_dialog_layout);
        TextView messageText = ((TextView) alertDialog.findViewById(R.id.message));
        Button okButton = ((Button) alertDialog.findViewById(R.id.button_ok));
        Button cancelButton = ((Button) alertDialog.findViewById(R.id.button_cancel));
        
        messageText.setText(message);
        
        okButton.setText( mActivity.getString(R.string.label_continue) );
        
        okButton.setOnClickListener(new  View.OnClickListener(){
        	@Override			 
			public void onClick(View v) {
        		comandGameContinue();
				alertDialog.cancel();
			}
		});
        
        cancelButton.setText( mActivity.getString(R.string.label_finish) );
        cancelButton.setOnClickListener(new  View.OnClickListener(){
        	@Override			 
			public void onClick(View v) {
        		comandGameFinish();
				alertDialog.cancel();
        	}
		});
        
        alertDialog.setTitle(title);
        alertDialog.setCancelable(false);
        alertDialog.show();
	}
	
	/**
	 * The display refresh comes before the Playing check, so it still happens after the match has
	 * finished. The outgoing player's captured cards are sorted and blinking is cleared before the
	 * turn passes.
	 */
	public void commandChangePlayer()
	{

		updateLastCommandTimeMsec(CommandType_ChangePlayer);

		yourTefuda.refresh(false);
		updateGameInfo();
		updateTorifudaInfo(currentPlayer);
		
		if( gameStatus() != GameController.GameStatus_Playing ){
			return;
		}

		closeOverlayView();		// アラートを隠す
		
		//今のプレイヤーの取り札を整列し、点滅をとる
		GamePlayer player = currentPlayer; 
		player.torifuda.sortKindMonth();
		player.tefuda.setBlinkingOff();
		Ba.setBlinkingOff();
		
		
		if( currentPlayer == player0){
			setCurrentPlayer(player1);
		}else if( currentPlayer == player1 ){
			setCurrentPlayer(player0);
		}
		
		//手札の枚数が１以上の場合は手番を交代
		if( currentPlayer.tefuda.count()>0 ){
			commandWaitThrowCard();
		}else{
			comandNoGameFinish();
		}
		
	}
	
	public void comandGameFinish()
	{

		updateLastCommandTimeMsec(CommandType_GameFinish);

		// The current player is the one who scored, so it is passed as the round winner.
		finishGame(currentPlayer);
	}
	
	public void comandNoGameFinish()
	{

		updateLastCommandTimeMsec(CommandType_NoGameFinish);

		// A null winner makes finishGame record a drawn round with score 0.
		finishGame(null);
	}
	
	public void comandGameContinue()
	{

		updateLastCommandTimeMsec(CommandType_GameContinue);

		if( gameStatus() != GameController.GameStatus_Playing ){
			return;
		}
		
		// An automatic player's continue is announced in a non-cancelable dialog and the turn
		// passes only when it is dismissed; a manual player's turn passes at once.
		if ( currentPlayer.autoPlay() ){
			
			String message = "";
			String title = "";
			
			title = currentPlayer.mGamePlayerData.name + mActivity.getString(R.string.label_whoh_do_KOIKOI);
			message = mActivity.getString(R.string.message_do_KOIKOI);
				
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(title);
			builder.setMessage(message);
			
			builder.setNegativeButton( mActivity.getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                	  commandChangePlayer();
                  }
			});
			
			builder.setCancelable(false);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			
		}else{
			// autoPlayでない方
			commandChangePlayer();
		}

		return;
	}
	
	/**
	 * True only while the score overlay is visible; before setup it is false.
	 */
	public boolean isShownScore(){
		if( gameScoreView != null ){
			
			if( gameScoreView.getVisibility() == View.VISIBLE ){
				return true;
			}
		}
		return false;
	}
	
	public void commandShowScore(){
		updateLastCommandTimeMsec(CommandType_ShowScore);
		
		commandShowScore(null,0);
	}
	
	/**
	 * The win/loss record mode is used only on the last round index once the status is Finished;
	 * otherwise the round view is titled from the round's winner. A round with no winner gets the
	 * no-game title only when both hands are empty, and an empty title otherwise.
	 */
	public void commandShowScore(Runnable nextRunner, int delayMSec){
		updateLastCommandTimeMsec(CommandType_ShowScore);
		
		closeOverlayView();
		if( gameScoreView != null ){
			
			if( mGameData._gameRound == GAME_ROUND_MAX-1 &&
				mGameData._gameStatus == GameStatus_Finished ){
				// ゲーム終了!
				gameScoreView.setScoreMode( GameScoreView.ScoreMode_WinLossRecord );
				gameScoreView.showOverlay(nextRunner ,delayMSec);
				
			}else{
				gameScoreView.setScoreMode( GameScoreView.ScoreMode_Game );
				
				StringBuffer sb = new StringBuffer();
				boolean youWin = false;
				if( mGameData._gameRoundScore[mGameData._gameRound].winner == GamePlayerNum_me ){
					sb.append(mActivity.getString(R.string.message_you_win));
					youWin = true;
				}else if( mGameData._gameRoundScore[mGameData._gameRound].winner == GamePlayerNum_opponent ){
					sb.append(mActivity.getString(R.string.message_you_lose));
				}else{
					
					if( player0.tefudaCount() ==0 && player1.tefudaCount()==0 ){
						sb.append(mActivity.getString(R.string.message_no_game));
					}
				}
				gameScoreView.setTitle(sb.toString(),youWin);
				gameScoreView.showOverlay(nextRunner ,delayMSec);
			}
		}
	}		
	
	public void commandCloseScore(){
		closeOverlayView();
	}
			
	/**
	 * Closes the other overlays first so only the selection overlay is visible.
	 */
	public void commandChooseCard(CardView selectCard, ArrayList<?> choosableCards, Runnable nextRunner){
		closeOverlayView();
		gameSelectWhichCardView.showOverlay(null,0);
	}
	
	/**
	 * Other overlays are closed first; nextRunner and delayMSec go to showOverlay, as with the
	 * 3000 ms dealer alert.
	 */
	public void commandShowAlert(String title, String message, Runnable nextRunner, long delayMSec)
	{
		closeOverlayView();
		
		gameAlertView.setTitle(title, message);
		gameAlertView.showOverlay(nextRunner, delayMSec);
	}
	
	/**
	 * Each overlay is checked for null, so this can be called before setup has found the views.
	 */
	public void closeOverlayView(){
		if( gameScoreView != null ){
			gameScoreView.closeOverlay();
		}
		if( gameAlertView != null ){
			gameAlertView.closeOverlay();
		}
		if( gameSelectWhichCardView != null ){
			gameSelectWhichCardView.closeOverlay();
		}
	}

}
