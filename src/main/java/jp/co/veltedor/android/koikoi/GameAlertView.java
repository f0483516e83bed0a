/*
 * Alert overlay that shows a title and a message in two text views from its layout. onLayout looks
 * both views up by id each time layout runs, and setTitle then writes the two strings into them.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GameAlertView extends GameOverlayView {

	public GameAlertView(Context context) {
		super(context);
	}

	public GameAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameAlertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ==================================================
	// インスタンス変数
	// ==================================================

	protected TextView title;
	protected TextView message;

	// ==================================================
	// ハンドラ
	// ==================================================

	// 生成完了イベント
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// setTitle dereferences these fields, so it must be called only after the view has been
		// laid out at least once.
		title = (TextView)findViewById(R.id.TAG_ALERT_TITLE);
		message = (TextView)findViewById(R.id.TAG_ALERT_MESSAGE);
	}

	// ==================================================
	// メソッド
	// ==================================================

	// タイトルとメッセージを設定
	public void setTitle(String title, String message) {
		this.title.setText(title);
		this.message.setText(message);
	}

}
