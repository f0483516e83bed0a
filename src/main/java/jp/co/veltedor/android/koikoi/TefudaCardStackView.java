/*
 * Turns a tap on a card in this stack into a throw command. onTouchEvent remembers the card under
 * the finger on ACTION_DOWN. On ACTION_UP it calls GameController.commandThrowCard only if the
 * finger is still over that same card; otherwise it calls refresh(true) to lay the stack out
 * again. After a throw the view turns its own clicking off, and while it is not clickable every
 * touch is swallowed, so one tap cannot throw twice until something sets it clickable again.
 * setEnableKeyEvent separately makes the view focusable and logs D-pad keys, moving focus on up
 * and down.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class TefudaCardStackView extends CardStackView
{
	protected final static String		TAG = "TefudaCardStackView";
	
	/**
	 * Set on ACTION_DOWN and cleared on every ACTION_UP, so a card pressed in one gesture cannot
	 * match a release in a later one.
	 */
	private	 CardView	mClickedCardView = null; // いま選択されている手札カード

	public TefudaCardStackView(Context context) { super(context); }
	public TefudaCardStackView(Context context, AttributeSet attrs) { super(context,attrs); }
	public TefudaCardStackView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	protected void init(Context context)
	{
		super.init(context);
		// Stack paint colour: green here, red in YamaCardStackView and yellow in
		// TorifudaCardStackView.
		mPaint.setColor(Color.GREEN); // Tefuda
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	
	// For separating D-Pad or Mouse or TouchPanel controll
	public static boolean isDpadDevice(InputEvent event) {
	    // Masks the source bits, so the test holds whenever the D-pad bits are present, even when
	    // other source bits are set too.
	    return (event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD;
	}
	
	/**
	 * Focusable in touch mode is always turned on, while ordinary focusability follows flag. A
	 * true flag attaches the focus and key listeners, and a false flag removes both.
	 */
	public void setEnableKeyEvent(boolean flag)
	{
		if ( this.isInTouchMode() )
			;
		this.setFocusableInTouchMode(true);	// for Virtual Pad
		this.setFocusable(flag);
		if ( flag ) {
				this.setOnFocusChangeListener(
					new View.OnFocusChangeListener() {		
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if ( v.isInTouchMode() ) {
								
							} else {
								if ( hasFocus ) {
									Log.d(TAG, "==hasFocus IN "+hasFocus);
								} else {
									Log.d(TAG, "==hasFocus OUT "+hasFocus);
								}
							}
						}
					} );
				this.setOnKeyListener(
					new View.OnKeyListener() {
						@Override			
						public boolean onKey(View v, int keyCode, KeyEvent ke)
						{
						    final int action = ke.getAction();
							if ( v.isInTouchMode() ) {
								
							} else {
								// Only key releases are handled, so a key press acts once. Left,
								// right and center are only logged.
								if ( action == KeyEvent.ACTION_UP ) {
									if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) {
										Log.d(TAG, "==KEYCODE_DPAD_LEFT "+ keyCode);
									}
									else if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) {
										Log.d(TAG, "==KEYCODE_DPAD_RIGHT "+ keyCode);
									}
									else if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) {
										Log.d(TAG, "==KEYCODE_DPAD_CENTER "+ keyCode);
									}
									else if ( keyCode == KeyEvent.KEYCODE_DPAD_UP ) {
										Log.d(TAG, "==KEYCODE_DPAD_UP "+ keyCode);
										// Up moves focus to the previous focusable view and down
										// to the next one, as found by focusSearch starting from
										// this view.
										View nextView = focusSearch(View.FOCUS_BACKWARD);
										if (nextView != null) {
											Log.d(TAG, "==KEYCODE_DPAD_UP FOCUS_BACKWARD"+ keyCode);
											nextView.requestFocus();
										}
									}
									else if ( keyCode == KeyEvent.KEYCODE_DPAD_DOWN ) {
										Log.d(TAG, "==KEYCODE_DPAD_DOWN "+ keyCode);
										View nextView = focusSearch(View.FOCUS_FORWARD);
										if (nextView != null) {
											Log.d(TAG, "==KEYCODE_DPAD_DOWN FOCUS_FORWARD"+ keyCode);
											nextView.requestFocus();
										}
									}
								}
							}
							// Returning false leaves the key unconsumed, so the default key
							// handling still runs after this listener.
							return false;
						}
					} );
		} else {
			this.setOnFocusChangeListener(null);
			this.setOnKeyListener(null);
		}
	}

	// 指定座標にある手札カードを探す
	private CardView findCardViewByPoint(float x, float y)
	{
		// Scans in list order and returns the first card whose frame contains the point, so where
		// frames overlap, the earlier card in the list wins.
		for (int i=0; i<mCardViewList.size(); i++)
		{
			CardView cardView = mCardViewList.get(i);
			if (cardView.frame().contains( (int)x, (int)y ) )
			{
				return cardView;
			}
		}
		
		return null;
	}
	
	// Override the method to control Motion event given to purpose of tefuda.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// A hand that is not clickable still consumes touches, so they do not reach views beneath
		// it.
		if (!isClickable()) {
			return true;
		}
		
		float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction())
        {
	        case MotionEvent.ACTION_DOWN:
	        	// 指が触れた手札カードを取得 == Retrive CardView when the finger touching on.
	        	mClickedCardView = findCardViewByPoint(x, y);
	        	break;
	        case MotionEvent.ACTION_UP:
	            // ACTION_UPが来たのは、その時点の触れているところは ACTION_Move では通知されない
	            // ぽいのでここで調べる
	            CardView upCardView = findCardViewByPoint(x, y);
	            // A throw needs the same card under both the press and the release. Pressing one
	            // card and releasing over another card, or off the cards, throws nothing.
	            if ( upCardView != null && mClickedCardView == upCardView )
	            {
	            	// Clicking is turned off before the command, so the check at the top swallows
	            	// any further taps.
	            	setClickable(false);
	            	// if 指が触れていた手札カードに、指放れた時点でも触れていたら
	            	// 場札にあわせるカード決定に
	            	GameController.getInstance().commandThrowCard( upCardView );
	            	GameAnimationView.PlaySoundTossCard();
	            }
	            else
	            {
	    			// if no action is generated, bring back to initial state.
	            	refresh(true);
	            }
	            // カード選択状態を解除/無視
	            mClickedCardView = null;
	        	break;
        }
    	// Every action is consumed, including ACTION_DOWN, so this view keeps receiving the
    	// gesture up to ACTION_UP.
    	return true; // Consume the event
	}
}
