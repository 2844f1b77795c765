package com.galdemex.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galdemex.R;
import com.galdemex.logic.sync.ConfigUtil;
import com.galdemex.logic.sync.OAuth;

import java.io.IOException;

/**
 * Shows the authorize page of the service set up in ConfigUtil. When the page goes to the callback
 * address, the activity finishes with the "synctype" extra (1 sina, 2 qq, 3 kaixin, 4 renren) as
 * its result code and the callback address as "oauth_verifier_url". Back finishes it with
 * RESULT_CANCELED.
 */
public class AuthorizationAct extends AbstractActivity {

	private int synctype;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.authorization_ui);
		// The starting intent must carry extras. If the extras lack "synctype", it reads as 0.
		synctype = getIntent().getExtras().getInt("synctype");
		webView = (WebView) findViewById(R.id.authorizationView);
		webView.setWebViewClient(new AuthorizationClient());
		new GetAuthorizeUrlTask().execute();
	}

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}

	private class AuthorizationClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This is a prefix match, so the callback address with any query string is caught
			// before the WebView loads it.
			if (url.startsWith(ConfigUtil.getInstance().getCallbackUrl())) {
				Intent data = new Intent();
				data.putExtra("oauth_verifier_url", url);
				// The result code is the synctype itself, not RESULT_OK, so the caller tells the
				// services apart by the code.
				setResult(synctype, data);
				finish();
				// Returning true keeps the WebView from loading the callback address.
				return true;
			}
			return false;
		}
	}

	/**
	 * The authorize address may need a request token first, so it is fetched off the UI thread.
	 */
	private class GetAuthorizeUrlTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				return OAuth.getInstance().getAuthorizeUrl();
			} catch (IOException e) {
				e.printStackTrace();
				// Null tells onPostExecute that fetching the address failed.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String url) {
			if (url == null) {
				Toast.makeText(getSelfActivity(), R.string.HttpHandlerException, Toast.LENGTH_SHORT).show();
				// No result is set here, so the caller gets RESULT_CANCELED.
				finish();
			} else {
				webView.loadUrl(url);
			}
		}
	}
}
