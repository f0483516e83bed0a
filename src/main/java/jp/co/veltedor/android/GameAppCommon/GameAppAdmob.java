package jp.co.veltedor.android.GameAppCommon;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads an AdMob banner into a given AdView and keeps one interstitial ad preloaded, shown no more
 * often than the interval allows. While disabled (a purchase, or no consent) nothing is loaded or
 * shown.
 */
public class GameAppAdmob
{
	private static double sInterstitialAdIntervalTime = 0.0;	// 秒
	
	private boolean mEnableAdmob = true;
	private String mInterstitialUnitId = null;
	private InterstitialAd mInterstitialAd = null;
	private long mLastInterstitialTimeMsec = 0;
	
	protected Runnable mUpdateAdviewLayoutCallback = null;
	
	public static void setInterstitialAdIntervalTime( double intervalTime )
	{
		sInterstitialAdIntervalTime = intervalTime;
	}
	
	public void setEnableAdmob( boolean enable )
	{
		mEnableAdmob = enable;
	}
	
	public void setUpdateAdviewLayoutCallback( Runnable callback )
	{
		mUpdateAdviewLayoutCallback = callback;
	}
	
	public void initAdmob( Activity activity, AdView adView, String bannerUnitId, String interstitialUnitId )
	{
		mInterstitialUnitId = interstitialUnitId;
		if ( mEnableAdmob == false )
		{
			return;
		}
		
		// バナー広告の読込
		if ( adView != null )
		{
			adView.setAdUnitId( bannerUnitId );
			adView.setAdListener( new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					if ( mUpdateAdviewLayoutCallback != null )
					{
						mUpdateAdviewLayoutCallback.run();
					}
				}
			});
			adView.loadAd( new AdRequest.Builder().build() );
		}
		
		// インタースティシャル広告の先読み
		loadInterstitialAd( activity );
	}
	
	protected void loadInterstitialAd( Activity activity )
	{
		InterstitialAd.load( activity, mInterstitialUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback()
		{
			@Override
			public void onAdLoaded( InterstitialAd interstitialAd )
			{
				mInterstitialAd = interstitialAd;
			}
		});
	}
	
	/**
	 * Shows the preloaded interstitial and preloads the next one, then runs shownCallback; when
	 * disabled, not loaded yet or within the interval, nothing is shown and notShownCallback runs.
	 */
	public void showAdMobInterstitialAd( Activity activity, Runnable shownCallback, Runnable notShownCallback )
	{
		long now = System.currentTimeMillis();
		if ( mEnableAdmob && mInterstitialAd != null
				&& ( now - mLastInterstitialTimeMsec ) >= (long)( sInterstitialAdIntervalTime * 1000 ) )
		{
			mInterstitialAd.show( activity );
			mInterstitialAd = null;
			mLastInterstitialTimeMsec = now;
			loadInterstitialAd( activity );
			
			if ( shownCallback != null )
			{
				shownCallback.run();
			}
		}
		else if ( notShownCallback != null )
		{
			notShownCallback.run();
		}
	}
}
