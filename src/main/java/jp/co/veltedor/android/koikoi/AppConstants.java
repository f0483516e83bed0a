/*
 * Request codes the app passes when it starts the settings, record, help and leaderboards
 * activities for a result.
 */
package jp.co.veltedor.android.koikoi;

public class AppConstants {
	/************************************************************
	 * Application Configurations
	 ***********************************************************/
	
	public static final int LAUNCH_SETTINGS_ACTIVITY = 900;
	public static final int LAUNCH_RECORD_ACTIVITY = 901;
	public static final int LAUNCH_HELP_ACTIVITY = 902;
	public static final int LAUNCH_GOOGLE_PLAY_GAME_LEADERBOARDS_ACTIVITY = 5001;
}
