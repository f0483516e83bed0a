/*
 * Wraps one player's GamePlayerData together with three CardStackView references (hand, own
 * captures, opponent captures), which must be set through the setters before the CPU logic or the
 * score checks run. The CPU decisions read these views: thinkThrowCard picks a hand card to play,
 * thinkSelectCard picks between two capture candidates, and thinkGameFinish decides whether to
 * stop from the opponent's captures and GameController's running totals. checkScore and
 * checkTeyaku share _prevScore, so each reports only a rise over the last recorded score;
 * resetScore and saveScore manage the current GameScore and the per-round list.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;

import java.util.ArrayList;

public class GamePlayer {

	/*
	 * プレイヤーデータ
	 */
	public GamePlayerData mGamePlayerData; 
	
	/*
	 * データ参照ビュー（手札）
	 */
	public CardStackView tefuda;
	
	/*
	 * データ参照ビュー（取り札）
	 */
	public CardStackView torifuda;
	
	/*
	 * データ参照ビュー（相手の取り札）
	 */
	public CardStackView othersTorifuda;
	
	
	public GamePlayer(int nPlayerNum) {
		mGamePlayerData = new GamePlayerData();

		Context context = KoikoiApp.getInstance().getApplicationContext();

    	// New players start with auto play on and no previous score.
    	mGamePlayerData._playerNum = nPlayerNum;
    	mGamePlayerData._prevScore = 0;
		mGamePlayerData.autoPlay   = true;
		
		// スコア
		mGamePlayerData.gameScore = new GameScore();
		
		// スコアリスト（12局分）
		mGamePlayerData.gameScoreList = new ArrayList<GameScore>();
		// Prefilled with GAME_ROUND_MAX nulls so saveScore can set a round by index; rounds never
		// saved stay null.
		for (int i=0; i<GameController.GAME_ROUND_MAX; i++) {
			mGamePlayerData.gameScoreList.add(null);
		}

		// 名前
		if (mGamePlayerData._playerNum==GameController.GamePlayerNum_me) {
			// A player number other than me or opponent leaves name null.
			mGamePlayerData.name=context.getString(R.string.label_you);
		} else if (mGamePlayerData._playerNum==GameController.GamePlayerNum_opponent) {
			mGamePlayerData.name=context.getString(R.string.label_opponent);
		}
	}
	
	public GamePlayerData getPlayerData() {
		return mGamePlayerData;
	}
	
	public void setPlayerData(GamePlayerData data) {
		mGamePlayerData = data;
	}
	
	/*
	 * 各プレイヤーデータの参照を保持する tefuda 
	 */
	public void setTefuda(CardStackView data) {
		tefuda = data;
	}

	/*
	 * 各プレイヤーデータの参照を保持する torifuda 
	 */
	public void setTorifuda(CardStackView data) {
		torifuda = data;
	}

	/*
	 * 各プレイヤーデータの参照を保持する othersTorifuda 
	 */
	public void setOthersTorifuda(CardStackView data) {
		othersTorifuda = data;
	}

	/*
	 * 自動設定の設定・取得メソッド
	 */
	public void setAutoPlay(boolean flag) {
		mGamePlayerData.autoPlay = flag;
	}

	public boolean autoPlay() {
		return mGamePlayerData.autoPlay;
	}
	
	/*
	 * スコア構造体へのアクセサ
	 */
	public GameScore gameScore() {
		return mGamePlayerData.gameScore;
	}
	

	/*
	 * CPUの思考：選択
	 */
	public CardView thinkSelectCard(ArrayList<CardView> cardList) {
		// 2枚の候補のうち種類の値が小さいカードを取る（同じなら2枚目）
		CardView card = null;

		// Returns null unless exactly two candidates are given; on equal _kind the >= below picks
		// c2.
		if (cardList.size() == 2) {
			CardView c1 = cardList.get(0);
			CardView c2 = cardList.get(1);
			card = c1;
			if (c1._kind >= c2._kind) {
				card = c2;
			}
		}
		
		return card;
	}
	
	
	/*
	 * CPUの思考：投げ札
	 */
	public CardView thinkThrowCard(CardStackView fieldList) {
		// 投げ札を選択する
		CardView thinkCard = null;

		/*
		 * 手札と場札で取れるカード同士を選択する
		 */
		ArrayList<CardView> matchCardList = CardStackView.findMatchCards(tefuda, fieldList);
		// The list must hold more than one card for a capture to be considered; otherwise the code
		// falls through to findDiscard.
		if ((matchCardList!=null) && (matchCardList.size()>1)) {
			// 取れるカードがある場合の処理
			CardView tefudaCard=null;
			CardView fieldCard=null;
			// ソートしておく
			matchCardList = fieldList.SortKindMonth(matchCardList);
			for(int i=0;i<matchCardList.size();++i) {
				CardView card = matchCardList.get(i);
				if (card.superview() == tefuda) {
					// Strict > keeps the first lowest-_kind card in sorted order, tracked
					// separately for hand and field.
					if ((tefudaCard==null) || (tefudaCard._kind > card._kind)) {
						tefudaCard = card;
					}
				} else if (card.superview() == fieldList) {
					if ((fieldCard==null) || (fieldCard._kind > card._kind)) {
						fieldCard = card;
					}
				}
			}
			/*
			 * 手札と場札の両方に候補があるときにはどちらを基準にするか？
			 */
			if ((fieldCard!=null) && (tefudaCard!=null)) {
				
				// When the field card's _kind is not lower, the hand card of the same month as
				// fieldCard is played so it captures that card; if several match, the last in
				// sorted order wins, and if none matches thinkCard stays null and findDiscard is
				// used.
				if (fieldCard._kind >= tefudaCard._kind) {
					// 場札と同じ月の手札
					for(int i=0;i<matchCardList.size();++i) {
						CardView card = matchCardList.get(i);
						if ((card.superview() == tefuda) && (card._month == fieldCard._month)) {
							thinkCard = card;
						}
					}
				} else {
					// 手札の候補
					thinkCard = tefudaCard;
				}
			}
		}

		// 取れるカードが無いときは、手札で一番安いカードを捨てる
		if (thinkCard==null) {
			// Also reached when only the hand or only the field had a candidate.
			thinkCard = findDiscard();
		}
		return thinkCard;

	}

	/*
	 * 安いカードを選ぶ処理
	 */
	public CardView findDiscard() {
		// 手札のコピーを作る
		ArrayList<CardView> tempCardList = new ArrayList<CardView>(tefuda.mCardViewList);
		if (tempCardList.size()>1) {
			tempCardList = tefuda.SortKindMonth(tempCardList);
		}
		
		// ソート後の末尾のカード
		CardView discardCard=null;
		if ((tempCardList!=null) && (tempCardList.size()>0)) {
			// Takes the last card after SortKindMonth; an empty hand gives null.
			discardCard = tempCardList.get(tempCardList.size()-1);
		}
		return discardCard;
	}
	
	
	/*
	 * CPUの思考：あがり
	 */
	public boolean thinkGameFinish() {
		// 相手の取り札を評価してあがるかどうかを判断する

		ArrayList<CardView> kindLights = othersTorifuda.getKindCards(CardView.CardKind_20);//光
		ArrayList<CardView> kindTane = othersTorifuda.getKindCards(CardView.CardKind_10);//タネ
		ArrayList<CardView> kindRibbons = othersTorifuda.getKindCards(CardView.CardKind_5);//短冊
		ArrayList<CardView> kindKasu = othersTorifuda.getKindCards(CardView.CardKind_0);//カス
		
		boolean result = false;
		
		// Any one trigger is enough: more than one light, more than three tane, more than three
		// ribbons or more than six kasu among the opponent's captures, e.g. 4 ribbons sets result
		// true.
		if (1<kindLights.size()) {
			// 光を複数持っている
			result=true;
		}
		
		if (result==false) {
			
			if (3<kindTane.size()) {
				// タネを沢山持っている
				result=true;
			}
		}
		
		if (result==false) {
			
			if (3<kindRibbons.size()) {
				// 短冊を沢山持っている
				result=true;
			}
		}
		
		if (result==false) {
			
			if (6<kindKasu.size()) {
				// カスを沢山持っている
				result=true;
			}
		}
		
		final GameController gameController = GameController.getInstance();
		// Defaults to me and switches to opponent when this player is me, so it points at the
		// other side.
		int oponentIndex = GameController.GamePlayerNum_me;
		if (mGamePlayerData._playerNum==GameController.GamePlayerNum_me) {
			oponentIndex=GameController.GamePlayerNum_opponent;
		}

		// 最終局の対処
		if ((result==true) && (11==gameController.gemeRound()) && (0<tefuda.count())) {
			int totalScore = gameController.getTotalScore(mGamePlayerData._playerNum)+gameController.getGameScore(mGamePlayerData._playerNum);
			int totalScoreOponent = gameController.getTotalScore(oponentIndex);
			
			// あがっても相手に届かないなら続ける
			if (totalScore<totalScoreOponent) {
				result=false;
			}
		}
			
		return result;
	}

	/*
	 * スコアチェック
	 */
	public boolean checkScore() {
		// Stores and reports a score only when it beats _prevScore, so the same score is not
		// announced twice; checkTeyaku shares this field.
		int score = gameScore().checkCardScore(this);
		boolean result=false;
		if (score>mGamePlayerData._prevScore) {
			mGamePlayerData._prevScore = score;
			result = true;
		} 
		return result;
	}
	
	public boolean checkTeyaku() {
		int score = gameScore().chehckTeyakuScore(this);
		boolean result=false;
		if (score>mGamePlayerData._prevScore) {
			mGamePlayerData._prevScore = score;
			result = true;
		} 
		return result;
	}

	/*
	 * スコアリセット
	 */
	public void resetScore() {
		mGamePlayerData._prevScore =0;
		// A fresh GameScore replaces the old one instead of clearing it, so an object already
		// stored by saveScore keeps its values.
		mGamePlayerData.gameScore = new GameScore();
		mGamePlayerData.gameScore.playerName = mGamePlayerData.name;
	}

	/*
	 * スコアリストのリセット
	 */
	public void resetScoreList() {
		resetScore();
		for(int i=0;i<mGamePlayerData.gameScoreList.size();++i) {
			mGamePlayerData.gameScoreList.set(i,null);
		}

	}

	/*
	 * スコアをセーブ
	 */
	public void saveScore(int round) {
		// Round numbers outside the list are ignored; the stored entry is the current GameScore
		// object itself, which resetScore later replaces.
		if ((round>=0) && (round<mGamePlayerData.gameScoreList.size())) {
			mGamePlayerData.gameScoreList.set(round,gameScore());
		}

	}

	/*
	 * 手札の枚数
	 */
	public int tefudaCount() {
		int result=0;
		// Returns 0 before setTefuda has been called.
		if (tefuda != null) {
			result = tefuda.count();
		}
		return result;
	}
	


}
