/*
 * Keeps the one Application instance so other code can reach the app context.
 */
package jp.co.veltedor.android.koikoi;

import android.app.Application;

public class KoikoiApp extends Application {

	/* （世界に１つだけの）インスタンス */
	private static KoikoiApp sKoikoiApp;

	public KoikoiApp() {
		sKoikoiApp = this;
	}

	public static KoikoiApp getInstance() {
		return sKoikoiApp;
	}
}
