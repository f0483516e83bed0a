/*
 * Lays out the draw pile as a diagonal stack, with each card shifted right and up from the one
 * before by indexOffset. init sets _opened and _expanded to false.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.ArrayList;

public class YamaCardStackView extends CardStackView
{
	public YamaCardStackView(Context context) { super(context); }
	public YamaCardStackView(Context context, AttributeSet attrs) { super(context,attrs); }
	public YamaCardStackView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	protected void init(Context context)
	{
		super.init(context);
		mPaint.setColor(Color.RED); // Yama

		mCardStackData._opened = false;
		mCardStackData._expanded = false;
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	protected ArrayList<Rect> createCardFrames() 
	{
		ArrayList<Rect> array = new ArrayList<Rect>();
		float cardWidth = CardView.width();
		float cardHeight = CardView.height();
		float cardMargin = CardView.margin();
		
		int counter = count();
		// indexOffset starts at one pixel per card and is reduced so the whole shift fits the
		// spare height, the spare width and half a card width. For example, 48 cards with
		// cardWidth 60 give alignX 30, so the offset becomes 30/48 = 0.625.
		float alignX = cardWidth / 2;		// 山札を重ねるときの、ずらし幅全体の上限
		float indexOffset = 1.0f;
		if ((getHeight() - cardHeight) < (indexOffset * counter))
		{
			indexOffset = (getHeight() - cardHeight) / counter;
		}
		if ((getWidth() - cardWidth) < (indexOffset * counter))
		{
			indexOffset = (getWidth() - cardWidth) / counter;
		}
		if ((alignX) < (indexOffset * counter))
		{
			indexOffset = (alignX) / counter;
		}
		
		for (int index=0; index<counter; index++)
		{
			CardView cv = cardViewAtIndex(index);
			if (cv != null)
			{
				float x = index * indexOffset;
				// The first card's top edge is the integer half of the view height minus half a
				// card, plus half a margin. Each later card is raised by the same x it is shifted
				// right, so the stack climbs to the right.
				float y = (getHeight() / 2 + cardHeight / 2) - cardHeight - x + cardMargin / 2;
				Rect rc = new Rect((int)x, (int)y, (int)(x + cardWidth), (int)(y + cardHeight));
		        
		        array.add(rc);
			}
		}
		
		return array;
	}
}
