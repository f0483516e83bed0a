/*
 * A card stack view with a fixed two rows that lays cards out column by column from the left, with
 * the sorting overrides left empty. Cards are accepted only while the game is playing. While the
 * cards fit the capacity of the current width, a card is added without relayout. Once that
 * capacity is exceeded, _needRefreshFrame is set and the stack is re-sorted and refreshed, and
 * removals keep refreshing until the count fits again.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.ArrayList;

public class BaCardStackView extends CardStackView {

	public BaCardStackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public BaCardStackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaCardStackView(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		// Sets the paint to magenta and fixes the layout at two rows.
		mPaint.setColor(Color.MAGENTA);
		mCardStackData.row = 2;
		_needRefreshFrame = false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	// カード削除
	@Override
	public void removeCard(CardView card) {
		super.removeCard(card);
		
		// リフレッシュしない場合は、フレームに合うように詰める
		int ncard = count();
		int nrow = mCardStackData.row;	//行数は固定
		// Capacity is the row count times the number of whole columns that fit. For example, width
		// 600 with card 60 and margin 15 gives 600/75 = 8 columns, so 16 cards.
		int ncol = this.getWidth() / (int)(CardView.width() + CardView.margin());
		// Re-sorts and refreshes while the flag is set or while cards exceed capacity. Otherwise
		// the gap left by the removed card stays.
		if (_needRefreshFrame || (nrow * ncol < ncard)) {
			sortFrame();
			super.refresh(false);	// リフレッシュ
		}
		
		// フレーム枠に収まった場合は、フレーム枠再生成フラグを落とす
		if (ncard <= nrow * ncol) {
			_needRefreshFrame = false;
		}
	}
	
	@Override
	public void sortKind() {}

	@Override
	public void sortKindMonth() {}

	@Override
	public void sortMonth() {}
	
	@Override
	public ArrayList<Rect> createCardFrames() {
		return this.createCardFrames(false);
	}
	@Override
	public ArrayList<Rect> createCardFrames(boolean isNewCard) {
		ArrayList<Rect> rects = new ArrayList<Rect>();
		
		float cw = CardView.width();
		float ch = CardView.height();
		float cm = CardView.margin();
		
		int ncard = this.count();
		if (isNewCard) {
			ncard++;
		}
		int nrow = mCardStackData.row;	//行数固定
		// With two rows, (ncard + 1) / 2 rounds up. For example, 5 cards give 3 columns and 6
		// frames, and 0 cards give no frames.
		int ncol = ((ncard + 1) / mCardStackData.row);
		
		// 横幅より列数が多い場合の間隔を確保
		float stepx = cw + (cm/2);
		// If the columns would overflow the width, the step shrinks so that the last card still
		// fits and cards overlap. For example, width 300, card 60 and margin 20 with 5 columns:
		// 370 > 300, so the step becomes (300-20-60)/5 = 44.
		if (this.getWidth() < (stepx * ncol) + cm) {
			stepx = (this.getWidth() - cm - cw) / ncol;
		}
		
		// 枠を設定
		for (int c = 0; c < ncol; c++) {
			for (int r = 0; r < nrow; r++) {
				// The inner loop over rows makes frames run top then bottom within each column.
				float ox = (c * stepx) + cm;
				float oy = r * (ch + cm) + cm;
				Rect rect = new Rect((int)ox, (int)oy, (int)(ox + cw), (int)(oy + ch));
				rects.add(rect);
			}
		}
		
		return rects;
	}

	// カードの追加
	@Override
	public void addCard(CardView card, boolean refresh) {
		// Cards are accepted only while gameStatus() returns GameStatus_Playing; otherwise the call is
		// ignored.
		if (GameController.getInstance().gameStatus() != GameController.GameStatus_Playing)
			return;
		
		// Cards placed here are always turned face up.
		if (card != null) {
			card.setOpened(true);
		}
		
		// リフレッシュしない場合は、フレームに合うように詰める
		int nrow = mCardStackData.row;	//行数は固定
		int ncol = this.getWidth() / (int)(CardView.width() + CardView.margin());
		if (! _needRefreshFrame) {
			// The fast path needs the new count below capacity. With 16 slots, a 15th card is
			// added directly, but a 16th triggers the relayout.
			if (this.count() + 1 < nrow * ncol) {
				super.addCard(card, false, refresh);
				return;
			}
		}
		
		// The flag stays set until a removal brings the count within capacity.
		_needRefreshFrame = true;

		sortFrame();
		
		// カードを追加
		super.addCard(card, false, refresh);
		
		// カードを再配置
		super.refresh(refresh);
	}
	
	// カードの追加
	public void addCard(CardView card, CardView cardTarget, boolean animated) {
		if (GameController.getInstance().gameStatus() != GameController.GameStatus_Playing)
			return;
		
		if (card != null) {
			card.setOpened(true);
		}
		
		if (card != null) {
			card.setBlinking(false);
			
			Rect rect = this.emptyCardFrame();
			if (cardTarget != null) {
				// A target card's frame takes the place of the first empty frame.
				rect = cardTarget.frame();
			}
	
			if (animated) {
				addCard(card, rect);
			} else {
				addCard(card, rect);
			}
		}
	}
	public void addCard(CardView card, Rect rect) {
		if (GameController.getInstance().gameStatus() != GameController.GameStatus_Playing)
			return;
		
		// This adds the card directly at the given frame, bypassing the capacity check and
		// relayout of addCard(card, refresh).
		this.addSubview(card);
		card.setFrame(rect);
		this.invalidate();
	}
	
	/**
	 * Set when the cards outgrew the current frames, so that later adds and removals keep relaying
	 * out the stack.
	 */
	private boolean _needRefreshFrame = false;
}
