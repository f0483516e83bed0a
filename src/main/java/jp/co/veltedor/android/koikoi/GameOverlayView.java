package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

public class GameOverlayView extends FrameLayout {

    /**
     * コンストラクタです。
     * 
     * @param context
     */
    public GameOverlayView(Context context) {
        super(context);
    }

    /**
     * コンストラクタです。
     * 
     * @param context
     * @param atts
     */
    public GameOverlayView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    /**
     * コンストラクタです。
     * 
     * @param context
     * @param atts
     * @param declareStyles
     */
    public GameOverlayView(Context context, AttributeSet atts, int declareStyles) {
        super(context, atts, declareStyles);
    }

    public void manuallayout()
    {
    }

	/**
	 * Consumes every touch so nothing beneath receives it; only ACTION_UP closes the overlay.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			closeOverlay();
		}
		return true;
	}

	protected Runnable callback;
	protected long autoCloseTimeMilsec;
	protected boolean clickableClose;
	protected Timer autoCloseTimer;

	protected Handler mHandler = new Handler();

	/**
	 * An already visible overlay is closed first, so its callback is posted before the new one is
	 * stored. At speed 0 the overlay is never shown and the handler is posted at once.
	 */
	public void showOverlay(final Runnable handler, final long autoCloseTimeMilsec) {
    	if (getVisibility() == View.VISIBLE) {
    		closeOverlay();
    	}
    	if (0.f == GameAnimationView.getAnimatinSpeed()) {
			if (handler != null) {
				mHandler.post(handler);
			}
			return;
    	}
		this.callback = handler;
		this.autoCloseTimeMilsec = autoCloseTimeMilsec;
		this.setVisibility(View.VISIBLE);
		if (0 < this.autoCloseTimeMilsec) {
			// The timer fires on a background thread, so the close is posted to the main thread's
			// handler.
			autoCloseTimer = new Timer();
			autoCloseTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							closeOverlay();
						}
					});
				}
			}, autoCloseTimeMilsec);
		}
	}
	/**
	 * The callback is posted only if the overlay was visible, then cleared, so it runs at most
	 * once per show. The auto-close timer is cancelled, so it cannot close a later showing.
	 */
	public void closeOverlay() {
    	if (getVisibility() == View.VISIBLE) {
    		setVisibility(View.INVISIBLE);
    		if (callback != null) {
    			mHandler.post(callback);
    		}
    	}
		this.callback = null;
		this.autoCloseTimeMilsec = 0;
		if (autoCloseTimer != null) {
			autoCloseTimer.cancel();
		}
	}

}
