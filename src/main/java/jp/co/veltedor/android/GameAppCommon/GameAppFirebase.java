/*
 * Switches two Firebase collection settings. Crash reporting goes through the Crashlytics
 * singleton, while analytics is looked up from the activity held since construction, so that
 * activity must be set before analytics is toggled.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Switches Firebase's crash reporting and analytics collection on and off.
 */
public class GameAppFirebase
{
	protected Activity mActivity = null;
	
	public GameAppFirebase( Activity activity )
	{
		mActivity = activity;
	}
	
	public void setCrashCollectionEnabled( boolean enabled )
	{
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled( enabled );
	}
	
	public void setAnalyticsCollectionEnabled( boolean enabled )
	{
		FirebaseAnalytics.getInstance( mActivity ).setAnalyticsCollectionEnabled( enabled );
	}
}
