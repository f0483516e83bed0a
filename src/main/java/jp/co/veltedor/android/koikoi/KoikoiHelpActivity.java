/*
 * Shows the bundled HTML help pages in a WebView, choosing the Japanese or English index from the
 * device locale.
 */
package jp.co.veltedor.android.koikoi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class KoikoiHelpActivity extends Activity {

	// コンストラクタ
	public KoikoiHelpActivity() {
		super();
    }

    // インスタンス変数
	private WebView mWebView = null;

	// アクティビティ生成
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        // WebViewの取得
        mWebView = (WebView)findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		// Called for each page that finishes loading, both the index and any page opened
        		// from it.
        		mWebView.setVisibility(View.VISIBLE);
            }
        });

        // 索引HTML表示
        if (Locale.getDefault().equals(Locale.JAPAN)) {
        	mWebView.loadUrl("file:///android_asset/help/jp/index.html");
        } else {
        	mWebView.loadUrl("file:///android_asset/help/en/index.html");
        }
    }
}
