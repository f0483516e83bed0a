/*
 * Stores and reads a boolean flag for automatic sign-in to Google Play Games. The public getter
 * and setter both go through two private helpers that open the app's default shared preferences
 * for the given context on every call, so any context of the same app reads and writes the same
 * value.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

	// コンストラクタ
	public AppPreferences() {
	}

	// ==================================================
	// Google Games サービスに自動サインインするか
	// ==================================================
	private static final String PREF_AUTO_SIGN_IN_GOOGLE_PLAY_GAME = "PREF_AUTO_SIGN_IN_GOOGLE_PLAY_GAME";
	public static boolean getAutoSignInGoogolePlayGame(Context context) {
		// Returns false until the setter has stored a value.
		return AppPreferences.getPrefBooleanValue(context, PREF_AUTO_SIGN_IN_GOOGLE_PLAY_GAME, false);
	}
	public static void seAutoSignInGoogolePlayGame(Context context, boolean abAutoSignIn) {
		AppPreferences.setPrefBooleanValue(context, PREF_AUTO_SIGN_IN_GOOGLE_PLAY_GAME, abAutoSignIn);
	}

	// ==================================================
	// 共有プリファレンス
	// ==================================================

	private static boolean getPrefBooleanValue(Context context, String asName, boolean abDefaulValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean rtn = pref.getBoolean(asName, abDefaulValue);
		return rtn;
	}

	private static void setPrefBooleanValue(Context context, String asName, boolean abValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		if (editor != null) {
			editor.putBoolean(asName, abValue);
			// commit() writes to storage before returning, so it blocks the calling thread until
			// the write finishes.
			editor.commit();
		}
	}
}
