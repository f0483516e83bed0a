/*
 * Runs the main game screen. onCreate gets the shared GameController and then builds the Play
 * Games helper, AdMob, Firebase, a GDPR consent helper made from the AdMob and Firebase objects,
 * and finally billing. The first window focus restores an autosaved game or starts a new one.
 * Billing results decide the ads: a purchase turns off ads, crash and analytics collection and
 * hides the banner, while no purchase or a failed one asks GDPR for consent and builds the banner
 * in the consent callback. Menu choices open dialogs that send commands to the controller, and
 * Back during a played game offers to save before finishing.
 */
package jp.co.veltedor.android.koikoi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.SignInButton;

import jp.co.veltedor.android.GameAppCommon.GameAppAdmob;
import jp.co.veltedor.android.GameAppCommon.GameAppBilling;
import jp.co.veltedor.android.GameAppCommon.GameAppFirebase;
import jp.co.veltedor.android.GameAppCommon.GameAppGDPR;

/**
 * Implements both callback interfaces so the Play Games helper and the billing helper report
 * sign-in and purchase results back into this activity, which updates its dialog views and banner
 * in response.
 */
public class KoikoiActivity extends Activity implements AppGoogleGameListener, GameAppBilling.GameAppBillingCallbackIF {
    private static boolean DEBUG_ENABLE_APPBILLING_LOG;
    private static boolean DEBUG_STOP_APPBILLING;
    private static boolean DEBUG_FORSE_SHOW_ADVIEW;
    private static boolean DEBUG_STOP_ADVIEW;

    /**
     * Banner and interstitial unit IDs are used only in initAdmob, which receives both together
     * with the AdView built by createAdview.
     */
    private static final String Koikoi_Banner_AD_UNIT_ID =
            "YOUR_BANNER_AD_UNIT_ID";    // KOIKOI AdUnit ID: banner
    private static final String Koikoi_Interstitial_AD_UNIT_ID =
            "YOUR_INTERSTITIAL_AD_UNIT_ID";    // KOIKOI AdUnit ID: interstitial
    /**
     * Returned by getBillingProductID and passed to GameAppBilling in onCreate as the single
     * product this screen sells.
     */
    private static final String SKU_PREMIUM = "remove_ads";    // Product ID

    // PUBLIC KEY (分割して逆順に格納)
    private static final String[] BILLING_PUBLIC_KEY_ARRAY = {
            "YOUR_BILLING_PUBLIC_KEY",
    };

    private final static String TAG = "KoikoiActivity";

    /**
     * Makes the restore-or-new-game step in onWindowFocusChanged run once per activity instance.
     * Focus changes again whenever a dialog opens or closes, and without this flag each one would
     * restart the game.
     */
    private boolean isInited = false;

    /**
     * Filled in onCreate from GameController.getInstance(). Every menu action, dialog and save
     * goes through this reference.
     */
    private GameController gameController;

    /**
     * Created with the activity, so it posts to the thread that constructs the activity. The save
     * thread uses it to get back onto that thread, and the GDPR and billing helpers receive it as
     * well.
     */
    public Handler mHandler = new Handler();

    protected GameAppAdmob mGameAppAdmob = null;
    protected GameAppGDPR mGameAppGDPR = null;
    private GameAppFirebase mGameAppFirebase = null;
    private GameAppBilling mGameAppBilling = null;
    private AdView mAdView = null;

    /**
     * Set back to false in every onStart. No code in this class reads it.
     */
    protected static boolean mGooglePlayGmaeAutoSignIn = false;
    protected AppGoogleGame mGameHelper = null;
    /**
     * Non-null only while the Play Games dialog is built or showing. doGooglePlayGame sets it and
     * the Close button clears it. updateGooglePlayGameView does nothing while it is null, so
     * sign-in callbacks that arrive with no dialog open change nothing.
     */
    private LinearLayout mGooglePlayGameView = null;

    /**
     * Instance wrapper around the static helper. It is called from the save worker thread inside
     * saveFileDialog.
     */
    public void LockScreenOrientation(Boolean locked) {
        lockScreenOrientation(this, locked);
    }

    @Override
    public void	BillingCallbackPayment(String sku, boolean payment) {
        // A true payment turns off AdMob, Firebase crash and analytics collection, and hides the
        // banner. For false, the consent callback is registered before requestConsentInfoUpdate so
        // it is already in place when the update finishes; that callback runs initAdview and
        // builds a fresh banner.
        if (payment) {
            // 課金済
            // AdMob停止
            if (mGameAppAdmob != null) {
                mGameAppAdmob.setEnableAdmob(false);
            }
            // Firebase 停止
            if (mGameAppFirebase != null) {
                mGameAppFirebase.setCrashCollectionEnabled(false);
                mGameAppFirebase.setAnalyticsCollectionEnabled(false);
            }

            // アドビュー非表示
            if (mAdView != null) {
                mAdView.setVisibility(AdView.GONE);
            }
        } else {
            // アドビューの再生成
            mGameAppGDPR.setConsentStatusUpdatedCallback(new Runnable(){
                public void run() {
                    // 広告有効
                    initAdview();
                }
            });

            // GDPRの同意を確認する
            mGameAppGDPR.requestConsentInfoUpdate();
        }
    }

    // 決済処理に失敗
    // イベントが発生した時の処理
    @Override
    public void	BillingCallbackProcessFaild(String sku, String error) {
        // アドビューの再生成
        mGameAppGDPR.setConsentStatusUpdatedCallback(new Runnable(){
            public void run() {
                // 広告有効
                initAdview();
            }
        });

        // GDPRの同意を確認する
        mGameAppGDPR.requestConsentInfoUpdate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before gameController.setup receives this activity and refresh
        // redraws the game.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_koikoi);

        // ゲームコントローラーの初期化
        if (gameController == null) {
            gameController = GameController.getInstance();
        }
        // setup is called again on every onCreate even if the controller already existed, so it
        // points at the activity instance that was just created.
        gameController.setup(this);
        gameController.refresh();

        // Google PlayGame
        // Create the Google Play Game helper
        mGameHelper = new AppGoogleGame(KoikoiActivity.this);

        // AdMobの作成
        mGameAppAdmob = new GameAppAdmob();

        // AdMobのインタースティシャル広告の表示間隔
        GameAppAdmob.setInterstitialAdIntervalTime(0.0);

        // Firebaseの作成
        mGameAppFirebase = new GameAppFirebase(KoikoiActivity.this);

        // GDPRの作成
        mGameAppGDPR = new GameAppGDPR(this, mHandler, mGameAppAdmob, mGameAppFirebase);

        // 課金の作成
        String base64EncodedPublicKey = getBillingPublicKey();
        String productId = getBillingProductID();
        // Billing is built last because its payment callbacks use mGameAppGDPR, which must already
        // exist. Passing this as the callback sends results to BillingCallbackPayment or
        // BillingCallbackProcessFaild.
        mGameAppBilling = new GameAppBilling(this, mHandler, base64EncodedPublicKey, productId, this);
        mGameAppBilling.setupBilling();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The first focus comes after onResume, once the window is shown. If RestorGame returns
        // false, with nothing to restore, doNewGame starts a new game right away without the
        // confirmation dialog.
        if (!isInited) {
            isInited = true;

            // 自動セーブからの復帰
            if (!gameController.RestorGame()) {
                // 復帰できなかったら、新しい対戦を始める
                doNewGame();
            }
        }
    }


    @Override
    protected void onStart() {
        // Sound set up here is released in onStop, so the pair tracks the visible lifetime of the
        // activity.
        super.onStart();

        // サウンドの初期化
        GameAnimationView.InitPlaySound(KoikoiActivity.this);

        // Google Play Game の自動サインイン
        mGooglePlayGmaeAutoSignIn = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // サウンドの開放
        GameAnimationView.DisposePlaySound();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is resumed only if one exists; mAdView stays null until a consent callback
        // runs initAdview.
        if (mAdView != null) {
            mAdView.resume();
        }

        // Google PlayGame: Sign-in flow
        if (mGameHelper != null) {
            // Tries a silent Play Games sign-in on every resume. The result comes back through the
            // AppGoogleGameListener callbacks at the end of this class.
            mGameHelper.signInSilently();
        }
    }

    @Override
    public void onPause() {
        boolean isFinishing = isFinishing();
        // getChangingConfigurations returns a bitmask of the changes behind this pause. Masking
        // with CONFIG_ORIENTATION gives a nonzero value only when the activity is being recreated
        // for a rotation. A normal pause gives 0 and skips the save, and finishing also skips it.
        boolean isConfigurationChange = (getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) != 0;

        // ゲームのセーブ（画面の向きの変更中のみ）
        if (!isFinishing && isConfigurationChange) {
            // Called before super.onPause while the game state is still in place, so a rotation
            // recreate can restore it in onWindowFocusChanged.
            gameController.SaveGame();
        }

        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This is true only when the new orientation is landscape or portrait. An undefined
        // orientation leaves it false, so the banner is still rebuilt but the game is not
        // refreshed.
        boolean isConfigurationChange = false;

        isConfigurationChange |= newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        isConfigurationChange |= newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        super.onConfigurationChanged(newConfig);

        // Tears down and rebuilds the banner on every configuration change so it is created for
        // the new screen shape.
        refreshAdview();

        // The refresh runs 1000 ms later on the Handler instead of at once, so the rotated layout
        // can settle before the controller redraws.
        if (isConfigurationChange) {
            // ゲームの再生成
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gameController.refresh();
                }
            }, 1000);
        }
    }

    // メニュー
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    // メニューボタンが押された場合
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Also called by onClickMenu on a popup menu, so the title and item removals here apply to
        // both the action bar menu and the popup.
        super.onPrepareOptionsMenu(menu);

        MenuItem menuNewItem = menu.findItem(R.id.menu_new);

        // Any status other than Ready or Finished counts as a game in progress. doNew uses the
        // same test, so the menu title and the dialog shown stay in step.
        if (gameController.gameStatus() != GameController.GameStatus_Ready
                && gameController.gameStatus() != GameController.GameStatus_Finished) {
            // ゲーム中
            menuNewItem.setTitle(R.string.label_stop_game);
        } else {
            // 対戦が終わったら New Game
            menuNewItem.setTitle(R.string.label_new_game);
        }

        // isPurchasedProduct is checked each time the menu is prepared, so the remove-ads item
        // disappears as soon as billing reports a purchase.
        if (mGameAppBilling.isPurchasedProduct()) {
            // 購入済みのときは [広告除去] をメニューから取り除く
            menu.removeItem(R.id.menu_inappbilling);
        }

        // GDPR はメニューに表示しない
        menu.removeItem(R.id.menu_gdpr);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item runs its action and returns true. An unknown id returns false so the
        // platform can handle it.
        switch (item.getItemId()) {
            case R.id.menu_google_play_game:
                doGooglePlayGame();
                break;
            case R.id.menu_inappbilling:
                doInappBilling();
                break;
            case R.id.menu_new:
                doNew();
                break;
            case R.id.menu_demo:
                doDemo();
                break;
            case R.id.menu_record:
                doRecord();
                break;
            case R.id.menu_help:
                doHelp();
                break;
            case R.id.menu_settings:
                doSettings();
                break;
            case R.id.menu_gdpr:
                if (mGameAppGDPR != null) {
                    mGameAppGDPR.showConsentForm();
                }
                break;
            case R.id.menu_about:
                doAbout();
                break;
            default:
                return false;
        }

        return true;
    }

    public void onClickMenu(View v) {
        // The popup is anchored to the clicked view and filled from the same menu resource as the
        // action bar. It is then passed through onPrepareOptionsMenu and its clicks are sent to
        // onOptionsItemSelected, so both menus behave the same.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main, popup.getMenu());
        onPrepareOptionsMenu(popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onOptionsItemSelected(menuItem);
            }
        });
        popup.show();
    }

    public void doNew() {
        // ゲームの開始と中止を切り替え
        if (gameController.gameStatus() != GameController.GameStatus_Ready
                && gameController.gameStatus() != GameController.GameStatus_Finished) {
            // ゲームの中断
            String title   = getString(gameController.gameMode() == GameController.GameMode_Playing ? R.string.label_stop_game : R.string.label_stop_demo);
            // The title and message depend on whether a played game or a demo is running, but both
            // confirm to commandStopGame.
            String message = getString(gameController.gameMode() == GameController.GameMode_Playing ? R.string.message_stop_game : R.string.message_stop_demo);

            // ゲームの中止の確認
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.label_stop), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // コマンド追加
                    gameController.commandStopGame();
                }
            });
            builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 何もしない
                }
            });
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // 終了済みの場合は新しいゲームを開始する
            String newGameTitle = getString(R.string.label_new_game);
            String newGameMsg = getString(R.string.message_start_new_game);

            // 新しいゲームの確認UI
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(newGameTitle);
            builder.setMessage(newGameMsg);
            builder.setPositiveButton(getString(R.string.label_start), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Now start the game
                    doNewGame();
                }
            });
            builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 何もしない
                }
            });
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        // show() does not block, so this runs before the user answers the dialog. updateControl
        // has an empty body.
        updateControl();
    }

    public void doNewGame() {
        // コマンド追加
        gameController.commandNewGame();
        updateControl();
    }

    public void doDemo() {
        // コマンド追加
        gameController.commandNewDemo();
        updateControl();
    }


    public void doScore() {
        // Acts as a toggle: if the score view is showing it closes the overlay, otherwise it sends
        // a show-score command.
        if (gameController.isShownScore()) {
            // 役の閉じる
            gameController.closeOverlayView();
        } else {
            // コマンド追加
            gameController.commandShowScore();
        }
    }

    // 自動セーブダイアログ
    private void saveFileDialog(String message, boolean isCancel, final Runnable callback) {
        // Builds a save prompt with up to three buttons. Save runs the save on a worker thread and
        // then posts callback. Discard appears only when isCancel is true and posts callback
        // without saving. Cancel has no listener, so it only closes the dialog and callback never
        // runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.label_save_game));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.label_save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The worker waits until the controller reaches CommandType_WaitThrowCard or the
                // game leaves GameStatus_Playing, so the save is taken at a stable point instead
                // of in the middle of a command.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // 画面ロック：画面の向きをロック
                        boolean isLockScreen = gameController.needLockScreen();
                        // needLockScreen is read just before locking, so the lock state from
                        // before the save is restored when the wait ends. Locking stops a rotation
                        // from recreating the activity during the wait.
                        LockScreenOrientation(true);

                        // アニメーションの再生速度
                        float currentAnimationSpeed = GameAnimationView.getAnimatinSpeed();
                        // The current speed is kept and 0.0 is set for the wait, then the kept
                        // value is put back before saving.
                        GameAnimationView.setAnimatinSpeed(0.0f);

                        // 現在のコマンドが終わるまで待つ
                        while (gameController.getCurrentCommandType() != GameController.CommandType_WaitThrowCard
                                && gameController.mGameData._gameStatus == GameController.GameStatus_Playing) {
                            // Polls every 500 ms. If the game never reaches either exit condition,
                            // the thread keeps looping.
                            try {
                                // 更新待ち
                                int sleepTime = 500;
                                Thread.sleep(sleepTime);
                            } catch (Exception exception) {
                            }

                            // closeOverlayView touches views, so it is posted to the main thread
                            // on each pass instead of called from this worker.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    gameController.closeOverlayView();
                                }
                            });
                        }

                        // アニメーションの再生速度
                        GameAnimationView.setAnimatinSpeed(currentAnimationSpeed);

                        // 画面ロック：解除
                        LockScreenOrientation(isLockScreen);

                        // 保存する
                        gameController.SaveGame();

                        // 確認後の動作
                        if (callback != null) {
                            // callback, which in the Back-key case calls finish(), is posted only
                            // after SaveGame returns, so the activity cannot close before the save
                            // has run.
                            mHandler.post(callback);
                        }
                    }
                };
                // 別スレッドで実行
                Thread thread = new Thread(runnable);
                // A separate thread is needed because the loop sleeps. On the main thread it would
                // freeze the UI, and the posted closeOverlayView calls could not run.
                thread.start();
            }
        });

        // Discard skips the save but still runs callback, so Back with Discard closes the activity
        // without saving.
        if (isCancel) {
            builder.setNeutralButton(getString(R.string.label_discard), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 確認後の動作
                    if (callback != null) {
                        mHandler.post(callback);
                    }
                }
            });
        }
        builder.setNegativeButton(getString(R.string.label_cancel), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns "" for a null activity or when the fixed package name is not found, so callers
     * always get a string they can concatenate.
     */
    public static String getVersionName(Activity activity) {
        if (activity == null) {
            return "";
        }
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("jp.co.veltedor.android.koikoi", 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    public static void openWeb(Activity activity, String dataString) {
        // Parses the string as a URI and starts an ACTION_VIEW intent, which leaves it to the
        // system to choose an app to open it.
        Uri uri = Uri.parse(dataString);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void doAbout() {

        // About のダイアログ表示
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout aboutView = (LinearLayout) inflater.inflate(R.layout.about_view, null);

        // If the version lookup fails, the text shows only "ver ".
        String versionName = getVersionName(this);
        String msgVersion = "ver " + versionName;

        TextView view = null;
        view = (TextView) aboutView.findViewById(R.id.version_text);
        if (view != null) {
            view.setText(msgVersion);
        }

        builder.setTitle(getString(R.string.app_name));
        builder.setView(aboutView);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();

        view = (TextView) aboutView.findViewById(R.id.url_text);
        if (view != null) {
            // The listener returns false, so the touch is not consumed and the view still handles
            // it. Opening the help URL is posted to the Handler instead of started inside the
            // touch callback.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String url;
                            url = getString(R.string.layout_help_url);
                            openWeb(KoikoiActivity.this, url);
                        }
                    });
                    return false;
                }
            });
        }

        alertDialog.show();
    }

    public void updateControl() {
        // Empty body. doNew, doNewGame and doDemo still call it after sending their commands.
        ;
    }

    public void onClickInfo(View v) {
        // Same toggle as doScore: each tap opens or closes the score view.
        doScore();
    }

    // Activity を開始するアクションの定義
    private static final int REQUEST_CODE_RECORD = AppConstants.LAUNCH_RECORD_ACTIVITY;
    /**
     * onActivityResult compares request codes against these values. The Google Games code comes
     * from AppGoogleGame so that the helper's sign-in result can be recognised and passed back to
     * it.
     */
    private static final int REQUEST_CODE_HELP = AppConstants.LAUNCH_HELP_ACTIVITY;
	private static final int REQUEST_CODE_BILLING = 900;
    private static final int REQUEST_CODE_GOOGLE_GAME = AppGoogleGame.PLAYGAME_REQUESTCODE_SIGN_IN;

    // 記録の呼び出し
    private void doRecord() {
        Intent intent = new Intent(this, KoikoiRecordActivity.class);
        startActivityForResult(intent, REQUEST_CODE_RECORD);
    }

    // ヘルプの呼び出し
    private void doHelp() {
        Intent intent = new Intent(this, KoikoiHelpActivity.class);
        startActivityForResult(intent, REQUEST_CODE_HELP);
    }

    // 広告除去のダイアログ表示
    private void doInappBilling() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String title = getString(R.string.label_removeads);
        String msg = getString(R.string.message_removeads);

        // getProductDetails returns null until billing has loaded the product. In that case the
        // generic strings stay; otherwise the store title is used and the message becomes the
        // description, a newline, the price label and the formatted price.
        ProductDetails productDetails = mGameAppBilling.getProductDetails();

        if (productDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            String strPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
            title = productDetails.getTitle();
            msg = productDetails.getDescription() + "\n" + getString(R.string.label_price) + " " + strPrice;
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(R.string.label_purchase, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doPuarsheRemoveAds();
            }
        });

        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private void doPuarsheRemoveAds() {
        // The outcome does not come back here; it arrives later through BillingCallbackPayment or
        // BillingCallbackProcessFaild.
        mGameAppBilling.requestBilling();
    }

    private void updateGooglePlayGameView() {
        if (mGooglePlayGameView != null) {
            SignInButton btnSignIn   = (SignInButton)mGooglePlayGameView.findViewById(R.id.googleplay_game_button_sign_in);
            Button btnSignOut = (Button)mGooglePlayGameView.findViewById(R.id.googleplay_game_button_sign_out);
            Button btnShowLB  = (Button)mGooglePlayGameView.findViewById(R.id.googleplay_game_button_show_lb);

            // When signed in, Sign In is hidden, Sign Out is shown and the leaderboard button is
            // enabled; when not signed in, the reverse. A null helper counts as not signed in.
            if (mGameHelper != null && mGameHelper.isSignedIn()) {
                btnSignIn.setVisibility(SignInButton.GONE);
                btnSignOut.setVisibility(Button.VISIBLE);
                btnShowLB.setEnabled(true);
            }
            else {
                btnSignIn.setVisibility(SignInButton.VISIBLE);
                btnSignOut.setVisibility(Button.GONE);
                btnShowLB.setEnabled(false);
            }
            CheckBox chkEnabelAutoSignIn = (CheckBox)mGooglePlayGameView.findViewById(R.id.googleplay_game_checkbox_auto_sign_in);
            // The checkbox shows the stored auto-sign-in preference each time the view is
            // refreshed, not only when it is first built.
            chkEnabelAutoSignIn.setChecked(AppPreferences.getAutoSignInGoogolePlayGame(this));
        }
    }

    private void setupGooglePlayGameView() {
        if (mGooglePlayGameView != null) {
            SignInButton btnSignIn = (SignInButton) mGooglePlayGameView.findViewById(R.id.googleplay_game_button_sign_in);
            Button btnSignOut = (Button) mGooglePlayGameView.findViewById(R.id.googleplay_game_button_sign_out);
            Button btnShowLB = (Button) mGooglePlayGameView.findViewById(R.id.googleplay_game_button_show_lb);
            CheckBox chkEnabelAutoSignIn = (CheckBox) mGooglePlayGameView.findViewById(R.id.googleplay_game_checkbox_auto_sign_in);

            // Button listeners are attached only when the helper exists, but the checkbox listener
            // is always attached, and updateGooglePlayGameView runs at the end in both cases.
            if (mGameHelper != null) {
                btnSignIn.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // start the sign-in flow
                        if (mGameHelper != null && !mGameHelper.isSignedIn()) {
                            mGameHelper.signIn();
                        }
                    }
                });

                btnSignOut.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // sign out
                        if (mGameHelper != null && mGameHelper.isSignedIn()) {
                            mGameHelper.signOut();
                            // The refresh is posted to run after this click returns, not called
                            // inline.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateGooglePlayGameView();
                                }
                            });
                        }
                    }
                });

                btnShowLB.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // show the leaderboards
                        if (mGameHelper != null && mGameHelper.isSignedIn()) {
                            // Null is passed through unchanged; what the helper does with it is
                            // decided inside AppGoogleGame.
                            mGameHelper.showLeaderboards(null);
                        }
                    }
                });
            }

            chkEnabelAutoSignIn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    boolean autoSignIn = false;
                    autoSignIn = ((CheckBox)view).isChecked();
                    // Saves the choice at once on each click, so Close is not needed to keep it.
                    AppPreferences.seAutoSignInGoogolePlayGame(KoikoiActivity.this, autoSignIn);
                }
            });
        }

        updateGooglePlayGameView();
    }

    private void doGooglePlayGame() {

        // Google Play Game のダイアログ表示
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // A new view is inflated each time the dialog opens, and the field is replaced, so
        // callbacks update only the dialog that is showing now.
        mGooglePlayGameView = (LinearLayout)inflater.inflate(R.layout.googleplaygame_view, null);
        setupGooglePlayGameView();

        builder.setTitle(getString(R.string.label_google_play_game));
        builder.setView(mGooglePlayGameView);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(R.string.label_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the field makes later sign-in callbacks skip view updates once the
                // dialog is closed with this button.
                mGooglePlayGameView = null;
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private void doSettings() {

        // 設定のダイアログ表示
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout settingsView = (LinearLayout) inflater.inflate(R.layout.settings_view, null);

        SeekBar seekBar = (SeekBar) settingsView.findViewById(R.id.seekbar);
        if (seekBar != null) {
            float f = GameAnimationView.getAnimatinSpeed();
            // The bar runs from 0 to 1000 to map a speed in thousandths; for example a speed of
            // 0.5 becomes progress 500.
            seekBar.setMax(1000);
            seekBar.setProgress((int)(f * 1000));
        }

        builder.setTitle(getString(R.string.label_settings));
        builder.setView(settingsView);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reverses the mapping: progress 250 gives 250 / 1000.0f = 0.25. The value is
                // saved only on OK; Cancel leaves the speed as it was.
                float f = seekBar.getProgress() / 1000.0f;
                GameAnimationView.savedAnimatinSpeed( f );
            }
        });
        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ここでは設定されません
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    // Activity 結果の受取
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
		if (mGameAppBilling != null) {
			// The billing helper handles the result first. super gets the result only when the
			// helper returns false.
			if (!mGameAppBilling.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

        // Pass on the activity result to the helper for handling
        if (requestCode != REQUEST_CODE_BILLING) {
            // Only the Play Games sign-in request code reaches the game helper; record and help
            // results go nowhere else here.
            if (requestCode == REQUEST_CODE_GOOGLE_GAME) {
                if (mGameHelper != null) {
                    mGameHelper.handleActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        // The banner is freed before billing shuts down and before super.onDestroy, while the
        // activity is still valid.
        disposeAdview();

        // 課金の終了：
        mGameAppBilling.tearDownBilling();

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Back is intercepted only in a played game (not a demo) that is Playing or Paused.
        // Returning true consumes the key, so the Activity closes only after Save or Discard.
        // Cancel leaves the game running.
        if (keycode == KeyEvent.KEYCODE_BACK
                && gameController.gameMode() == GameController.GameMode_Playing
                && (gameController.gameStatus() == GameController.GameStatus_Playing
                || gameController.gameStatus() == GameController.GameStatus_Pause)) {
            // ゲーム保存の確認
            saveFileDialog(getString(R.string.confirm_save_game), true, new Runnable() {
                // Runs on the main thread via the Handler after Save completes or Discard is
                // chosen, so Back closes the activity only through this dialog.
                public void run() {
                    // ゲームの終了
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keycode, e);
    }

    protected void createAdview() {
        // A new AdView is built only when none exists. Any old children in the container are
        // removed before the new view is added at full width. The container is made visible each
        // time.
        if (mAdView == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
            if (layout != null) {
                if (mAdView == null) {
                    // AdView の生成
                    mAdView = new AdView(this);
                    if (layout.getChildCount() > 0) {
                        // 既にあるものがあったら削除
                        layout.removeAllViews();
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout.addView(mAdView, lp);
                }
                layout.setVisibility(LinearLayout.VISIBLE);
            }
        }

        // Sets a layout callback on the AdMob helper that calls updateAdviewLayout, whose body is
        // empty.
        if (mGameAppAdmob != null) {
            // Set Viewer
            mAdView.setVisibility(AdView.VISIBLE);

            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    updateAdviewLayout();
                }
            };
            mGameAppAdmob.setUpdateAdviewLayoutCallback(callback);
        }
    }

    /**
     * The view is paused, detached, its container hidden and the view destroyed, then the field is
     * cleared so the next createAdview builds a fresh AdView.
     */
    protected void disposeAdview() {
        // Admob の終了
        if (mAdView != null) {
            mAdView.pause();
            // The parent is looked up from the view itself, so the container is hidden only if the
            // view was actually attached.
            LinearLayout layout = (LinearLayout) mAdView.getParent();
            if (layout != null) {
                layout.removeView(mAdView);
                layout.setVisibility(LinearLayout.GONE);
            }
            mAdView.destroy();
            mAdView = null;
        }
    }

    public void initAdview() {

        // createAdview runs first so initAdmob receives the AdView it has just built, together
        // with both unit IDs. Consent callbacks and refreshAdview both go through this method.
        createAdview();

        Log.d(TAG, "==initAdview initAdmob:mAdView=" + mAdView);

        // Admob の初期化
        mGameAppAdmob.initAdmob(KoikoiActivity.this, mAdView, Koikoi_Banner_AD_UNIT_ID, Koikoi_Interstitial_AD_UNIT_ID);
    }

    public void refreshAdview() {
        disposeAdview();
        initAdview();
    }

    public static void lockScreenOrientation(Activity activity, Boolean locked) {
        // LOCKED keeps whatever orientation is current; UNSPECIFIED lets the system choose again.
        // The Boolean is unboxed, so passing null would throw.
        activity.setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void showInterstitialAdView() {
        // The interstitial is shown when billing is absent or reports no purchase, and only if
        // AdMob exists.
        if (mGameAppBilling == null || !mGameAppBilling.isPurchasedProduct()) {
            // 広告表示が必要な場合
            if (mGameAppAdmob != null) {
                // インタースティシャル広告の表示
                mGameAppAdmob.showAdMobInterstitialAd(this, null, null);
            }
        }
    }

    /**
     * Empty body. createAdview registers it as the AdMob layout callback.
     */
    private void updateAdviewLayout() {
    }

    protected String getBillingPublicKey() {
        StringBuffer sb = new StringBuffer();
        // Joins the array from its last element to its first. For example {"C", "B", "A"} gives
        // "ABC", and an array with one element comes back unchanged.
        for (int i=BILLING_PUBLIC_KEY_ARRAY.length-1; i>=0; i--) {
            sb.append(BILLING_PUBLIC_KEY_ARRAY[i]);
        }
        return sb.toString();
    }

    String getBillingProductID() {
        // Package-private so onCreate, or code in the same package, can read the product ID.
        return SKU_PREMIUM;
    }

    /****************************************/
    // Google Game

    public void submit12GamesScore(int score) {
        // A score is sent only when the helper exists and is signed in. Otherwise it is dropped
        // and not kept for later.
        if (mGameHelper != null && mGameHelper.isSignedIn()) {
            mGameHelper.submitLeaderboardsScore(getString(R.string.leaderboard_12_games_total_score), score);
        }
    }

    public void submitOneGameScore(int score) {
        // Same rule as the 12-games score, but it goes to the single-game leaderboard.
        if (mGameHelper != null && mGameHelper.isSignedIn()) {
            mGameHelper.submitLeaderboardsScore(getString(R.string.leaderboard_game_score), score);
        }
    }

    /****************************************/
    // Google Game Management
    // AppGoogleGameListener から CallBack される
    @Override
    public void googleGameSignInFailedCallback() {
        // A failed sign-in also refreshes the dialog so the Sign In button stays visible. This
        // does nothing if the dialog is closed.
        updateGooglePlayGameView();
    }
    @Override
    public void googleGameSignInSucceededCallback() {
        // 接続
        updateGooglePlayGameView();
    }
    @Override
    public void googleGameUpdateViewCallback() {
        // Lets the helper ask for a refresh at any time; like the other callbacks, it has effect
        // only while the dialog view exists.
        updateGooglePlayGameView();
    }
}
