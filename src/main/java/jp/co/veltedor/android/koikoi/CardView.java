/*
 * Models one card as a plain object rather than an Android View: month, kind, image name, face-up
 * flag, blink state, and a frame in its parent stack's coordinates. CardStackView decides frames
 * and calls drawCard, which is skipped for a card with no CardStackView superview. Card width,
 * height and the derived margin are static, so setWidth resizes every card at once. Bitmaps are
 * looked up as drawable resources by image name and kept in a static map, so each name is decoded
 * only once. Each drawCard of a blinking card steps its alpha, so the animation moves only while
 * the parent keeps redrawing.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;


public class CardView {

	public static final int CardKind_unknown = 0;
	public static final int CardKind_0  = 4;
	public static final int CardKind_5  = 3;
	public static final int CardKind_10 = 2;
	/**
	 * CardKind_20 has the lowest value, so compareKind and compareKindMonth put it first and
	 * CardKind_0 last.
	 */
	public static final int CardKind_20 = 1;

	private static final float DEFAULT_CARD_WIDTH  = 284.0f ;
	private static final float DEFAULT_CARD_HEIGHT = 480.0f ;
	private static final float CARD_BLINK_ALPHA = 0.3f;
	
	public  Integer _month;
	public  Integer _kind;
	public  String  _imageName;
	public  Boolean _opened;
	public  Boolean _blinking;
	/**
	 * Step added to _blink_alpha on each blink tick; its sign sets the direction.
	 */
	public  Float   _blink_param;
	public  Float   _blink_alpha;
	private long    mBlinkTime;
	public  Rect _frame;
	public  View _superview;
	
	static  float   _height=DEFAULT_CARD_HEIGHT;
	static  float   _width =DEFAULT_CARD_WIDTH;
	private static final String TAG = "CardView";
	
	/**
	 * Keyed by image name without ".png", and shared by all cards for the life of the process.
	 */
	private static HashMap<String, Bitmap> sCardImageMap = new HashMap<String, Bitmap>();

	protected Paint mPaint;
	protected Paint mFramePaint;
	
	public CardView() {
		_opened      = false;
		_blinking    = false;
		_blink_param = -0.1f;
		_blink_alpha = 1.0f;
		mBlinkTime   = 0;
		_frame       = new Rect();
		_superview   = null;
		mPaint       = new Paint();
		mFramePaint  = new Paint();
		init();
	}
	
	public CardView(int month , int kind , String imageName ) {

		_month       = month;
		_kind        = kind;
		_imageName   = imageName;
		_opened      = false;
		_blinking    = false;
		_blink_param = -0.1f;
		_blink_alpha = 1.0f;
		mBlinkTime   = 0;
		_frame       = new Rect();
		_superview   = null;

		mPaint       = new Paint();
		mFramePaint  = new Paint();

		init();
	}

	/**
	 * Copies the saved face and blink state; only the blink timer restarts.
	 */
	public CardView(CardInfo cardInfo) {

		_blinking = false;
		_opened   = false;
		
		_blink_param = -0.1f;
		_blink_alpha = 1.0f;
		mBlinkTime   = 0;
		_frame       = new Rect();
		_superview   = null;

		mPaint       = new Paint();
		mFramePaint  = new Paint();
		
		_month     = cardInfo.month;
		_kind      = cardInfo.kind;
		_imageName = cardInfo.imageName;
		_opened    = cardInfo._opened;
		_blinking  = cardInfo._blinking;
		_blink_param = cardInfo._blink_param;
		_blink_alpha = cardInfo._blink_alpha;

		init();
	}

	public CardInfo getCardInfo() {
		return new CardInfo(this);
	}

	private void init() {
		return ;
	}
	
	public void initWithMonth(int month, int kind, String imageName) {
		
		_month = month;
		_kind = kind;
		_imageName = imageName;
	}

	public int compare( CardView targetCard ) {
		return this.compareMonth(targetCard);
	}
	public int compareMonthKind( CardView targetCard ) {
		// Month outweighs kind because kinds stay below 10. For example, March kind 1 (31) minus
		// February kind 4 (24) is positive, so March sorts after February.
		return ((_month * 10) + _kind) - ((targetCard._month * 10) + targetCard._kind);
	}
	public int compareKindMonth( CardView targetCard ) {
		// Kind outweighs month because months stay below 100, for example 1*100+12 = 112 against
		// 2*100+1 = 201.
		return ((_kind * 100) + _month) - ((targetCard._kind * 100) + targetCard._month);
	}
	public int compareMonth( CardView targetCard ) {
		return _month - targetCard._month;
	}
	public int compareKind( CardView targetCard ) {
		return _kind - targetCard._kind;
	}
	public boolean isSameMonth( CardView targetCard ) {
		if(compareMonth(targetCard) == 0 ) {
			return true;
		}
		return false;
	}
	
	public void setOpened(boolean opened) {
		_opened = opened ;
	}
	public boolean opened() {
		return _opened;
	}
	
	public void setBlinking(boolean blinking) {
		// Repaints only this card's area, and only on a real change while attached.
		if( _blinking != blinking ) {
			_blinking = blinking;
			if( this.superview() != null ) {
				this.superview().invalidate(frame());
			}
		}
	}
	public boolean blinking() {
		return _blinking;
	}
	/**
	 * At most every 50 ms, alpha falls by 0.10 down to the floor of 0.3, then rises by 0.05 up to
	 * 1.0, then falls again.
	 */
	public void blink() {
		if( blinking() ) {
			if( (System.currentTimeMillis() - mBlinkTime) > 50L ) {				
				_blink_alpha += _blink_param;
				if( _blink_alpha < CARD_BLINK_ALPHA ) {
					_blink_alpha = CARD_BLINK_ALPHA;
					_blink_param = 0.05f;
				}
				else if( 1.0d < _blink_alpha ) {
					_blink_alpha = 1.0f;
					_blink_param = -0.10f;
				}
				mBlinkTime = System.currentTimeMillis();
			}
		}
		else {
			// When the card is not blinking, the step is set to 1.0, so the first tick after
			// blinking resumes overshoots. For example, 0.5+1.0 clamps to 1.0, which restarts the
			// fade from full opacity.
			_blink_param = 1.0f;
		}
		return ;
	}
	public static float width() {
		return CardView._width;
	}
	public static float height() {
		return CardView._height;
	}
	public static float margin() {
		// A quarter of the card width, for example 284 → 71.
		return (CardView._width / 8.0f) * 2.0f;
	}
	public static void setWidth(int width, int height) {
		CardView._width  = width;
		CardView._height = height;
	}

	/**
	 * Builds 48 cards: months 1 to 12 with four cards each. The kind of each comes from the month
	 * and the card's position, and its image name is a<month>_<position+1>.png.
	 */
	public static ArrayList<CardView> allCardViews() {

		ArrayList<CardView> cardViewList = new ArrayList<CardView>();
		
		for( int mi = 1 ; mi <= 12 ; mi ++ ) {
			for( int ci = 0 ; ci < 4; ci ++ ) {

				int kind = CardKind_unknown;
				
				switch(mi) {
				case 1:
				case 3:					
					if( ci == 0 ) kind = CardKind_20;
					else if( ci == 1 ) kind = CardKind_5;
					else kind = CardKind_0;
					break;
				case 2:
				case 4:
				case 5:
				case 6:
				case 7:
				case 9:
				case 10:					
					if( ci == 0 ) kind = CardKind_10;
					else if( ci == 1 ) kind = CardKind_5;
					else kind = CardKind_0;
					break;
				case 8:
					if( ci == 0 ) kind = CardKind_20;
					else if( ci == 1 ) kind = CardKind_10;
					else kind = CardKind_0;
					break;
				case 11:
					if( ci == 0 ) kind = CardKind_20;
					else if( ci == 1 ) kind = CardKind_10;
					else if( ci == 2 ) kind = CardKind_5;
					else kind = CardKind_0;
					break;
				case 12:
					if( ci == 0 ) kind = CardKind_20;
					else kind = CardKind_0;
					break;
				// Not reached, since mi only runs from 1 to 12.
				default:
					Log.d("CardView", "Error");
					kind = CardKind_unknown;
					break;
				}
				String imageName = String.format("a%d_%d.png", mi, ci + 1);
				CardView cv = new CardView();
				cv.initWithMonth(mi,kind,imageName);
				cardViewList.add(cv);
			}
		}
		return cardViewList;
	}

	public Rect frame() {
		return _frame;
	}
	public void setFrame(Rect r) {
		_frame = r;
	}
	public void setSuperview(View view) {
		_superview = view;
	}
	public View superview() {
		return _superview;
	}
	protected void drawCard(Canvas canvas) {
		
		// Drawing is skipped when the card is outside the clip, not held by a CardStackView, or
		// has no image.
		if( !Rect.intersects(canvas.getClipBounds(), frame() ) ) return ;
		if( superview() == null ) return ;
		if( !(superview() instanceof CardStackView) ) return ;

 		if( blinking() ) {
 			blink();
 		}
		Bitmap bitmap = cardImage();
		if( bitmap == null ) {
    		return ;
		}
		Rect frameRect = frame();

		
		Rect bitmapRect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
		// Rewrites the shared frame Rect so right and bottom follow left and top plus the current
		// static card size.
		frameRect.right  = frameRect.left + (int)width();
		frameRect.bottom = frameRect.top  + (int)height();

		if( blinking() ) {
			mPaint.setAlpha( (int)(_blink_alpha * 255.0f));
			canvas.drawBitmap(bitmap , bitmapRect, frameRect , mPaint );
		}
		else {
			canvas.drawBitmap(bitmap , bitmapRect, frameRect , null );
		}
	}

	 private static Bitmap getCardImage(String imageName) {
		Bitmap bitmap = null;
		String imageName2 = imageName;
		{
			 // ".png" is removed so the key matches the drawable resource name and the cache key.
			 imageName2 = imageName2.replace(".png", "");
		 }
		if (sCardImageMap.containsKey(imageName2)) {
			bitmap = sCardImageMap.get(imageName2);
			return bitmap;
		} else {
			Context context = KoikoiApp.getInstance().getApplicationContext();
			int resId = getDrawableResId(imageName2, context);
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			sCardImageMap.put(imageName2, bitmap);
			return bitmap;
		}
	}

	protected Bitmap cardImage() {
		if(_opened) {
			return CardView.getCardImage(_imageName);	
		} else {
			return CardView.closedCardImage();
		}		
	 }
	
     protected static Bitmap closedCardImage() {
		// Every face-down card uses this one image.
		return CardView.getCardImage("a0_1");
	}
     
 	public static int getDrawableResId(String variableName, Context context) {
 		Resources resources = context.getResources();
 		// getIdentifier returns 0 when no drawable of that name exists in the app package.
 		final int resourceId = resources.getIdentifier(variableName, "drawable", context.getPackageName());
 		return resourceId;
 	}

	public static float defaultHeight() {
		return DEFAULT_CARD_HEIGHT;
	}
	public static float defaultWidth() {
		return DEFAULT_CARD_WIDTH;
	}
}
