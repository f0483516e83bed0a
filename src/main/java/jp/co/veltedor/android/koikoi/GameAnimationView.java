/*
 * Animates cards moving between card stacks by drawing a bitmap copy of each card on this overlay
 * and sliding it with a TranslateAnimation, and plays card sounds through GLES2IF. Moves are
 * queued with addMoveCard and run one at a time by executeMoveCard. That method re-enters itself
 * from each animation's completion until the queue is empty, then posts the caller's callback. One
 * static speed, kept in default shared preferences, sets every duration and silences the sounds
 * when it is zero.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.veltedor.android.gles2.GLES2IF;

public class GameAnimationView extends FrameLayout {
	private static final String TAG = "GameAnimationView";

	private static final float ANIMATE_MOVE_CARD_TIME = 0.1f;

	public static final float ANIMATION_SPEED_MIN = 0.1f;
	public static final float ANIMATION_SPEED_MAX = 1.0f;
	private static final float ANIMATION_SPEED_DEFAULT = 0.5f;
	private static final String PREF_ANIMATION_SPEED = "PREF_ANIMATION_SPEED";
	/**
	 * Shared by every instance and read by GameOverlayView; zero means instant moves and no
	 * sounds, and setAnimatinSpeed stores its argument unclamped.
	 */
	private static float sAnimationSpeed = ANIMATION_SPEED_DEFAULT;
	public static float getAnimatinSpeed() {
		return sAnimationSpeed;
	}
	public static void setAnimatinSpeed(float animationSpeed) {
		sAnimationSpeed = animationSpeed;
	}
	/**
	 * Copies the stored value as is, without the clamping savedAnimatinSpeed applies, and falls
	 * back to 0.5 when nothing was saved.
	 */
	public static void loadAnimatinSpeed() {
		Context context = KoikoiApp.getInstance().getApplicationContext();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		float animationSpeed = sp.getFloat(PREF_ANIMATION_SPEED, ANIMATION_SPEED_DEFAULT);
		sAnimationSpeed = animationSpeed;
	}
	public static void savedAnimatinSpeed(float animationSpeed) {
		// Clamps to [0.1, 1.0] before storing, so 1.5 is saved as 1.0 and 0 as 0.1.
		if (animationSpeed < ANIMATION_SPEED_MIN) animationSpeed = ANIMATION_SPEED_MIN;
		if (ANIMATION_SPEED_MAX < animationSpeed) animationSpeed = ANIMATION_SPEED_MAX;
		sAnimationSpeed = animationSpeed;

		Context context = KoikoiApp.getInstance().getApplicationContext();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		if (edit != null) {
			edit.putFloat(PREF_ANIMATION_SPEED, animationSpeed);
			edit.commit();
		}
	}

	protected Context mContext;
	
	/**
	 * コンストラクタです。
	 * 
	 * @param context
	 */
	public GameAnimationView (Context context) {
		super(context);
		init(context);
	}

	/**
	 * コンストラクタです。
	 * 
	 * @param context
	 * @param atts
	 */
	public GameAnimationView (Context context, AttributeSet atts) {
		super(context, atts);
		init(context);
	}

	/**
	 * コンストラクタです。
	 * 
	 * @param context
	 * @param atts
	 * @param declareStyles
	 */
	public GameAnimationView (Context context, AttributeSet atts, int declareStyles) {
		super(context, atts, declareStyles);
		init(context);
	}
	
	/**
	 * ビューの初期化を行います。
	 * 
	 * @param context
	 */
	private void init (Context context) {
		mContext = context;
		setClickable(false);
		// Runs on every construction, so each new view reloads the static speed from preferences
		// and replaces any value set but not saved.
		loadAnimatinSpeed();
	}

	@Override
	protected void onLayout (boolean isChnaged, int l, int t, int r, int b) {
		super.onLayout(isChnaged, l, t, r, b);
	}
	
	public static void InitPlaySound(Context context) {
		GLES2IF.TeardownAL();
		GLES2IF.SetupAL();
	}
	public static void DisposePlaySound() {
	}
	public static void PlaySound(MediaPlayer mediaPlayer) {
	}
	public static void PlaySoundTossCard() {
		// Sounds are skipped whenever the speed is zero or less.
		if (0.0 < sAnimationSpeed) {
			GLES2IF.TmpUpdatePlaySound();
			GLES2IF.TmpPlaySound("card_toss.wav", 0f, 0f, 0f);
		}
	}
	public static void PlaySoundPutCard() {
		if (0.0 < sAnimationSpeed) {
			GLES2IF.TmpUpdatePlaySound();
			GLES2IF.TmpPlaySound("card_put.wav", 0f, 0f, 0f);
		}
	}
	/**
	 * The source stack is taken from the card's parent when the move is queued, so a card must be
	 * queued while it still sits in the stack it leaves.
	 */
	public class MoveCard {
		public CardView cardView;
		public CardStackView fromCardStackView;
		public CardStackView toCardStackView;
		
		public MoveCard(CardView cardView, CardStackView toCardStackView) {
			this.cardView = cardView;
			this.fromCardStackView = (CardStackView)cardView.superview();
			this.toCardStackView = toCardStackView;
		}
	}
	private ArrayList<MoveCard> _moveCards = new ArrayList<MoveCard>();
	public void addMoveCard(CardView cardView, CardStackView toCardStackView) {
		synchronized(this) {
			MoveCard moveCard = new MoveCard(cardView, toCardStackView);
			_moveCards.add(moveCard);
		}
	}
	public void removeAllMoveCards() {
		synchronized(this) {
			_moveCards.clear();
		}
	}
	private Handler mHandler = new Handler();
	/**
	 * Completion callback of the running executeMoveCard chain; a new call replaces it, and each
	 * step hands it to the next.
	 */
	private Runnable mCallback = null;
	/**
	 * Takes the head move under the lock, then animates it outside the lock. When that animation
	 * ends, the card leaves its source stack, joins its target, the put sound plays and this
	 * method runs for the next entry; those steps arrive as posted messages, so the chain does not
	 * nest on the stack. An empty queue posts the callback instead.
	 */
	public void executeMoveCard(Runnable callback) {
		MoveCard moveCard = null;
		CardView cardView = null;
		CardStackView fromCardStackView = null;
		CardStackView toCardStackView = null;
		int count = 0;
		synchronized(this) {
			count = _moveCards.size();
			if (0 < count) {
				moveCard = _moveCards.get(0);
				cardView = moveCard.cardView;
				fromCardStackView = moveCard.fromCardStackView;
				toCardStackView = moveCard.toCardStackView;
				_moveCards.remove(moveCard);
			}
		}
		mCallback = callback;
		if (0 < count) {
			if (fromCardStackView == null || toCardStackView == null) {
				Log.d(TAG, "==executeMoveCard debug Error");
			} else {
				final CardStackView fromCardStack = fromCardStackView;
				final CardView cardViewToMove = cardView;
				final CardStackView toCardStack = toCardStackView;
				animateMoveCard(cardView, toCardStackView, new Runnable() {
					@Override
					public void run() {
						fromCardStack.removeCard(cardViewToMove, false);
						toCardStack.addCard(cardViewToMove, false);
						GameAnimationView.PlaySoundPutCard();
						executeMoveCard(mCallback);
					}
				});
			}
		} else {
			if (callback != null) {
				mHandler.post(callback);
			}
		}
	}
	/**
	 * Adds view's global offset and subtracts this view's, e.g. view at global (100, 200), this
	 * view at (0, 50), rect at (10, 5) gives (110, 155). Right and bottom receive the input's
	 * width and height; the move animation reads only left and top.
	 */
	public Rect convertRect(Rect rect, View view) {
		Rect rect1 = new Rect(0, 0, view.getWidth(), view.getHeight());
		Rect rect2 = new Rect(0, 0, this.getWidth(), this.getHeight());
		view.getGlobalVisibleRect(rect1);
		this.getGlobalVisibleRect(rect2);
		Rect resultRect = new Rect(rect.left + rect1.left, rect.top + rect1.top, rect.width(), rect.height());
		resultRect.left = resultRect.left - rect2.left;
		resultRect.top = resultRect.top - rect2.top;
		return resultRect;
	}
	/**
	 * Carries the overlay image and completion handler so the shared listener can reach them from
	 * the Animation it receives.
	 */
	public class GameTranslateAnimation extends TranslateAnimation {
		public View view;
		public CardView cardView;
		public Rect fromFrame;
		public Runnable handler;
		public GameTranslateAnimation(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	    public GameTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) { 
	        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
	    }
	    public GameTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
	        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
	    }
	}
	public void animateMoveCard(CardView cardView, CardStackView toCardStackView, Runnable handler) {
		// The destination is toCardStackView.emptyCardFrame() converted into this view's
		// coordinates; a null stack gives a null frame.
		animateMoveCard(cardView, toCardStackView, toCardStackView != null ? convertRect(toCardStackView.emptyCardFrame(), toCardStackView) : null, handler);
	}
	public void animateMoveCard(CardView cardView, CardStackView toCardStackView, Rect toFrame, Runnable handler) {
		Rect fromFrame = null;
		// The start position is read from the card's current stack before removeCard is called on
		// it; a card with another kind of parent leaves fromFrame null.
		if (cardView.superview() instanceof CardStackView) {
			CardStackView cardStackView;
			cardStackView = (CardStackView)cardView.superview();
			fromFrame = convertRect(cardView.frame(), cardStackView);
			cardStackView.removeCard(cardView);
		}
		animateMoveCard(cardView, fromFrame, toFrame, handler);
    }
	private void animateMoveCard(CardView cardView, Rect fromFrame, Rect toFrame, Runnable handler) {
		if (cardView != null) {
			ImageView view = new ImageView(mContext);
			Bitmap image = cardView.cardImage();
			view.setImageBitmap(image);
			// The copy sits at card size at this layout's origin, so the translation deltas below
			// are the start and end positions in this view's coordinates.
			this.addView(view, (int)CardView.width(), (int)CardView.height());
			this.invalidate();
			GameTranslateAnimation anim = new GameTranslateAnimation(fromFrame.left, toFrame.left, fromFrame.top, toFrame.top);
			anim.view = view;
			anim.cardView = cardView;
			anim.fromFrame = fromFrame;
			anim.handler = handler;
			float animatinSpeed = GameAnimationView.getAnimatinSpeed();
			// Duration is (1 / speed) × 100 ms: 1.0 gives 100, the default 0.5 gives 200, 0.1
			// gives 1000; zero skips the division and moves instantly.
			if (0 != animatinSpeed) {
				anim.setDuration((int)((1.0f / animatinSpeed) * 100));
			} else {
				anim.setDuration(0);
			}
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					GameTranslateAnimation a = (GameTranslateAnimation)animation;
					final View view = a.view;
					if (a.view != null) {
						// Removal of the copy and the handler go to the same Handler in that
						// order, so the copy is gone before the handler (for executeMoveCard, the
						// next step) runs.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								GameAnimationView.this.removeView(view);
							}
						});
					}
					if (a.handler != null) {
						mHandler.post(a.handler);
					}
				}});
			view.startAnimation(anim);
		}
	}
}
