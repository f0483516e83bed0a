/*
 * Wraps Google Play Games sign-in and leaderboards for one Activity. The constructor builds a
 * games sign-in client. signInSilently, or signIn followed by the activity forwarding its result
 * to handleActivityResult, leads to onConnected, which creates the leaderboard and player clients
 * and fetches the player name asynchronously. Sign-out and failures call onDisconnected, which
 * drops them again. Signed-in state itself is read from the SDK's last signed-in account, not from
 * these fields, and after each change the activity is told through AppGoogleGameListener if it
 * implements it.
 */
package jp.co.veltedor.android.koikoi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class AppGoogleGame {
	private static final String TAG="AppGoogleGame";
	/**
	 * Set once by the constructor. It hosts the callbacks, starts the sign-in and leaderboard
	 * screens, and receives the listener notifications.
	 */
	private Activity mActivity=null;
	
	// Client used to sign in with Google APIs
	private GoogleSignInClient mGoogleSignInClient = null;
	
	// Client variables
	private LeaderboardsClient mLeaderboardsClient = null;
	/**
	 * Both clients are null until onConnected runs and are set back to null by onDisconnected.
	 */
	private PlayersClient mPlayersClient = null;
	
	// Conncted player name
    private String mPlayerName = null;
	
    // Request code used to invoke sign in user interactions for Play Game Sevice
    public static final int PLAYGAME_REQUESTCODE_SIGN_IN = 9000;
	/**
	 * handleActivityResult acts only on the sign-in code. The leaderboard code is used only to
	 * start that screen.
	 */
	public static final int PLAYGAME_REQUESTCODE_SHOW_LEADERBORDS = 9001;


	public AppGoogleGame(Activity activity) {
		this.mActivity = activity;
		
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
			.build();
		
		this.mGoogleSignInClient = GoogleSignIn.getClient(this.mActivity, gso);
	}
	
	/** 接続状態判定
	 */
	public boolean isSignedIn() {
		// This depends on the SDK's cached account, so it can be true before the player name has
		// arrived.
		return ((this.mActivity != null) && (GoogleSignIn.getLastSignedInAccount(this.mActivity) != null));
	}
	
	/** Silent サイン・イン
	 */
	public void signInSilently() {
		// Once a player name is known, a repeat call is skipped. A failed name fetch leaves the
		// name null, so a later call tries again.
		if ((this.mActivity != null) && (this.mPlayerName == null)) {
			this.mGoogleSignInClient.silentSignIn()
				.addOnCompleteListener(this.mActivity, new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(Task<GoogleSignInAccount> task) {
						if (task.isSuccessful()) {
							try {
								// getResult can still throw ApiException, which is treated as a
								// disconnect.
								GoogleSignInAccount signedInAccount = task.getResult(ApiException.class);
								onConnected(signedInAccount);
							} catch (ApiException apiException) {
								onDisconnected();
							}
							googleGameUpdateView();
						} else {
							// A failed task clears the clients and the name.
							onDisconnected();
						}
						
						googleGameUpdateView();
					}
				});
		}
	}
	
	/** サイン・イン
	 */
	public void signIn() {
		if (this.mActivity != null) {
			Intent intent = this.mGoogleSignInClient.getSignInIntent();
			
			if (intent != null) {
				// The result goes to the activity's onActivityResult, which must pass it to
				// handleActivityResult for the connection to be set up.
				this.mActivity.startActivityForResult(intent, PLAYGAME_REQUESTCODE_SIGN_IN);
			}
		}
	}
	
	/** サインアウト
	 */
	public boolean signOut() {
		if ((this.mActivity != null) && isSignedIn()) {
			if (this.mGoogleSignInClient != null) {
				try {
					// Returns true as soon as sign-out is requested. Local state is cleared later
					// in the listener, whatever the task's outcome.
					this.mGoogleSignInClient.signOut()
					.addOnCompleteListener(this.mActivity,
							new OnCompleteListener<Void>() {
								@Override
								public void onComplete(Task<Void> task) {
									onDisconnected();
									googleGameUpdateView();
								}
							});
					
					return true;
				} catch(Exception e) {
					Log.d(TAG, "==AppGoogleGame.showLeaderboards Error: " + e.getMessage());
				}
			}
		}
		
		return false;
	}
	
	/** 接続ユーザ名の取得
	 */
	public String getPlayerName() {
		// Returns the cached name only while the SDK reports a signed-in account. It may still be
		// null while the fetch is pending.
		if (isSignedIn()) {
			return this.mPlayerName;
		}
		else {
			return null;
		}
	}
	
	/** リーダーボードの表示
	 */
	public boolean showLeaderboards(String leaderboardid) {
		// Returns false on every path. The leaderboard screen opens later from the success
		// listener, and a failed intent request opens nothing.
		if ((this.mActivity != null) && this.isSignedIn()) {
			// A null id selects the screen that lists all leaderboards.
			if (leaderboardid != null) {
				// 特定リーダーボードを表示
				Games.getLeaderboardsClient(this.mActivity,  GoogleSignIn.getLastSignedInAccount(this.mActivity))
					.getLeaderboardIntent(leaderboardid)
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override							
			            public void onSuccess(Intent intent) {
			                AppGoogleGame.this.mActivity.startActivityForResult(intent, PLAYGAME_REQUESTCODE_SHOW_LEADERBORDS);
			            }
					});
			}
			else {
				// 全てのリーダーボードを表示
				Games.getLeaderboardsClient(this.mActivity,  GoogleSignIn.getLastSignedInAccount(this.mActivity))
					.getAllLeaderboardsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override							
			            public void onSuccess(Intent intent) {
			                AppGoogleGame.this.mActivity.startActivityForResult(intent, PLAYGAME_REQUESTCODE_SHOW_LEADERBORDS);
			            }
					});
			}
		}
		
		return false;
	}
	
	/** スコアを投稿
	 */
	public boolean submitLeaderboardsScore(String leaderboardid, int score) {
		if (isSignedIn()) {
			// mLeaderboardsClient only serves as a sign that onConnected ran. The score goes
			// through a fresh client built from the last account, and its outcome is not checked.
			if (this.mLeaderboardsClient != null) {
				Games.getLeaderboardsClient(this.mActivity, GoogleSignIn.getLastSignedInAccount(this.mActivity))
					.submitScore(leaderboardid, score);
			}
		}
		
		return false;
	}
	
	/** アクテビティからのコールバック
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        if (requestCode == PLAYGAME_REQUESTCODE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            String message = null;
            try {
                // On success, message stays null, so no dialog is shown.
                GoogleSignInAccount signedInAccount = task.getResult(ApiException.class);
                onConnected(signedInAccount);
            } catch (ApiException apiException) {
                int statusCode = apiException.getStatusCode();
                message = apiException.getMessage();
                if ((message == null) || (message.isEmpty())) {
                    // Used when the exception carries no message of its own.
                    message = "There was an issue with sign in.  Please try again later.";
                }
                Log.d(TAG, "==AppGoogleGame.onActivityResult:" + message + " (" + statusCode + ")");

                this.onDisconnected();
            }

            this.googleGameUpdateView();
            // The dialog appears only after a failure, and after the view has been updated.
            if (message != null) {
            	new AlertDialog.Builder(this.mActivity)
            		.setMessage(message)
            		.setNeutralButton(android.R.string.ok, null)
            		.show();
            }
        }
	}
	
	/** サインイン成功時のコールバック関数
	 */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
    	if (googleSignInAccount != null) {
    		// Each client is created once per connection. onDisconnected clears them so that the
    		// next connection builds new ones.
    		if (this.mLeaderboardsClient == null) {
    			this.mLeaderboardsClient = Games.getLeaderboardsClient(this.mActivity, googleSignInAccount);
    		}
    		if (this.mPlayersClient == null) {
    			this.mPlayersClient = Games.getPlayersClient(this.mActivity, googleSignInAccount);
    		}
    		// The name is fetched only if it is not yet known. The result is stored in the
    		// callback, so getPlayerName returns null until then.
    		if (this.mPlayerName == null) {
    			if (this.mPlayersClient != null) {
    				mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
    						@Override
    						public void onComplete(Task<Player> task) {
    							if (task.isSuccessful()) {
	    							String playerNm = task.getResult().getDisplayName();
	    							AppGoogleGame.this.mPlayerName = playerNm;
	    							
	    							String message = "Game player:" + playerNm;
	    							// Shows the fetched name to the user as a long toast.
	    							Toast.makeText(AppGoogleGame.this.mActivity, message, Toast.LENGTH_LONG).show();
	    						}
	    						else {
	    							task.getException();
	    							AppGoogleGame.this.mPlayerName = null;
    							}
    						}
    					}
					);
				}
    		}
    	}
    }
    
    /** サインアウト状態にした場合の関数
     */
    private void onDisconnected() {
    	// Only local state is cleared here. No SDK call is made.
    	this.mLeaderboardsClient = null;
    	this.mPlayersClient = null;
    	this.mPlayerName = null;
    }
    
    /** GoogleGame連携部分の表示更新
     */
    private void googleGameUpdateView() {
    	
    	Activity activity = this.mActivity;
    	// Activities that do not implement the listener get no notification.
    	if (activity instanceof AppGoogleGameListener) {
    		((AppGoogleGameListener)activity).googleGameUpdateViewCallback();
    	}
    }

}
