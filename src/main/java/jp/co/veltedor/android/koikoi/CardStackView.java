/*
 * Holds an ordered list of CardView objects, lays them out as a grid of columns and draws each
 * card itself in onDraw; the cards are plain objects, not Android child views. Cards enter through
 * addSubview or addCard, which detach a card from any earlier stack, point the card back at this
 * stack and give it a frame. refresh then recomputes every frame from the shared CardStackData
 * (row count, expanded and opened flags). onDraw reads the same list that add, remove, sort and
 * shuffle change, and it does so under synchronized(this).
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class CardStackView extends View {
	protected Paint mPaint = new Paint();
	protected CardStackData mCardStackData = new CardStackData();
	/**
	 * Index order is both layout order and paint order: onDraw walks it from the start, so later
	 * cards are painted over earlier ones.
	 */
	protected ArrayList<CardView> mCardViewList = new ArrayList<CardView>();

	protected Context mContext;

	public CardStackView(Context context) {
		super(context);
		init(context);
	}

	public CardStackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CardStackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		mContext = context;
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		setClickable(false);
		return ;
	}

	/**
	 * Keeps the caller's object rather than a copy, so later setExpanded and setOpened calls write
	 * into it. Any current cards are discarded and rebuilt from its CardInfo list.
	 */
	public void setCardStackData(CardStackData cardStackData) {
		mCardStackData = cardStackData;
		setCardInfos( mCardStackData.mCardInfoList );
		return;
	}

	/**
	 * Returns a new object whose card list is rebuilt from the current cards, so it reflects any
	 * sorting, shuffling or moves done since setCardStackData.
	 */
	public CardStackData getCardStackData() {
		CardStackData cardStackData = new CardStackData();
		cardStackData.row = mCardStackData.row;
		cardStackData._opened = mCardStackData._opened;
		cardStackData._expanded = mCardStackData._expanded;
		cardStackData.mCardInfoList = cardInfoList();
		return cardStackData;
	}

	public ArrayList<CardInfo> cardInfoList() {
		ArrayList<CardInfo> ret = new ArrayList<CardInfo>();
		for( int i = 0 ; i < getChildCount() ; i ++ ) {
			CardView cv = getChildAt(i);
			if( cv == null ) continue;
			ret.add( new CardInfo(cv) );
		}
		return ret;
	}

	/**
	 * Counts entries in mCardViewList; nothing here is an Android child view.
	 */
	public int getChildCount() {
		return mCardViewList.size();
	}

	/**
	 * Returns null for an out-of-range index instead of throwing, so callers can loop without
	 * bounds checks.
	 */
	public CardView getChildAt(int index) {
		if( index < 0 ) return null;
		if( index >= getChildCount()) return null;
		return mCardViewList.get(index);
	}

	/**
	 * Each addSubview gives its card a temporary free-slot frame; the refresh at the end replaces
	 * all of them with the computed layout.
	 */
	public void setCardInfos(ArrayList<CardInfo> cardInfos) {
		removeAllCards();
		for( int i = 0 ; i < cardInfos.size() ; i ++ ) {
			CardInfo ci = cardInfos.get(i);
			CardView cv = new CardView(ci);
			addSubview( cv );
		}
		refresh(false);
		return ;
	}

	public void setCardViews(ArrayList<CardView> cardViewList) {
		removeAllCards();
		for( int i = 0 ; i < cardViewList.size() ; i ++ ) {
			addSubview(cardViewList.get(i));
		}
		refresh(false);		
		return ;
	}

	/**
	 * A card may sit in only one stack list, so it is first taken out of its previous
	 * CardStackView.
	 */
	public void addSubview(CardView cardView) {
		if( cardView.superview() instanceof CardStackView ) {
			CardStackView cs = (CardStackView)cardView.superview();
			cs.removeCard(cardView);
		}
		synchronized(this) {
			mCardViewList.add(cardView);
			cardView.setSuperview(this);
			// The frame is chosen after the card is already in the list, so the free-slot search
			// counts this card as well.
			cardView.setFrame(emptyCardFrame());
		}		
	}

	public void addCard(CardView cardView,boolean animated) {
		addCard(cardView,true,animated);
	}
	/**
	 * Does nothing unless gameStatus() is GameStatus_Playing. Blinking is cleared even when the card
	 * is already in this stack.
	 */
	public void addCard(CardView cardView,boolean refresh,boolean animated) {
		if( GameController.getInstance().gameStatus() != GameController.GameStatus_Playing ) {
			return ;
		}
		if( cardView == null ) return ;
		cardView.setBlinking(false);
		if( cardView.superview() == this ) return ;
		// Computed before addSubview, so this is the free slot with the new card not yet counted.
		// It is used only when no refresh follows.
		Rect emptyRect = emptyCardFrame();
		addSubview(cardView);
		if(refresh) refresh(animated);
		else {
			cardView.setFrame(emptyRect);
			invalidate();
		}
		return ;
	}

	/**
	 * Remaining cards keep their frames; nothing is laid out again here. superview is cleared only
	 * for a card that was in this list.
	 */
	public void removeCard(CardView cardView) {
		synchronized(this) {
			if( mCardViewList.contains(cardView) ) {
				mCardViewList.remove(cardView);
				cardView.setSuperview(null);
			}
		}
		invalidate();
		return ;
	}
	/**
	 * Lays the stack out again only when the card was actually present.
	 */
	public void removeCard(CardView cardView,boolean animated) {
		cardView.setBlinking(false);
		if( mCardViewList.contains(cardView) ) {
			removeCard(cardView);
			refresh(animated);
		}
		return ;
	}

	/**
	 * Neither redraws nor lays out again; the caller must refresh. Returns null on an empty stack.
	 */
	public CardView removeLastCard(boolean animated) {
		CardView ret = null;
		synchronized(this) {
			if( mCardViewList.size() > 0 ) {
				ret = mCardViewList.get( mCardViewList.size() - 1 );
				mCardViewList.remove( ret );
				ret.setSuperview(null);
			}
		}
		return ret;
	}

	/**
	 * A card whose superview already points at another stack keeps that link; only links to this
	 * stack are cleared.
	 */
	public void removeAllCards() {
		synchronized(this) {
			for( CardView cv : mCardViewList ) {
				if( cv.superview() == this ) cv.setSuperview(null);
			}
			mCardViewList.clear();
		}
		invalidate();
		return ;
	}

	/**
	 * Clearing superview first stops addSubview from calling fromStack.removeCard. That call would
	 * shrink fromStack while it is being walked by index and skip cards. The two-argument addCard
	 * refreshes toStack after each card.
	 */
	public void moveCards(CardStackView fromStack,CardStackView toStack ) {
		for( int i = 0 ; i < fromStack.count() ; i ++ ) {
			CardView cv = fromStack.cardViewAtIndex(i);
			if( cv == null ) continue;
			cv.setSuperview(null);
			toStack.addCard(cv, false);
		}
		fromStack.removeAllCards();
		return ;
	}
	
	public int count() {
		return getChildCount();
	}

	public void refresh(boolean animated) {
		if( animated ) {
			refreshCardFrame();
		}
		else refreshCardFrame();
		invalidate();	
	}

	/**
	 * An unchanged flag returns early to avoid a needless layout pass.
	 */
	public void setExpanded(boolean expand) {
		if( expand == mCardStackData._expanded ) return ;
		mCardStackData._expanded = expand;
		refresh(false);
		return ;
	}

	public boolean expanded() {
		return mCardStackData._expanded;
	}

	/**
	 * Only the flag changes; cards pick up the new face state on the next refreshCardFrame.
	 */
	public void setOpened(boolean opened) {
		mCardStackData._opened = opened;
	}

	public boolean opened() {
		return mCardStackData._opened;
	}

	public void setBlinkingOff() {
		for( int i = 0 ; i < count() ; i ++ ) {
			getChildAt(i).setBlinking(false);
		}
		return ;
	}

	protected ArrayList<Rect> createCardFrames() {
		return createCardFrames(false);
	}
	/**
	 * Lays cards out column by column, with up to row cards stacked top to bottom in each column,
	 * so card i sits in column i/row and row i%row. For example, with row 2, cards 0 and 1 fill
	 * the first column and card 2 starts the second. withOneEmpty adds one extra slot after the
	 * last card.
	 */
	protected ArrayList<Rect> createCardFrames(boolean withOneEmpty) {
		ArrayList<Rect> array = new ArrayList<Rect>();
		float width  = CardView.width();
		float height = CardView.height();
		float margin = CardView.margin();
		
		int cardCount = count();
		if( withOneEmpty ) cardCount ++;
		int row       = mCardStackData.row;
		float xFactor = ((width + margin/2.0f));
		// When the normal step would overrun the view, columns overlap so the last card still
		// fits. With width 100, margin 25, 5 cards and a view 400 wide, the step shrinks from
		// 112.5 to (400-25-112.5)/4 = 65.625, and the last card spans 287 to 387.
		if( getWidth() < xFactor * cardCount + margin ) {			
			xFactor = ( getWidth() - margin - xFactor ) / ( cardCount - 1 );
		}
		int i = 0;
		for( int x = 0 ; x < cardCount ; x ++ ) {
			for( int y = 0 ; y < row ; y ++ ) {
				if( cardViewAtIndex(i) != null || withOneEmpty ) {
					// The last two Rect arguments are the card width and height, given as right
					// and bottom; drawCard later sets right and bottom from left and top.
					array.add( new Rect((int)(margin + xFactor * x),
										(int)(margin + y*(height+margin)),
										(int)width,(int)height ));
				}				
				i ++;
				if( cardCount <= i ) break;
			}
			if( cardCount <= i ) break;
		}
		return array;
	}
	/**
	 * Uses the same column grid but never shrinks the step, so frames can extend past the view's
	 * width.
	 */
	protected ArrayList<Rect> createExpandedCardFrames() {

		ArrayList<Rect> array = new ArrayList<Rect>();
		float width  = CardView.width();
		float height = CardView.height();
		float margin = CardView.margin();
		
		int cardCount = count();
		int row       = mCardStackData.row;
		float xFactor = (width + margin/2.0f);
		int i = 0;		
		for( int x = 0 ; x < cardCount ; x ++ ) {
			for( int y = 0 ; y < row ; y ++ ) {
				if( cardViewAtIndex(i) != null ) {
					array.add( new Rect((int)(margin + xFactor * x),
										(int)(margin + y*(height+margin)),
										(int)width,(int)height ));
				}				
				i ++;
			}
		}
		return array;
	}

	public void refreshCardFrame() {
		ArrayList<Rect> array = new ArrayList<Rect>();
		
		if( expanded() ) {
			array = this.createExpandedCardFrames();
		}
		else {
			array = this.createCardFrames();
		}
		for( int i = 0 ; i < count() ; i ++ ) {
			CardView cv = getChildAt(i);			
			// Assumes one frame per card in list order, which both frame builders produce.
			Rect r      = array.get(i);
			// Pushes the stack's opened flag into each card, so every card in the stack shows the
			// same face.
			cv.setOpened(opened());
			cv.setFrame(r);
		}
		invalidate();
		return ;
	}

	/**
	 * Each of these four methods sorts and returns a copy; the stack's own order and layout stay
	 * unchanged.
	 */
	public ArrayList<CardView> SortMonthKind(ArrayList<CardView> aCards) {
		ArrayList<CardView> ar = new ArrayList<CardView>(aCards);
		Collections.sort( ar , new ComparatorMonthKind() );
		return ar;		
	}
	public ArrayList<CardView> SortKindMonth(ArrayList<CardView> aCards) {
		ArrayList<CardView> ar = new ArrayList<CardView>(aCards);
		Collections.sort( ar , new ComparatorKindMonth() );
		return ar;
	}
	public ArrayList<CardView> SortMonth(ArrayList<CardView> aCards) {
		ArrayList<CardView> ar = new ArrayList<CardView>(aCards);
		Collections.sort( ar , new ComparatorMonth() );
		return ar;
	}
	public ArrayList<CardView> SortKind(ArrayList<CardView> aCards) {
		ArrayList<CardView> ar = new ArrayList<CardView>(aCards);
		Collections.sort( ar , new ComparatorKind() );
		return ar;
	}
	/**
	 * nextInt(s) picks each remaining card with the same chance. The refresh runs while the lock
	 * is still held.
	 */
	public void shuffle() {
		synchronized(this) {
			Random ran = new Random();
			ArrayList<CardView> ar = new ArrayList<CardView>();
			for( int i = 0 ; i < mCardViewList.size() ; i ++ ) {
				ar.add( mCardViewList.get(i) );
			}
			mCardViewList.clear();
			while( ar.size() > 0 ) {
				int s  = ar.size();
				int ra = ran.nextInt(s);
				CardView cv = ar.get(ra);
				mCardViewList.add( cv );
				ar.remove(cv);
			}
			refresh(false);
		}
		return ;
	}
	public void sortMonth() {
		sortBySelector(new ComparatorMonth());
		refresh(false);
		return ;
	}
	public void sortKind() {
		sortBySelector(new ComparatorKind());
		refresh(false);
		return ;
	}
	public void sortKindMonth() {
		sortBySelector(new ComparatorKindMonth());
		refresh(false);
		return ;
	}
	public void sortFrame() {
		sortBySelector(new ComparatorFrame());
		refresh(false);
		return ;
	}
	/**
	 * Sorts the list in place without refreshing; the sort* wrappers refresh afterwards. Zero or
	 * one card skips the lock entirely.
	 */
	public void sortBySelector(Comparator<CardView> s) {
		if(count() > 1 ) {
			synchronized(this) {
				Collections.sort( mCardViewList , s);
			}		
		}
		return ;
	}

	public Rect bounds() {
		return new Rect(getLeft(),getTop(),getLeft()+getWidth(),getTop()+getHeight());
	}

	public float calcCardWidth() {
		Rect r   = bounds();
		float cs = 0.80f;
		float w  = CardView.width();
		float h  = CardView.height();
		float aspectRatio = w / h;
		// r.height()/row is integer division. For a 600-pixel-high stack with row 1 and the
		// default card size: 600*0.8 = 480, and 480*284/480 = 284, capped at defaultWidth 284.
		// With row 2 the result is 142.
		float cw = Math.min( (r.height() / mCardStackData.row)*cs * aspectRatio , CardView.defaultWidth() );
		return cw;
	}
	public float calcCardHeight() {
		Rect r   = bounds();
		float cs = 0.80f;
		float ch = Math.min( (r.height() / mCardStackData.row)*cs , CardView.defaultHeight() );
		return ch;
	}
	/**
	 * Gives 20% of the computed width, for example 284 → 56.8.
	 */
	public float calcCardMargin() {
		return (calcCardWidth() * 0.2f);
	}

	public CardView firstCard() {
		if( mCardViewList.size() > 0 ) return mCardViewList.get(0);
		return null;
	}
	public CardView lastCard() {
		if( mCardViewList.size() > 0 ) return mCardViewList.get(mCardViewList.size()-1);		
		return null;
	}
	public Rect firstCardFrame() {
		return cardFrame(0);
	}
	/**
	 * An empty stack passes -1, which cardFrame clamps to 0.
	 */
	public Rect lastCardFrame() {
		return cardFrame(mCardViewList.size()-1);
	}
	/**
	 * Uses a single-row layout with a step of width+margin, unlike createCardFrames. Negative
	 * indexes become 0.
	 */
	public Rect cardFrame(int index) {
		
		Rect r = new Rect();
		
		if( index < 0 ) index = 0;
		
		float width  = CardView.width();
		float height = CardView.height();
		float margin = CardView.margin();

		r.left   = (int)(margin + index * (width + margin));
		r.top    = (int)margin;
		r.right  = (int)(r.left + width);
		r.bottom = (int)(r.top  + height);
		
		return r;
	}
	/**
	 * Edges count as inside.
	 */
	private boolean intersects( Rect r1 , float x , float y ) {
		if( r1.left <= x && x <= r1.right ) {
			if( r1.top <= y && y <= r1.bottom ) return true;
		}
		return false;
	}
	/**
	 * Returns true only when a corner of r2 lies within r1, so an r2 that encloses r1 without any
	 * corner inside it returns false.
	 */
	private boolean intersects( Rect r1 , Rect r2 ) {

		if( intersects( r1 , r2.left  , r2.top    ) ) return true;
		if( intersects( r1 , r2.left  , r2.bottom ) ) return true;
		if( intersects( r1 , r2.right , r2.top    ) ) return true;
		if( intersects( r1 , r2.right , r2.bottom ) ) return true;

		return false;
	}
	/**
	 * Returns the first layout slot, extra empty slot included, that overlaps no card's frame. If
	 * every slot overlaps, the last slot is returned; if there are no slots, firstCardFrame is
	 * returned.
	 */
	public Rect emptyCardFrame() {

		int i = 0;
		Rect r = firstCardFrame();
		ArrayList<Rect> array = createCardFrames(true);
		if( array == null || array.size() <= 0 ) return r;
		r = array.get(array.size()-1);
		for( i = 0 ; i < array.size() ; i ++ ) {
			int k = 0;
			r = array.get(i);
			for( k = 0 ; k < mCardViewList.size() ; k ++ ) {
				CardView cv = mCardViewList.get(k);
				if( intersects( new Rect(cv.frame()) , new Rect(r) ) ) break;
			}
			// k reaching the end means no card overlapped slot i, so that slot is kept.
			if( k >= mCardViewList.size() ) break;
		}
		return r;
	}

	/**
	 * frame() hands back the card's own Rect, so the offset also moves the card by half a margin.
	 */
	public Rect stackCardFrame(CardView cardView) {
		float margin = CardView.margin();
		Rect r = cardView.frame();
		r.offset( (int)(margin / 2.0f) , (int)(margin / 2.0f) );
		return r;
	}

	public CardView cardViewAtIndex(int index) {
		if( index < 0 ) return null;
		if( index >= getChildCount() ) return null;
		return getChildAt(index);
	}

	/**
	 * A null argument yields an empty list.
	 */
	public ArrayList<CardView> findSameMonthCards(CardView cardView) {
		ArrayList<CardView> cards = new ArrayList<CardView>();
		for( int i = 0 ; i < count() ; i ++ ) {
			CardView cv = getChildAt(i);
			if( cv != null && cardView != null ) {
				if( cardView.isSameMonth( cv ) ) {
					cards.add(cv);
				}
			}			
		}
		return cards;
	}

	/**
	 * Returns the first card whose month and kind both match, or null.
	 */
	public CardView findCard( CardInfo cardInfo ) {
		for( int i = 0 ; i < count() ; i ++ ) {
			CardView cv = getChildAt(i);
			if( cv != null ) {
				if( cv._month == cardInfo.month && cv._kind == cardInfo.kind ) return cv;
			}
		}
		return null;
	}

	public ArrayList<CardView> findMatchCards(CardView cardView) {
		return findSameMonthCards(cardView);
	}

	public ArrayList<CardView> getKindCards(int kind) {
		ArrayList<CardView> cards = new ArrayList<CardView>();
		for( int i = 0 ; i < count() ; i ++ ) {
			CardView cv = getChildAt(i);
			if( cv != null ) {
				if( cv._kind == kind ) cards.add(cv);
			}
		}
		return cards;
	}
	
	/**
	 * For each card in from that has same-month cards in to, adds it, then adds those matches.
	 * to-cards already in the result are not added again. For example, from [A(Jan), D(Jan)] and
	 * to [B(Jan), C(Jan)] give [A, B, C, D].
	 */
	public static ArrayList<CardView> findMatchCards(CardStackView from,CardStackView to) {
		ArrayList<CardView> matchCards = new ArrayList<CardView>();
		for( int fi = 0 ; fi < from.count() ; fi ++ ) {
			CardView fromCard = from.getChildAt(fi);
			ArrayList<CardView> sameCards = to.findMatchCards( fromCard );
			if( sameCards == null ) continue;
			if( sameCards.size() <= 0 ) continue;
			matchCards.add( fromCard );
			for( int si = 0 ; si < sameCards.size() ; si ++ ) {
				CardView sameCard = sameCards.get(si);
				if( matchCards.contains(sameCard) ) continue;
				matchCards.add( sameCard );
			}			
		}
		return matchCards;
	}

	/**
	 * Painting a card is also what advances its blink step (see CardView.drawCard).
	 */
	protected  void onDraw( Canvas canvas ) {

		super.onDraw(canvas);
		boolean blink = false;

		synchronized(this) {
			for( int i = 0 ; i < mCardViewList.size() ; i ++ ) {
				CardView cv = mCardViewList.get(i);
				if( cv == null ) continue;
				// Any blinking card makes the redraw below repeat.
				if( cv.blinking() ) blink = true;
				cv.drawCard(canvas);
			}
		}

		{
			PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			boolean screenOn = pm.isScreenOn();
			// keep redrawing blinking cards only while the screen is on and play was recent
			if( blink && screenOn ) {
				long lastCommandTimeMsec = GameController.getInstance().getLastCommandTimeMsec();
				// 1*60*1000 is 60000 ms. A zero time counts as recent.
				if( lastCommandTimeMsec == 0 || (System.currentTimeMillis() - lastCommandTimeMsec) < (1 * 60 * 1000) ) {
					// Queues another frame, which keeps the blink animation running.
					invalidate();
				}
			}
		}
		return ;
	}

	public class ComparatorMonthKind implements Comparator<CardView> {
		public ComparatorMonthKind() {			
		}
		public int compare(CardView card1, CardView card2) {
			return card1.compareMonthKind(card2);
		}
	}
	public class ComparatorKindMonth implements Comparator<CardView> {
		public ComparatorKindMonth() {			
		}
		public int compare(CardView card1, CardView card2) {
			return card1.compareKindMonth(card2);
		}
	}
	public class ComparatorMonth implements Comparator<CardView> {
		public ComparatorMonth () {			
		}
		public int compare(CardView card1, CardView card2) {
			return card1.compareMonth(card2);
		}
	}
	public class ComparatorKind implements Comparator<CardView> {
		public ComparatorKind () {			
		}
		public int compare(CardView card1, CardView card2) {
			return card1.compareKind(card2);
		}
	}
	/**
	 * Orders by left edge, then by top for equal lefts. This matches the column-major order of
	 * createCardFrames.
	 */
	public class ComparatorFrame implements Comparator<CardView> {
		public int compare(CardView card1, CardView card2) {
			Rect r1 = card1.frame();
			Rect r2 = card2.frame();
			int i1 = r1.left;
			int i2 = r2.left;
			if( r1.left == r2.left ) {
				i1 = r1.top;
				i2 = r2.top;
			}
			return i1 - i2;
		}		
	}
}
