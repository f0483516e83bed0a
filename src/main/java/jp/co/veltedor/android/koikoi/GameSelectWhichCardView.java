/*
 * Overlay that asks which of two matching cards the played card should pair with. setCardView
 * shows both cards' images and gives them one shared click listener. A click sends the played card
 * and the chosen card to GameController.commandThrowCard, clears the references and closes the
 * overlay. The image views are found in onLayout, so setCardView needs a finished layout.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class GameSelectWhichCardView extends GameOverlayView {

	public GameSelectWhichCardView(Context context) {
		super(context);
	}
	public GameSelectWhichCardView(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	public GameSelectWhichCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected CardView card;
	protected CardView cardView1;
	protected CardView cardView2;
	protected ImageView image1;
	protected ImageView image2;
	protected TextView title;

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		super.onLayout( changed, left, top, right, bottom );

		image1 = ((ImageView)this.findViewById( R.id.TAG_IMAGE1 ));
		image2 = ((ImageView)this.findViewById( R.id.TAG_IMAGE2 ));
		title = ((TextView)this.findViewById( R.id.TAG_TITLE ));
	}

	@Override
	public void manuallayout() {
		super.manuallayout();
	}
	
	public void setCardView( CardView fromCard, CardView cardView1, CardView cardView2 ) {
		this.card = fromCard;
		this.cardView1 = cardView1;
		this.cardView2 = cardView2;
		image1.setImageBitmap( cardView1.cardImage() );
		image2.setImageBitmap( cardView2.cardImage() );
		
		// どちらの画像も同じリスナーで処理する
		OnClickListener listener = new OnClickListener() {
			public void onClick( View v ) {
				doClickSelectWhichCard( v );
			}
		};
		image1.setOnClickListener( listener );
		image2.setOnClickListener( listener );
	
		this.invalidate();
	}
	
	/**
	 * A view that is not an ImageView picks the first card, while an image other than the two
	 * shown picks none, so nothing is sent.
	 */
	public void doClickSelectWhichCard( View v ) {
		CardView c = null;

		if ( v instanceof ImageView ) {
			if ( v == image1 ) {
				c = this.cardView1;
			} else if ( v == image2 ) {
				c = this.cardView2;
			}
		} else {
			c = this.cardView1;
		}
		
		if ( c != null ) {
			// 役合わせ
			GameController.getInstance().commandThrowCard( card, c );
			// Clearing the cards means a repeat click before the overlay closes finds a null card
			// and sends nothing.
			card = null;
			cardView1 = null;
			cardView2 = null;
			
			closeOverlay();
		}
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// Moves and releases do nothing and every event is consumed, so the choice can only come
		// from the image clicks.
		switch( event.getAction() ) {
			case MotionEvent.ACTION_MOVE :
				break;
	
			case MotionEvent.ACTION_UP :
				break;
		}
		
		return true;
	}
}
