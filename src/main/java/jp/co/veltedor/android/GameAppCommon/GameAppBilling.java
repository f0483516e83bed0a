/*
 * Manages a single one-time Play Billing product for one activity: it connects a BillingClient,
 * looks up the product's details, checks existing and new purchases, and reports the result
 * through a callback interface. setupBilling starts the chain: a successful connection calls
 * queryProductDetails, whose listener stores the matching ProductDetails and then queries owned
 * purchases. requestBilling may launch the purchase screen only after those details have been
 * stored, and its outcome arrives in mPurchasesUpdatedListener. Purchases only count when they
 * match the product ID and pass an RSA signature check. Confirmed ownership is cached in the
 * activity's private preferences, and that cache is read back when the details query fails with a
 * network error.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class GameAppBilling
{
	/**
	 * Receives results on whatever thread the billing listeners run on. Payment reports the
	 * current ownership flag, and ProcessFaild passes the billing debug message or exception text.
	 */
	public static interface GameAppBillingCallbackIF
	{
		public void BillingCallbackPayment( String productID, boolean isPaied );
		public void BillingCallbackProcessFaild( String productID, String error );
	}
	
	private static final String TAG = "GameAppBilling";
	private static final  boolean DEBUG_ENABLE_BILLING_LOG = false;
	
	private static final boolean DEBUG_FORCE_PURCHASED_PRODUCT = false;
	private static final boolean DEBUG_TEST_BILLING_CONSUME_PRODUCT = false;
	
	/**
	 * Shared across instances, so each new object takes the next code: the first gets 10000 and
	 * the second 10001.
	 */
	private static int sRequestCodePurchase = 10000;
	
	/**
	 * Base64 text of an X.509-encoded RSA public key, decoded in isValidPurchaseSignature. If it
	 * is null, no purchase is ever accepted.
	 */
	private String mBillingPublicKey 	= null;
	private String mBillingProductID	= null;
	
	private BillingClient mBillingClient 				= null;
	private ProductDetails mProductDetails				= null;
	/**
	 * Set true by any accepted PURCHASED purchase or successful acknowledgement. It is reset to
	 * false only by the failure branches of the purchase query.
	 */
	private boolean mIsPurchasedProduct					= false;
	
	private int mRequestCodePurchase = 0; 
	
	protected Activity mActivity = null;
	protected Handler mHandler = null;
	
	protected GameAppBillingCallbackIF mCallbackObject = null;
	
	public GameAppBilling( Activity activity, Handler handler, 
			String billingPublicKey, String billingProductID,
			GameAppBillingCallbackIF callback )
	{
		mActivity 				= activity;
		mHandler 					= handler;
		mBillingPublicKey 		= billingPublicKey;
		mBillingProductID 		= billingProductID;
		mCallbackObject			= callback;	
		mRequestCodePurchase = sRequestCodePurchase++;
	}
	
	public String getBillingPublicKey()
    {
    	return mBillingPublicKey;
    }
	
	public String getBillingProductID()
	{
		return mBillingProductID;
	}
	
	public ProductDetails getProductDetails()
	{
		return mProductDetails;
	}
	
	/**
	 * Returns the ID with "_key" appended, for example "gold" becomes "gold_key", or null when the
	 * ID is null. This key holds a pointer string, not the ownership flag itself.
	 */
	public String getBillingProductPrefKey()
	{
		String prefKey = getBillingProductID();
		if ( prefKey != null )
		{
			prefKey += "_key";
		}
		return prefKey;
	}
	
	public void setupBilling() 
	{
		try
		{
			// Reuses an existing client, so a reconnect after disconnection keeps the same
			// purchases listener.
			if ( mBillingClient == null )
			{
				BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(mActivity);
				billingClientBuilder.setListener(mPurchasesUpdatedListener);
				
				// Pending one-time purchases must be enabled here, so purchases in a pending state
				// can reach the listener without counting as owned.
				PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
				billingClientBuilder.enablePendingPurchases(pendingPurchasesParams);
				
				mBillingClient = billingClientBuilder.build();
			}
			
			if ( mBillingClient != null )
			{
				mBillingClient.startConnection(new BillingClientStateListener() 
				{
					@Override 
				    public void onBillingSetupFinished(BillingResult billingResult) 
					{
						// Only an OK setup continues to the product details query; any other code
						// ends the chain with a failure callback.
						int response = billingResult.getResponseCode();
						if ( response == BillingResponseCode.OK )
						{
							queryProductDetails();
						}
						else
						{
							if ( mCallbackObject != null )
							{
								String error = billingResult.getDebugMessage();
								mCallbackObject.BillingCallbackProcessFaild( mBillingProductID, error );
							}
						}
				    }
					
				    @Override
				    public void onBillingServiceDisconnected() 
				    {
						// Retries by calling setupBilling again, which starts a new connection on
						// the existing client.
						setupBilling();
				    }
				});
			}
		}
		catch( Exception ex )
		{
			if ( mCallbackObject != null )
			{
				String error = ex.getMessage();
				mCallbackObject.BillingCallbackProcessFaild( mBillingProductID, error );
			}
			// Clearing the client lets the next setupBilling call build a new one, and it makes
			// requestBilling do nothing in the meantime.
			mBillingClient = null;
		}
	}
	
	public void tearDownBilling() 
	{
		if ( mBillingClient != null )
		{
			// Dropping the reference afterwards means a later setupBilling builds a fresh client
			// instead of reusing the ended one.
			mBillingClient.endConnection();
		}
		mBillingClient = null;
	}
	
	protected void queryProductDetails()
	{
		if ( mBillingClient != null )
		{
			// Asks for exactly one in-app (non-subscription) product, the configured ID. The reply
			// goes to mProductDetailsResponseListener.
			ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of( QueryProductDetailsParams.Product.newBuilder().setProductId(getBillingProductID()).setProductType(ProductType.INAPP).build() );
			QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList( productList ).build();
			
			mBillingClient.queryProductDetailsAsync( queryProductDetailsParams, mProductDetailsResponseListener );
		}
	}
	
	ConsumeResponseListener mConsumeResponseListener = new ConsumeResponseListener()
	{
		@Override
		public void onConsumeResponse( BillingResult billingResult, String outToken ) 
		{
	    }
	};
	
	AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
	{
		@Override
		public void onAcknowledgePurchaseResponse( BillingResult billingResult ) 
		{
	    }
	};
	
	/**
	 * Acknowledges only unacknowledged purchases. Only when the acknowledgement returns OK are the
	 * flag and preference cache updated, so that write happens after the caller has already sent
	 * its callback.
	 */
	protected void acknowledgePurchase( Purchase purchase )
	{
		AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() 
		{
			@Override
			public void onAcknowledgePurchaseResponse( BillingResult billingResult ) 
			{
				int response = billingResult.getResponseCode();
				if ( response == BillingResponseCode.OK )
				{
					mIsPurchasedProduct = true;	
					
					// 購入ステータスの保存
					saveInAppBillingData();
				}
		    }
		};
		
		// An already acknowledged purchase is skipped here, because the callers save its status
		// themselves.
		if ( purchase.isAcknowledged() == false )
		{
			AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
			mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
		}
	}
	
	/**
	 * Handles the details reply in three ways. A network error falls back to the cached flag and
	 * reports it. OK continues to the owned-purchases query. Any other code reports a failure.
	 */
	ProductDetailsResponseListener mProductDetailsResponseListener =  new ProductDetailsResponseListener() 
	{
        @Override
        public void onProductDetailsResponse( BillingResult billingResult, List<ProductDetails> productDetailsList ) 
        {
            int response = billingResult.getResponseCode();
            if ( response == BillingResponseCode.NETWORK_ERROR )
            {
            	// 通信エラー時は保存済みの購入ステータスを使用
           		mIsPurchasedProduct = loadInAppBillingData();
        		if ( mCallbackObject != null )
        		{
        			mCallbackObject.BillingCallbackPayment( mBillingProductID, isPurchasedProduct() );
        		}
            }
            else if ( response == BillingResponseCode.OK )
            {
        		// 購入ステータスの削除
				removeInAppBillingData();
				
       			if ( productDetailsList != null )
    			{
    				// Keeps the first entry whose ID equals the configured product. If none
    				// matches, or the list is null, no purchase query runs and no callback is
    				// made.
    				for ( int i = 0; i < productDetailsList.size(); ++i )
    				{
    					ProductDetails ProductDetails = productDetailsList.get( i );
    					if ( ProductDetails.getProductId().equals( getBillingProductID() ) == true )
    					{
    						mProductDetails = ProductDetails;
    						break;
    					}
    				}
                     			
           			if ( mProductDetails != null )
    				{
           				QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build();
        			
            			mBillingClient.queryPurchasesAsync( queryPurchasesParams, new PurchasesResponseListener() {
            				@Override
            				public void onQueryPurchasesResponse( BillingResult billingResult, List<Purchase> list ) 			
            				{
            					int response = billingResult.getResponseCode();
                            	if ( response == BillingResponseCode.OK )
                            	{
                       				if ( list != null )
                    				{
                    					for ( int i = 0; i < list.size(); ++i )
                        				{
                    						Purchase purchase = list.get( i );
                        					if ( purchase != null )
                							{
                        						List<String> skus = purchase.getProducts();
                        						// Only the first product ID of each purchase is
                        						// compared, so a purchase must list the configured
                        						// product first to count.
                        						boolean valid = ( skus != null & skus.size() > 0 );
                        						if ( valid == true && skus.get(0).equals( getBillingProductID() ) == true && isValidPurchaseSignature( purchase ) == true )
                        						{
                        							int purchaseState = purchase.getPurchaseState();
                            						// Pending or other states are ignored, so they leave
                            						// the flag as it was.
                            						if ( purchaseState == PurchaseState.PURCHASED )
                            						{
                            							mIsPurchasedProduct = true;
            											// An acknowledged purchase is saved right away. An
            											// unacknowledged one is saved only after
            											// acknowledgePurchase succeeds.
            											if ( purchase.isAcknowledged() == true )
            											{
            												// 購入ステータスの保存
                											saveInAppBillingData();
            											}
            											else
            											{
            												// 購入ステータス未処理ならば完了処理をする
            												acknowledgePurchase( purchase );
            											}
                            						}
                        						}
                							}
                        				}
                    				}
                       				// 購入ステータス未処理
                       				else
                       				{
                       					// 購入ステータスの削除
            							removeInAppBillingData();
                       						                   				
                       					// A null purchase list counts as not owned. An empty list
                       					// leaves the flag unchanged.
                       					mIsPurchasedProduct = false;
                       				}
                            	}
                            	// 購入ステータス取得失敗
                            	else
                            	{
                            		// When the purchase query fails, ownership is reported as
                            		// false even if the cache said otherwise.
                            		mIsPurchasedProduct = false;
                            	}
                            
                    			// コールバック
                            	if ( mCallbackObject != null )
                				{
                					// Runs once for every purchase query reply, whether it
                					// succeeded or not, and reports the flag as it stands after
                					// the loop.
                					mCallbackObject.BillingCallbackPayment( mBillingProductID, isPurchasedProduct() );
                				}
               				}
            			});
           			}
    			}
            }
            else
            {
            	if ( mCallbackObject != null )
    			{
    				String error = billingResult.getDebugMessage();
    				mCallbackObject.BillingCallbackProcessFaild( mBillingProductID, error );
    			}
            }
        }
    };
    
    /**
     * Does nothing until the details query has stored mProductDetails and the client exists. The
     * purchase result comes back through mPurchasesUpdatedListener.
     */
    public void requestBilling()
    {
        if ( mBillingClient != null && mProductDetails != null )
        {
        	ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of( BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails( mProductDetails ).build() );
        	BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList( productDetailsParamsList ).build();
            
            mBillingClient.launchBillingFlow( mActivity, billingFlowParams );
        }
    }
    
    /**
     * Verifies the SHA1withRSA signature over the UTF-8 bytes of the purchase's original JSON,
     * using the Base64-decoded public key. Missing inputs, bad encodings and any thrown exception
     * all give false.
     */
    private boolean isValidPurchaseSignature( Purchase purchase )
    {
    	String signedData = purchase.getOriginalJson();
    	String signature = purchase.getSignature();
    	if ( mBillingPublicKey == null || signedData == null || signature == null )
    	{
    		return false;
    	}
    	try
    	{
    		byte[] keyBytes = Base64.decode( mBillingPublicKey, Base64.DEFAULT );
    		PublicKey publicKey = KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( keyBytes ) );
    		Signature verifier = Signature.getInstance( "SHA1withRSA" );
    		verifier.initVerify( publicKey );
    		verifier.update( signedData.getBytes( "UTF-8" ) );
    		return verifier.verify( Base64.decode( signature, Base64.DEFAULT ) );
    	}
    	catch( Exception ex )
    	{
    		return false;
    	}
    }
    
    public boolean isPurchasedProduct()
	{
		return mIsPurchasedProduct;
	}
    
    /**
     * Follows the pointer stored under the product's pref key and deletes the boolean stored under
     * that pointer. The pointer entry itself stays, so a later save reuses it.
     */
    protected void removeInAppBillingData()
    {
    	try
    	{
    		 // 購入ステータス取得
    		String prefKey = getBillingProductPrefKey();	
        	// getPreferences is tied to this activity, so another activity reading the same
        	// product keys sees a separate file.
        	SharedPreferences sharedPreferences = mActivity.getPreferences( Context.MODE_PRIVATE );
        	String prefValue = sharedPreferences.getString( prefKey, null );
        	if ( prefValue != null )
        	{
        		// 値の削除
        		SharedPreferences.Editor editor = sharedPreferences.edit();
        		editor.remove( prefValue );
        		editor.commit();
        	}
    	}
		catch( Exception ex )
		{

		}
    }
    
    /**
     * Writes the current flag through a two-step key. When no pointer exists yet and the product
     * is owned, the current time in milliseconds becomes the pointer. For example, "gold_key" =
     * "12345" is stored, then "12345" = true. If the product is not owned and there is no pointer,
     * nothing is written.
     */
    protected void saveInAppBillingData()
    {
    	try
    	{
    		 // 購入ステータス取得
    		String prefKey = getBillingProductPrefKey();
    		boolean isPurchased = isPurchasedProduct();
        	SharedPreferences sharedPreferences = mActivity.getPreferences( Context.MODE_PRIVATE );
        	String prefValue = sharedPreferences.getString( prefKey, null );
        	if ( prefValue == null && isPurchased == true )
        	{
        		// カギ情報の作成
        		prefValue = String.valueOf( System.currentTimeMillis() );
        		
        		SharedPreferences.Editor editor = sharedPreferences.edit();
        		editor.putString( prefKey, prefValue );
        		editor.commit();
        	}
        	// With an existing pointer this also stores false, so a cache that was true can be
        	// turned back off.
        	if ( prefValue != null )
        	{
        		// 値の設定
        		SharedPreferences.Editor editor = sharedPreferences.edit();
        		editor.putBoolean( prefValue, isPurchased );
        		editor.commit();
        	}
    	}
		catch( Exception ex )
		{

		}
    }
    
    /**
     * Reads the boolean stored under the pointer string. It returns false when there is no
     * pointer, no value, or an exception.
     */
    protected boolean loadInAppBillingData()
    {
    	boolean isPurchased = false;
    	
    	try
    	{
    		// 購入ステータス取得
    		String prefKey = getBillingProductPrefKey();	
        	SharedPreferences sharedPreferences = mActivity.getPreferences( Context.MODE_PRIVATE );
        	String prefValue = sharedPreferences.getString( prefKey, null );
        	if ( prefValue != null )
        	{
        		// 値の読込
        		isPurchased = sharedPreferences.getBoolean( prefValue, false );
        	}
    	}
		catch( Exception ex )
		{

		}
    	
    	return isPurchased;
    }
    
    /**
     * Handles results of purchase flows and other purchase updates. With OK, each matching,
     * correctly signed PURCHASED purchase sets the flag and is either saved or acknowledged. With
     * any other code, the failure callback gets the debug message.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() 
    {
		@Override
	    public void onPurchasesUpdated( BillingResult billingResult, List<Purchase> purchases ) 
		{
	       int response = billingResult.getResponseCode();
	       if ( response == BillingResponseCode.OK )
	       {
	    	   if ( purchases != null )
	   		   {
	   			   for ( int i = 0; i < purchases.size(); ++i )
	    		   {
	   				Purchase purchase = purchases.get( i );
	    			if ( purchase != null )
					{
	    				List<String> skus = purchase.getProducts();
    					// This check matches the one in the purchase query, so a purchase is
    					// accepted or rejected the same way on both paths.
    					boolean valid = ( skus != null & skus.size() > 0 );
    					if ( valid == true && skus.get(0).equals( mBillingProductID ) == true && isValidPurchaseSignature( purchase ) == true )
    					{
		    				if ( purchase.getPurchaseState() == PurchaseState.PURCHASED )
							{
								mIsPurchasedProduct = true;
								if ( purchase.isAcknowledged() == false )
								{
									// 購入ステータス未処理
									acknowledgePurchase( purchase );
								}
								else
								{
									// 購入ステータスの保存
        							saveInAppBillingData();
								}
							}
    					}
					}
    			   }
	   		   }
               
	    	   // On OK the payment callback is made even when no purchase was accepted, and the
	    	   // flag keeps its earlier value.
	    	   if ( mCallbackObject != null )
			   {
				   mCallbackObject.BillingCallbackPayment( mBillingProductID, isPurchasedProduct() );
			   }
			}
		   else if ( mCallbackObject != null )
		   {
			   String error = billingResult.getDebugMessage();
			   mCallbackObject.BillingCallbackProcessFaild( mBillingProductID, error );
		   }
    	}
    };
    
    protected void consumePurchasedProduct( Purchase purchase )
    {

    }
    
    /**
     * Returns false whatever the arguments are, since the result is delivered by the billing
     * listeners rather than by an activity result.
     */
    public boolean handleActivityResult( int requestCode, int resultCode, Intent data )
    {
		boolean ret = false;
    	
    	return ret;
    }
}
