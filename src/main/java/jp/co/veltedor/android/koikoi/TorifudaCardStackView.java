/*
 * Lays out captured cards in one row, grouped from left to right by kind in the order CardKind_20,
 * CardKind_10, CardKind_5, CardKind_0. createCardFrames counts each kind and overlaps the cards
 * within a group by half a card width, or by less when the row would overflow the view. It records
 * each group's first frame and card count, which cardKindFrameWithKind and cardKindCountWithKind
 * return. addCard accepts cards only while the game status is GameStatus_Playing, then re-sorts
 * the stack with sortKindMonth and refreshes it.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.ArrayList;

public class TorifudaCardStackView extends CardStackView
{
	/**
	 * One entry for each group, indexed 0 to 3 in the kind order used by createCardFrames. Counts
	 * are rewritten on every layout, but a group with no cards keeps the frame it had before.
	 */
	protected Rect[]	_cardKindFrame = { new Rect(0,0,0,0), new Rect(0,0,0,0), new Rect(0,0,0,0), new Rect(0,0,0,0) };
	protected int[]		_cardKindCount = { 0, 0, 0, 0 };
	private Paint	mTextPaint = null; // 枚数表示用

	public TorifudaCardStackView(Context context) { super(context); }
	public TorifudaCardStackView(Context context, AttributeSet attrs) { super(context,attrs); }
	public TorifudaCardStackView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	protected void init(Context context)
	{
		super.init(context);
		mPaint.setColor(Color.YELLOW); // Torifuda
		mCardStackData._expanded = false;
		mTextPaint = new Paint();
		mTextPaint.setColor(Color.WHITE);
		// Paint.setTextSize takes raw pixels, so this is 18 px whatever the screen density.
		mTextPaint.setTextSize(18);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

    /**
     * Outside GameStatus_Playing the card is ignored without any notice and is not added.
     */
    public void addCard(CardView cardView, boolean isAnimation)
    {
        // 現在ゲームが進んでいるか調べる 
        if (GameController.getInstance().gameStatus() != GameController.GameStatus_Playing)
        {
            // 取り札を入れようとしてる場合は無視
            return;
        }

        if (cardView != null)
        {
        	cardView.setBlinking(false);
        
        	// A card that is already in this stack is skipped, so it is not added or re-sorted
        	// again.
        	if (cardView.superview() != this) // 既に自分のカードなら処理しない
        	{
        		// リストに追加
        		addSubview(cardView);
        		// カードを種類と月で並べ替える
        		sortKindMonth();
        			
        		// Refreshes after sorting so the layout follows the new order. isAnimation is
        		// passed on to refresh.
        		refresh(isAnimation);
        	}
        }
    }

    /**
     * kind must be a group index from 0 to 3, as used in createCardFrames. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public Rect cardKindFrameWithKind (int kind)
    {
    	return this._cardKindFrame[kind];
    }
    public int cardKindCountWithKind (int kind)
    {
    	return this._cardKindCount[kind];
    }

    @Override
    public ArrayList<Rect> createCardFrames()
    {
        return createCardFrames(false);
    }

    @Override
    public ArrayList<Rect> createCardFrames(boolean withOneEmpty) 
	{
		ArrayList<Rect> array = new ArrayList<Rect>();
		float cardWidth = CardView.width();
		float cardHeight = CardView.height();
		float cardMargin = CardView.margin();
		
		// 各種類ごとの枚数
		int 	kindValue[] = { 0, 0, 0, 0 };
		
		int 	counter = 0;
		// 取り札が現在何枚あるかを数え、取り札の種類ごとに枚数を出しておく
		for (counter = 0; counter < mCardViewList.size(); ++counter)
		{
			CardView v = mCardViewList.get(counter);
						
			if (v._kind == CardView.CardKind_20)
			{
				kindValue[0]++;
			}
			else if (v._kind == CardView.CardKind_10)
			{
				kindValue[1]++;
			}
			else if (v._kind == CardView.CardKind_5)
			{
				kindValue[2]++;
			}
			else if (v._kind == CardView.CardKind_0)
			{
				kindValue[3]++;
			}
		}
		
		float cardIndent = cardWidth / 2;												// カードの間隔
		float startPosX = cardMargin;													// X方向の最初の位置
		float endPosX = getWidth() - cardMargin;										// X方向の最後の位置
		
		// カードが重ならないように横幅とカードの横幅に応じたカード位置指定をする
		int cardExistPileCount = 0;
		// A group of n cards has n-1 cards that are shifted by cardIndent from the card before
		// them, instead of by a full card width.
		if (kindValue[0] > 0) cardExistPileCount += kindValue[0] - 1;
		if (kindValue[1] > 0) cardExistPileCount += kindValue[1] - 1;
		if (kindValue[2] > 0) cardExistPileCount += kindValue[2] - 1;
		if (kindValue[3] > 0) cardExistPileCount += kindValue[3] - 1;
		
		if (cardExistPileCount > 0)
		{
			// Adds one full card plus a margin for each non-empty group, or just a margin for each
			// empty group. The space left up to endPosX is shared among the overlapping cards. For
			// example, with a width of 600, cardWidth 60 and margin 4, groups of 5, 5, 5 and 10
			// give 21 overlaps, an area of 256 and 340 px to share, so the indent becomes 340/21 ≈
			// 16.2 instead of 30.
			float cardLeftMargin = (kindValue[0] > 0) ? (cardWidth + cardMargin) : cardMargin;
			float cardMidMargin = cardLeftMargin + ((kindValue[1] > 0) ? (cardWidth + cardMargin) : cardMargin);
			float cardRightMargin = cardMidMargin + ((kindValue[2] > 0) ? (cardWidth + cardMargin) : cardMargin);
			float cardMidMargin2 = cardRightMargin + ((kindValue[3] > 0) ? (cardWidth + cardMargin) : cardMargin);
			float cardAreaWidth = cardMidMargin2;
			float alignWidth = endPosX - cardAreaWidth;
			float cardIndentAlign = alignWidth / cardExistPileCount;
			// The spacing can only shrink from half a card width; it never grows.
			if (cardIndentAlign < cardIndent) cardIndent = cardIndentAlign;
		}
		
		// 左から種類ごとに順番に置く場所を決める
		float posX = startPosX;
		
		for (int kindIndex = 0; kindIndex < 4; kindIndex++)
		{
			_cardKindCount[kindIndex] = kindValue[kindIndex];
			
			for (int index = 0; index < kindValue[kindIndex]; index++)
			{
				// Every frame has the same top edge at cardMargin, so all groups sit in a single
				// line.
				Rect	rect = new Rect((int)posX, (int)cardMargin, (int)(posX + cardWidth), (int)(cardMargin + cardHeight));
				
				array.add(rect);
				
				if (index == 0)
				{
					_cardKindFrame[kindIndex] = rect;
				}
				
				posX += cardIndent;
			}
			
			if (kindValue[kindIndex] > 0)
			{
				// After a non-empty group, moves on to the last card's right edge. With an indent
				// of 30 and a card width of 60, a group of 3 cards ends at start + 2·30 + 60 =
				// start + 120, and the margin is added next.
				posX += (cardWidth) - cardIndent;
			}
			
			posX += cardMargin;
		}
		
		return array;
	}
	
}
