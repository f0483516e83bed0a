/*
 * Overlay that shows both players' scores in one of two modes: each player's yaku and points for
 * the current round, or a round-by-round record with totals. onLayout looks up the child views, so
 * the text setters and refreshScore need a finished layout, and setPlayer0/setPlayer1 must run
 * before refreshScore reads the players. A touch release in round mode switches to the record and
 * the next release closes. With an auto-close time set, closeOverlay makes the same switch and
 * schedules a second close through the handler.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GameScoreView extends GameOverlayView {

	/**
	 * Kept for looking up the label strings when the record table is built.
	 */
	protected Context mContext;
	
	public GameScoreView(Context context) {
		super(context);
		mContext = context;
	}
	
	public GameScoreView(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
	}

	public GameScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Both players must be set before refreshScore, which passes them on without null checks.
	 */
	protected GamePlayer player0;
	public void setPlayer0( GamePlayer input ) {
		player0 = input;
	}
	protected GamePlayer player1;
	public void setPlayer1( GamePlayer input ) {
		player1 = input;
	}
	 
	protected View gameScoreView;
	protected View winLossRecordView;
	protected TextView title;

	protected TextView score1Label;
	protected TextView score2Label;
	
	protected TextView winlossTitle;
	protected TextView winlossLabelCenter;
	protected TextView winlossLabelLeft;
	protected TextView winlossLabelRight;

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		super.onLayout( changed, left, top, right, bottom );

		// Looked up on every layout pass; before the first pass these fields are null, so
		// setMessage, refreshScore and the score builders would fail.
		gameScoreView = this.findViewById( R.id.TAG_gameScoreView );
		winLossRecordView = this.findViewById( R.id.TAG_winLossRecordView );
		title = (TextView)this.findViewById( R.id.TAG_title );

		score1Label = (TextView)this.findViewById( R.id.TAG_score1Label );
		score2Label = (TextView)this.findViewById( R.id.TAG_score2Label );

		winlossTitle = (TextView)this.findViewById( R.id.TAG_winlossTitle );
		winlossLabelCenter = (TextView)this.findViewById( R.id.TAG_winlossLabelCenter );
		winlossLabelLeft = (TextView)this.findViewById( R.id.TAG_winlossLabelLeft );
		winlossLabelRight = (TextView)this.findViewById( R.id.TAG_winlossLabelRight );
	}

	@Override
	public void manuallayout() {
		super.manuallayout();
	}
	
	public void setMessage( String title, String message1, String message2 ) {
		setMessage( title, message1, message2, false );
	}
	
	public void setMessage( String title, String message1, String message2, boolean showStatus ) {
		score1Label.setText( message1 );
		score2Label.setText( message2 );

		setTitle( title, showStatus );
	}
	
	public void setTitle( String messageTitle, boolean showStatus ) {
		title.setText( messageTitle );
	}

	// 現在の表示モード 
	protected int scoreMode;
	/**
	 * The mode field starts as 0, so a new view is in round mode, ScoreMode_Game.
	 */
	final static public int ScoreMode_Game = 0;
	final static public int ScoreMode_WinLossRecord = 1;
	
	public void setScoreMode( int mode ){
		scoreMode = mode;
		refreshScore();
	}
	
	public void refreshScore( ){
		// Only the panel for the current mode is shown and filled; a mode value other than these
		// two hides both panels and fills neither.
		gameScoreView.setVisibility( scoreMode == ScoreMode_Game ? View.VISIBLE : View.INVISIBLE );
		winLossRecordView.setVisibility( scoreMode == ScoreMode_WinLossRecord ? View.VISIBLE : View.INVISIBLE );

		switch ( scoreMode ) {
			case ScoreMode_Game :
				setGameScore( player0, player1 );
				break;
			case ScoreMode_WinLossRecord :
				setWinLossRecordsScore( player0, player1 );
				break;
		}
	}
	
	/**
	 * Each column is the name, a blank line, then one "name : score" line per entry, with an extra
	 * blank line before the last entry; entries A, B, C give "name\n\nA : x\nB : y\n\nC : z\n".
	 * The score list is read at the same indexes as the name list, so it must be at least as long.
	 */
	public void setGameScore( GamePlayer _player0, GamePlayer _player1 ) {
		ArrayList<String> player0_name = _player0.mGamePlayerData.gameScore.displayYakuName();
		ArrayList<String> player0_score = _player0.mGamePlayerData.gameScore.displayYakuScore();
		ArrayList<String> player1_name = _player1.mGamePlayerData.gameScore.displayYakuName();
		ArrayList<String> player1_score = _player1.mGamePlayerData.gameScore.displayYakuScore();
		
		StringBuffer sb0 = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		
		sb0.append( _player0.mGamePlayerData.name );
		sb0.append( "\n\n" );
		for ( int i = 0; i < player0_name.size(); i++ ) {
			if ( ( i == player0_name.size() - 1 ) ) {
				sb0.append( "\n" );
			}
			sb0.append( player0_name.get(i) + " : " + player0_score.get(i) + "\n" );
		}
		
		sb1.append( _player1.mGamePlayerData.name );
		sb1.append( "\n\n" );
		for ( int i = 0; i < player1_name.size(); i++ ) {
			if ( i == player1_name.size() - 1 ) {
				sb1.append( "\n" );
			}
			sb1.append( player1_name.get(i) + " : " + player1_score.get(i) + "\n" );
		}
		// 上段のラベルには２人目のプレイヤーを表示する
		score1Label.setText( sb1.toString() );
		score2Label.setText( sb0.toString() );
	}
	
	/**
	 * Builds three columns, ending each with a total after a blank line: player1 on the left,
	 * round labels in the centre, player0 on the right. Rounds are counted from player0's list and
	 * player1's list is read at the same index, so it must be at least as long.
	 */
	public void setWinLossRecordsScore( GamePlayer _player0, GamePlayer _player1 ){
		// 単位
		String unitString = KoikoiApp.getInstance().getApplicationContext().getString( R.string.label_KOIKOI_SCORE_UNIT );

		ArrayList<GameScore> player0_scoreList = _player0.mGamePlayerData.gameScoreList;
		ArrayList<GameScore> player1_scoreList = _player1.mGamePlayerData.gameScoreList;
		
		StringBuffer sb0 = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();

		sb0.append( _player0.mGamePlayerData.name );
		sb1.append( _player1.mGamePlayerData.name );
		sb2.append( mContext.getString( R.string.label_game )  );

		sb0.append( "\n\n" );
		sb1.append( "\n\n" );
		sb2.append( "\n\n" );
		
		int player0_scoreSum = 0;
		int player1_scoreSum = 0;
		for ( int i = 0; i < player0_scoreList.size(); i++ ) {
			GameScore score0 = player0_scoreList.get(i);
			GameScore score1 = player1_scoreList.get(i);

			// A round also counts as ended when it is the one right after lastRound and both
			// players have captured cards and empty hands; with lastRound 2 and i 3, the fourth
			// round is settled before it is recorded as finished.
			int lastRound = GameController.getInstance().lastFinishedRound();		// 最後に終了が確定したラウンド

			// 終了しているかの確認
			boolean round_is_end = 
					( i <= lastRound )							// 終了が確定したラウンドまで
					|| ( i - 1 == lastRound 					// 丁度現在終了ラウンドの次で
							&& _player0.torifuda.count() > 0	// 両者に取り札があり、かつ手札が0枚
							&& _player1.torifuda.count() > 0
							&& _player0.tefuda.count() == 0
							&& _player1.tefuda.count() == 0
							);

			// A null entry means no points for that player in that round. It shows as a loss if
			// the other player scored, as a draw if neither did and the round has ended, and as
			// "-" while the round is still in play. Only non-null entries add to the sum, so 5,
			// null, 3 totals 8.
			if ( score0 != null ) {
				player0_scoreSum += score0.scoreSum;
				sb0.append( score0.scoreSum + unitString );
			} else
				{ if ( score1 != null ) {
					sb0.append( mContext.getString( R.string.label_loss ) );					
				} else {
					sb0.append( round_is_end ? mContext.getString( R.string.label_draw ) : "-" );
				}
			}
			
			if ( score1 != null ) {
				player1_scoreSum += score1.scoreSum;
				sb1.append( score1.scoreSum + unitString );
			} else
				{ if ( score0 != null ) {
					sb1.append( mContext.getString( R.string.label_loss ) );					
				} else {
					sb1.append( round_is_end ? mContext.getString( R.string.label_draw ): "-" );
				}
			}
			
			// Round labels count from 1 while the list index counts from 0.
			sb2.append( mContext.getString( R.string.label_game_number_format, i + 1 ) );

			sb0.append( "\n" );
			sb1.append( "\n" );
			sb2.append( "\n" );			
		}
		sb0.append( "\n" );
		sb1.append( "\n" );
		sb2.append( "\n" );
		
		sb0.append( player0_scoreSum + unitString );
		sb1.append( player1_scoreSum + unitString );
		sb2.append( "" + mContext.getString( R.string.label_total_score ) );
		
		winlossLabelLeft.setText( sb1.toString() );
		winlossLabelRight.setText( sb0.toString() );
		winlossLabelCenter.setText( sb2.toString() );
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// Only the release acts, and returning true for every event keeps touches from reaching
		// views under the overlay.
		if ( event.getAction() == MotionEvent.ACTION_UP ) {
			if ( scoreMode == ScoreMode_Game ) {
				// 対戦結果から勝敗結果へ切り替え
				setScoreMode( ScoreMode_WinLossRecord );
				return true;
			} else {
				// In record mode the release closes, so two taps take the user from the round
				// score to the record and then out.
				closeOverlay();
			}
		}
		return true;
	}
	
	@Override
	public void closeOverlay() {
		// Does nothing while the overlay is hidden, so a delayed call after it has already closed
		// has no effect.
		if ( this.getVisibility() == View.VISIBLE ) {
			if ( autoCloseTimeMilsec > 0 ) {
				if ( scoreMode == ScoreMode_Game ) {
					// Switching to record mode first means that when the timer fires, this method
					// takes the branch that really closes.
					doSwitchScore();
					
					// 一定時間後に閉じる
					Timer t = new Timer();
					TimerTask tt = new TimerTask()
					{
						public void run() {
							// TimerTask runs on the Timer's own thread, so the close is posted
							// through mHandler instead of being called directly.
							mHandler.post( new Runnable(){
								public void run(){
									closeOverlay();
								}
							} );
						}
					};
					
					t.schedule( tt, autoCloseTimeMilsec );
					// The previous auto-close timer is cancelled and replaced, so only the newly
					// scheduled close remains pending.
					autoCloseTimer.cancel();
					autoCloseTimer = t;
				} else {
					super.closeOverlay();
				}
			} else {
				super.closeOverlay();
			}
		}
	}
	
	// 画面を閉じる
	public void doClose(){
		closeOverlay();
	}

	// スコアを切り替える
	public void doSwitchScore() {
		// Toggles between the two modes; setScoreMode itself refreshes the panels.
		if ( scoreMode == ScoreMode_Game ) {
			setScoreMode( ScoreMode_WinLossRecord );
		} else {
			setScoreMode( ScoreMode_Game );
		}
		
		refreshScore();
	}
}
