/*
 * Runs a consent check and passes its outcome to the AdMob and Firebase wrappers it was given.
 * requestConsentInfoUpdate asks the platform for fresh consent information and shows the form only
 * when one is required. Once the form is dismissed, or the update fails, applyConsentStatus reads
 * canRequestAds and switches ads and analytics together. The status callback is posted to the
 * handler, so it runs on that handler's looper after the consent listener has returned.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.Activity;
import android.os.Handler;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks for GDPR consent through the User Messaging Platform, applies the outcome to AdMob and
 * Firebase analytics, then posts the status-updated callback on the handler.
 */
public class GameAppGDPR
{
	protected Activity mActivity = null;
	protected Handler mHandler = null;
	protected GameAppAdmob mGameAppAdmob = null;
	protected GameAppFirebase mGameAppFirebase = null;
	
	protected Runnable mConsentStatusUpdatedCallback = null;
	
	public GameAppGDPR( Activity activity, Handler handler, GameAppAdmob gameAppAdmob, GameAppFirebase gameAppFirebase )
	{
		mActivity			= activity;
		mHandler			= handler;
		mGameAppAdmob		= gameAppAdmob;
		mGameAppFirebase	= gameAppFirebase;
	}
	
	public void setConsentStatusUpdatedCallback( Runnable callback )
	{
		mConsentStatusUpdatedCallback = callback;
	}
	
	public void requestConsentInfoUpdate()
	{
		// Final because both listeners below capture it; the same object is read after the update,
		// whether it succeeds or fails.
		final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation( mActivity );
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
		
		consentInformation.requestConsentInfoUpdate( mActivity, params,
			new ConsentInformation.OnConsentInfoUpdateSuccessListener()
			{
				@Override
				public void onConsentInfoUpdateSuccess()
				{
					// 同意が必要な場合のみフォームを表示する
					UserMessagingPlatform.loadAndShowConsentFormIfRequired( mActivity, new ConsentForm.OnConsentFormDismissedListener()
					{
						@Override
						public void onConsentFormDismissed( FormError formError )
						{
							// Runs whether or not the form reports an error, so ads are still
							// decided from whatever status the platform now holds.
							applyConsentStatus( consentInformation );
						}
					});
				}
			},
			new ConsentInformation.OnConsentInfoUpdateFailureListener()
			{
				@Override
				public void onConsentInfoUpdateFailure( FormError formError )
				{
					// A failed update does not stop the flow: the status the platform already has
					// still decides ads and analytics.
					applyConsentStatus( consentInformation );
				}
			});
	}
	
	protected void applyConsentStatus( ConsentInformation consentInformation )
	{
		boolean canRequestAds = consentInformation.canRequestAds();
		// GameAppAdmob.initAdmob returns early while disabled, so this must run before initAdmob
		// for the banner and the first interstitial to follow consent; afterwards it still blocks
		// interstitials from showing.
		mGameAppAdmob.setEnableAdmob( canRequestAds );
		mGameAppFirebase.setAnalyticsCollectionEnabled( canRequestAds );
		
		if ( mConsentStatusUpdatedCallback != null )
		{
			// With no callback set, nothing is posted.
			mHandler.post( mConsentStatusUpdatedCallback );
		}
	}
	
	public void showConsentForm()
	{
		// Dismissal is ignored here, so this class applies a changed choice only when
		// requestConsentInfoUpdate runs again.
		UserMessagingPlatform.showPrivacyOptionsForm( mActivity, new ConsentForm.OnConsentFormDismissedListener()
		{
			@Override
			public void onConsentFormDismissed( FormError formError )
			{
			}
		});
	}
}
