/*
 * Holds one player's score for a game as parallel lists of yaku names and points, plus the total,
 * a timestamp and a snapshot of cards. checkCardScore fills it from the player's captured cards
 * and chehckTeyakuScore from the eight-card hand; each replaces every field, appends the total as
 * the last list entry, and returns that total for GamePlayer to compare. The display methods turn
 * the lists into text, pairing names and scores by index.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * ゲームスコア構造体（セット終了時に評価される）
 */
public class GameScore implements Serializable {
	private static final long serialVersionUID = 2L;
	
	/*
	 * プレイヤー名前
	 */
	public String playerName;
	
	/*				
	 * 役名（プレイヤー）
	 */
	public ArrayList<String> yakuName;

	/*
	 * 	役名に対応する得点（プレイヤー）
	 */
	public ArrayList<Integer> yakuScore;
	
	/*
	 * 	得点合計
	 */
	public Integer scoreSum;
	
	/*
	 * スコア確定日
	 */
	public Date date;
	
	/*
	 * 取り札（手役の場合は手札）のカード情報
	 */
	public ArrayList<CardInfo> torifudaCardInfos;
	
	/*
	 * コンストラクタ
	 */
	
	public GameScore() {
		yakuName = new ArrayList<String>();
		yakuScore = new ArrayList<Integer>();
		scoreSum = 0;
		date = new Date();
		playerName = "";
		torifudaCardInfos = new ArrayList<CardInfo>();
	}
	
	public int scoreSum() {
		return scoreSum;
	}
	
	
	public void setScoreSum(int score) {
		scoreSum = score;
	}
	
	public void setYakuName(ArrayList<String> data) {
		yakuName = data;
	}
	public void setYakuScore(ArrayList<Integer> data) {
		yakuScore = data;
	}
	
	public void setDate(Date data) {
		date = data;
	}
	
	public void setTorifudaCardInfos(ArrayList<CardInfo> data) {
		torifudaCardInfos = data;
	}
	
	/*
	 * 表示用文字列配列 displayYakuName 取得
	 */
	public ArrayList<String> displayYakuName() {
		// Returns a new list, so callers can change it without touching yakuName.
		ArrayList<String> strList = new ArrayList<String>();

		for(int i=0;i<yakuName.size();++i) {
			String data = yakuName.get(i);
			strList.add(data);
		}
		
		return strList;
	}
	
	/*
	 * 表示用文字列配列 displayYakuScore 取得（得点）
	 */
	public ArrayList<String> displayYakuScore() {
		
    	Context context = KoikoiApp.getInstance().getApplicationContext();
		String strScoreUnitStr = context.getString(R.string.label_KOIKOI_SCORE_UNIT);

		ArrayList<String> strList = new ArrayList<String>();
		for(int i=0;i<yakuScore.size();++i) {
			Integer data = yakuScore.get(i);
			
			// Each score gets the unit string from resources, e.g. 5 becomes "5 " followed by the
			// unit.
			strList.add(data+" "+strScoreUnitStr);
		}
		return strList;
	}
	
	/*
	 * 表示用文字列取得　displayScore 
	 */
	public String displayScore() {
		ArrayList<String> strYakuName  = displayYakuName();
		ArrayList<String> strYakuScore = displayYakuScore();
		
		StringBuffer scoreStr = new StringBuffer();
		// Relies on yakuName and yakuScore having the same length, which both check methods keep
		// by adding to them in pairs.
		for(int i=0;i<yakuName.size();++i) {
			
			scoreStr.append( strYakuName.get(i)+" : "+strYakuScore.get(i)+"\n" );
		}
		
		return scoreStr.toString();
	}
	
	/*
	 * スコアのチェック処理（取り札の役を判定して合計点を返す）
	 */
	public int checkCardScore(GamePlayer player) {
    	Context context = KoikoiApp.getInstance().getApplicationContext();
		
		int result = 0;
		// A null player leaves every field unchanged and returns 0.
		if (player!=null) {
			ArrayList<String> yakuName  = new ArrayList<String>();
			ArrayList<Integer> yakuScore = new ArrayList<Integer>();
			
			// 取り札の取得
			ArrayList<CardView> kindLights = player.torifuda.getKindCards(CardView.CardKind_20);//1:光
			ArrayList<CardView> kindTane = player.torifuda.getKindCards(CardView.CardKind_10);//2:タネ
			ArrayList<CardView> kindRibbons = player.torifuda.getKindCards(CardView.CardKind_5);//3:短冊
			ArrayList<CardView> kindKasu = player.torifuda.getKindCards(CardView.CardKind_0);//4:カス
			
			/*
			 * 五光、四光／雨四光、三光はいずれか一つ（排他的）
			 */
			if (kindLights.size()==5) {
				yakuName.add(context.getString(R.string.KOIKOI_YAKU_5KOU));
				yakuScore.add(10);

			} else if (kindLights.size() == 4) {

				// 「雨四光」
				if (findCard(kindLights,11,CardView.CardKind_20)) {
					yakuName.add(context.getString(R.string.KOIKOI_YAKU_AME_4KOU));
					yakuScore.add(7);
				} else {
					yakuName.add(context.getString(R.string.KOIKOI_YAKU_4KOU));
					yakuScore.add(8);
				}
				
			} else {
				
				// 雨を含まない「三光」
				if (!findCard(kindLights,11,CardView.CardKind_20)) {
					if (3==kindLights.size()) {
						yakuName.add(context.getString(R.string.KOIKOI_YAKU_3KOU));
						yakuScore.add(5);
					}
				}
			}
			
			// 「花見で一杯」
			if (findCard(kindTane,9,CardView.CardKind_10) && findCard(kindLights,3,CardView.CardKind_20)) {
				
				// Both cup yaku need the month-9 tane card, so that one card can score with the
				// month-3 and the month-8 lights together.
				yakuName.add(context.getString(R.string.KOIKOI_YAKU_HANAMI_IPPAI));
				yakuScore.add(5);
			}
			
			// 「月見で一杯」
			if (findCard(kindTane,9,CardView.CardKind_10) && findCard(kindLights,8,CardView.CardKind_20)) {
			
				yakuName.add(context.getString(R.string.KOIKOI_YAKU_TUKIMI_IPPAI));
				yakuScore.add(5);
			}
			
			// 「猪鹿蝶」（タネの加算から除く枚数）
			int taneCount=0;
			// Needs the month 6, 7 and 10 tane; taneCount records those three so the TANE yaku
			// below does not count them again.
			if (findCard(kindTane,6,CardView.CardKind_10) && findCard(kindTane,7,CardView.CardKind_10) && findCard(kindTane,10,CardView.CardKind_10)) {

				yakuName.add(context.getString(R.string.KOIKOI_YAKU_INOSHIKACHOU));
				yakuScore.add(5);

				taneCount=3;
			}
			
			// 「青短」「赤短」（短冊の加算から除く枚数）
			int tanCount=0;
			// Month 6, 9 and 10 ribbons with month 1, 2 and 3 ribbons give 10 and tanCount 6;
			// either set alone gives 5 and tanCount 3.
			if (findCard(kindRibbons,6,CardView.CardKind_5) && findCard(kindRibbons,9,CardView.CardKind_5) && findCard(kindRibbons,10,CardView.CardKind_5)) {

				if (findCard(kindRibbons,1,CardView.CardKind_5) && findCard(kindRibbons,2,CardView.CardKind_5) && findCard(kindRibbons,3,CardView.CardKind_5)) {
					// 「青短・赤短」
					yakuName.add(context.getString(R.string.KOIKOI_YAKU_AOTAN_AKATAN));
					yakuScore.add(10);
					tanCount=6;
				} else {
					yakuName.add(context.getString(R.string.KOIKOI_YAKU_AOTAN));
					yakuScore.add(5);
					tanCount=3;
				}
				
			} else {
				
				// 「赤短」
				if (findCard(kindRibbons,1,CardView.CardKind_5) && findCard(kindRibbons,2,CardView.CardKind_5) && findCard(kindRibbons,3,CardView.CardKind_5)) {

					yakuName.add(context.getString(R.string.KOIKOI_YAKU_AKATAN));
					yakuScore.add(5);
					tanCount=3;
				}
				
			}
			
			// TANE
			if ((0<taneCount) && (taneCount<kindTane.size())) {
				
				yakuName.add(context.getString(R.string.KOIKOI_YAKU_TANE));
				yakuScore.add(kindTane.size()-taneCount);

			} else if (5<=kindTane.size()) {

				yakuName.add(context.getString(R.string.KOIKOI_YAKU_TANE));
				yakuScore.add(kindTane.size()-4);
			}
			
			// TAN
			if ((0<tanCount) && (tanCount<kindRibbons.size())) {

				yakuName.add(context.getString(R.string.KOIKOI_YAKU_TAN));
				yakuScore.add(kindRibbons.size()-tanCount);
				
			} else if (tanCount==0 && 5<=kindRibbons.size()) {

				yakuName.add(context.getString(R.string.KOIKOI_YAKU_TAN));
				yakuScore.add(kindRibbons.size()-4);
			}
			

			// 「カス」（菊に盃もカスとして数える）
			int kasCount = kindKasu.size();
			// The month-9 tane card also counts as kasu, so it can score under both TANE and KASU.
			if (true==findCard(kindTane,9,CardView.CardKind_10)) {
				kasCount++;
			}
			// Ten kasu give 1 point and each more adds 1, e.g. 12 give 3.
			if (10<=kasCount) {

				yakuName.add(context.getString(R.string.KOIKOI_YAKU_KASU));
				yakuScore.add(kasCount-9);
			}
			
			// The sum is taken before the GOUKEI entry is appended, so the total is not counted in
			// itself.
			int totalScore=0;
			for(int i=0;i<yakuScore.size();++i) {
				totalScore+=yakuScore.get(i);
			}
			
			yakuName.add(context.getString(R.string.KOIKOI_YAKU_GOUKEI));
			yakuScore.add(totalScore);
			
			// Overwrites every field of this object, with the date set to now and the cards copied
			// from torifuda.cardInfoList().
			setScoreSum(totalScore);
			setYakuName(yakuName);
			setYakuScore(yakuScore);
			setDate(new Date());
			setTorifudaCardInfos(player.torifuda.cardInfoList());

			result = totalScore;
		}
		return result;
	}
	
	/*
	 * checkTeyaku	手四/くっつき
	 */
	public int chehckTeyakuScore(GamePlayer player) {
    	Context context = KoikoiApp.getInstance().getApplicationContext();
		
		int nTekiScore = 0;
		if (player!=null) {
			ArrayList<String> yakuName  = new ArrayList<String>();
			ArrayList<Integer> yakuScore = new ArrayList<Integer>();

			CardStackView tefuda = player.tefuda;
			// Only a hand of exactly eight cards can score; any other size records just a zero
			// total.
			if (8==tefuda.count()) {
				
				// 「手四」：同じ月の札が4枚
				int n4tecount=0;
				// For each card, counts the cards sharing its month; the first month found four
				// times gives TE4 6 points.
				for (int i = 0; i < tefuda.count(); i++) {
					CardView card = tefuda.cardViewAtIndex(i);
					int count=1;
					for (int j = 0; j < tefuda.count(); j++) {
						if ((i!=j) && card._month == tefuda.cardViewAtIndex(j)._month ) {
							count++;
						}
					}
					
					if (4==count) {
						n4tecount=6;
						break;
					}
				}

				if (n4tecount!=0) {
					yakuName.add(context.getString(R.string.KOIKOI_YAKU_4TE));
					yakuScore.add(6);
				}
				
				
				// 手四以外でくっつき：全ての月が2枚ずつ
				if (n4tecount==0) {
					
					// n4tecount is reused as a failure marker: any card whose month appears other
					// than exactly twice rules out kuttuki, so only four pairs of months give 6.
					for (int i = 0; i < tefuda.count(); i++) {
						CardView card = tefuda.cardViewAtIndex(i);
						int count=1;
						for (int j = 0; j < tefuda.count(); j++) {
							if ((i!=j) && card._month == tefuda.cardViewAtIndex(j)._month ) {
								count++;
							}
						}
						
						// 2枚組でない月があれば成立しない
						if (2!=count) {
							n4tecount=6;
							break;
						}
					}
					
					if (n4tecount==0) {
						yakuName.add(context.getString(R.string.KOIKOI_YAKU_KUTTUKI));
						yakuScore.add(6);
					}
				}
			}

			int totalScore=0;
			for(int i=0;i<yakuScore.size();++i) {
				totalScore+=yakuScore.get(i);
			}
			
			yakuName.add(context.getString(R.string.KOIKOI_YAKU_GOUKEI));
			yakuScore.add(totalScore);
			
			setScoreSum(totalScore);
			setYakuName(yakuName);
			setYakuScore(yakuScore);
			setDate(new Date());
			// Saves the hand instead of the captures, as the field comment says for hand yaku.
			setTorifudaCardInfos(player.tefuda.cardInfoList());

			nTekiScore = totalScore;
		}
		return nTekiScore;
	}


	/*
	 * 指定した月・種類のカードを見つける
	 */
	public boolean findCard(ArrayList<CardView> kindCards, int month, int kind) {
		boolean flag=false;
		// Scans in order and stops at the first match; an empty list gives false.
		for(int i=0;i<kindCards.size();++i) {
			CardView card = kindCards.get(i);
			if ((card._month==month) && (card._kind==kind)) {

				flag = true;

				break;
			}
		}

		return flag;
	}
	
	
}
