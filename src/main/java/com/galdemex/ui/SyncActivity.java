/*
 * Lets the user link or unlink four social accounts (sina, qq, kaixin, renren) for sync with the
 * app's server. On create it shows a loading dialog. On a background thread it fetches the
 * server's current link states, stores them as settings and posts to the handler, which ticks the
 * matching boxes and closes the dialog. Ticking a box clears it again and opens AuthorizationAct.
 * The returned URL is exchanged through the shared OAuth instance for tokens, the box is ticked,
 * and saveSync posts the tokens on a new thread. Unticking stores false and calls deleteSync.
 */
package com.galdemex.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.droidfu.http.BetterHttp;
import com.galdemex.logic.sync.ConfigUtil;
import com.galdemex.logic.sync.OAuth;
import com.galdemex.service.json.DevilJson;
import com.galdemex.util.Commons;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncActivity extends AbstractActivity implements View.OnClickListener {

	private Button more_sync_back_top_btn;
	private CheckBox checkbox_sina;
	private CheckBox checkbox_qq;
	private CheckBox checkbox_kaixin;
	private CheckBox checkbox_renren;
	/** 用于请求授权的对象 */
	private OAuth oAuth;
	/**
	 * Verifier read from the callback URL; it is set on the shared OAuth instance before
	 * getAccessToken is called.
	 */
	private String oauth_verifier;
	/** 授权的令牌key */
	private String a_oauth_token;
	/** 授权的密钥 */
	private String a_oauth_token_secret;
	/** 授权码串 */
	private String accessToken;
	/**
	 * Provider code from 1 to 4, set by onClick; it is passed to AuthorizationAct as the
	 * "synctype" extra and also used as the request code.
	 */
	private int synctype = 0;
	private DevilJson dJson;
	private ProgressDialog progressDialog;

	/**
	 * Link states from the last getSync response, also saved as settings under the sync_* keys.
	 */
	private boolean sync_sina;
	private boolean sync_qq;
	private boolean sync_kaixin;
	private boolean sync_renren;
	private String sessionKey;

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}

	private void initSize() {
		switch (Variable.Size.SCREEN_SIZE) {
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化界面尺寸
		initSize();
		// 去掉标题栏并保持屏幕常亮
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.sync);
		// Initialize loading dialog
		progressDialog = Commons.getNoTitleProgressDialog(getSelfActivity(),
				R.string.PROGRESS_LOADING);
		progressDialog.show();
		// Any key on the dialog, back included, dismisses it; returning false lets the key be
		// handled further.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return false;
			}
		});

		dJson = new DevilJson();
		init();

		// The server call runs off the main thread after a one-second pause; the views are then
		// updated only through the handler.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int result = getSync();
				// -2 means the fetch or parse failed, so message 1 only closes the dialog and
				// leaves every box unticked; any other result restores the boxes from settings.
				if (result == -2) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	private void init() {
		checkbox_sina = (CheckBox) findViewById(R.id.sync_sina_checkbox);
		checkbox_sina.setOnClickListener(this);
		checkbox_qq = (CheckBox) findViewById(R.id.sync_qq_checkbox);
		checkbox_qq.setOnClickListener(this);
		checkbox_kaixin = (CheckBox) findViewById(R.id.sync_kaixin_checkbox);
		checkbox_kaixin.setOnClickListener(this);
		checkbox_renren = (CheckBox) findViewById(R.id.sync_renren_checkbox);
		checkbox_renren.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String curWeibo;
		ConfigUtil conf = ConfigUtil.getInstance();
		switch (view.getId()) {
		case R.id.sync_sina_checkbox:
			// The click has already toggled the box, so isChecked() true means the user wants to
			// link: the box is cleared at once and ticked again only in onActivityResult after
			// authorization succeeds. The else branch unlinks.
			if (checkbox_sina.isChecked()) {
				checkbox_sina.setChecked(false);
				synctype = 1;
				curWeibo = "sina";
				// ConfigUtil is a shared instance, so the current provider and its data are set
				// before AuthorizationAct starts.
				conf.setCurWeibo(curWeibo);
				conf.initSinaData();
				Intent sinaintent = new Intent(getSelfActivity(),
						AuthorizationAct.class);
				Bundle sinaB = new Bundle();
				sinaB.putInt("synctype", synctype);
				sinaintent.putExtras(sinaB);
				startActivityForResult(sinaintent, 1);
			} else {
				saveSettingInfo("sync_sina", false);
				// Server type names differ from the UI names: sina is "tsina", qq is "tqq", kaixin
				// is "kaixin001", renren is "renren".
				deleteSync("tsina");
			}
			break;
		case R.id.sync_qq_checkbox:
			if (checkbox_qq.isChecked()) {
				checkbox_qq.setChecked(false);
				synctype = 2;
				curWeibo = "qq";
				conf.setCurWeibo(curWeibo);
				conf.initQqData();
				Intent qqintent = new Intent(getSelfActivity(),
						AuthorizationAct.class);
				Bundle qqB = new Bundle();
				qqB.putInt("synctype", synctype);
				qqintent.putExtras(qqB);
				startActivityForResult(qqintent, 2);
			} else {
				saveSettingInfo("sync_qq", false);
				deleteSync("tqq");
			}
			break;
		case R.id.sync_kaixin_checkbox:
			if (checkbox_kaixin.isChecked()) {
				checkbox_kaixin.setChecked(false);
				synctype = 3;
				curWeibo = "kaixin";
				conf.setCurWeibo(curWeibo);
				conf.initKaixinData();
				Intent kaixinintent = new Intent(getSelfActivity(),
						AuthorizationAct.class);
				Bundle kaixinB = new Bundle();
				kaixinB.putInt("synctype", synctype);
				kaixinintent.putExtras(kaixinB);
				startActivityForResult(kaixinintent, 3);
			} else {
				saveSettingInfo("sync_kaixin", false);
				deleteSync("kaixin001");
			}
			break;
		case R.id.sync_renren_checkbox:
			if (checkbox_renren.isChecked()) {
				checkbox_renren.setChecked(false);
				synctype = 4;
				curWeibo = "renren";
				conf.setCurWeibo(curWeibo);
				conf.initRenrenData();
				Intent renrenintent = new Intent(getSelfActivity(),
						AuthorizationAct.class);
				Bundle renrenB = new Bundle();
				renrenB.putInt("synctype", synctype);
				renrenintent.putExtras(renrenB);
				startActivityForResult(renrenintent, 4);
			} else {
				saveSettingInfo("sync_renren", false);
				deleteSync("renren");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String sinaurl;
		String qqurl;
		String kaixinurl;
		String renrenurl;
		Uri sinauri;
		Uri qquri;
		// The provider is chosen by the result code AuthorizationAct returns, not by requestCode;
		// any other code, such as a cancel, does nothing.
		switch (resultCode) {
		// 新浪授权
		case 1:
			sinaurl = data.getStringExtra("oauth_verifier_url");
			sinauri = Uri.parse(sinaurl);
			// The verifier is the oauth_verifier query parameter of the callback URL, e.g.
			// "...?oauth_token=t&oauth_verifier=123" gives "123".
			oauth_verifier = sinauri.getQueryParameter("oauth_verifier");
			oAuth = OAuth.getInstance();
			// The verifier must be set before getAccessToken, which reads it from the same
			// singleton.
			oAuth.setOauthVerifier(oauth_verifier);
			accessToken = oAuth.getAccessToken();

			try {
				// The token string is read as '&'-joined key=value pairs whose first three values
				// are token, secret and user id, e.g.
				// "oauth_token=a&oauth_token_secret=b&user_id=c" gives a, b and c; a shorter
				// string throws, the catch logs it, and the box stays cleared.
				String[] oauth = accessToken.split("&");
				a_oauth_token = oauth[0].split("=")[1];
				a_oauth_token_secret = oauth[1].split("=")[1];
				final String userid = oauth[2].split("=")[1];

				checkbox_sina.setChecked(true);
				saveSettingInfo("sync_sina", true);

				// Saving goes over the network, so it runs on a new thread; the box and setting
				// are already set and stay set if the save fails.
				new Thread() {
					@Override
					public void run() {
						saveSync("tsina", a_oauth_token, a_oauth_token_secret,
								userid, null, null, null);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 腾讯授权
		case 2:
			qqurl = data.getStringExtra("oauth_verifier_url");
			qquri = Uri.parse(qqurl);
			oauth_verifier = qquri.getQueryParameter("oauth_verifier");
			oAuth = OAuth.getInstance();
			oAuth.setOauthVerifier(oauth_verifier);
			accessToken = oAuth.getAccessToken();

			try {
				String[] oauth = accessToken.split("&");
				a_oauth_token = oauth[0].split("=")[1];
				a_oauth_token_secret = oauth[1].split("=")[1];
				// For QQ the third value is sent as name, not as user_id.
				final String userName = oauth[2].split("=")[1];

				checkbox_qq.setChecked(true);
				saveSettingInfo("sync_qq", true);

				new Thread() {
					@Override
					public void run() {
						saveSync("tqq", a_oauth_token, a_oauth_token_secret,
								null, userName, null, null);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 开心授权
		case 3:
			kaixinurl = data.getStringExtra("oauth_verifier_url");
			try {
				// The code is everything from "code=" to the end, prefix included; if the URL has
				// no "code=", indexOf gives -1, substring throws, and the catch leaves the box
				// cleared.
				String code = kaixinurl.substring(kaixinurl.indexOf("code="),
						kaixinurl.length());

				oAuth = OAuth.getInstance();
				String tokenJson = oAuth.getKaixinAccessToken(code);
				// The token response must be JSON with expires_in, refresh_token and access_token,
				// or getString throws and nothing is saved.
				JSONObject jsonObject = new JSONObject(tokenJson);
				final String expires_in = jsonObject.getString("expires_in");
				final String refresh_token = jsonObject
						.getString("refresh_token");
				final String access_token = jsonObject
						.getString("access_token");
				// The user id runs from the start of access_token to one character before its last
				// underscore.
				final String userid = access_token.substring(0,
						access_token.lastIndexOf("_") - 1);
				checkbox_kaixin.setChecked(true);

				new Thread() {
					@Override
					public void run() {
						saveSync("kaixin001", access_token, null, userid, null,
								refresh_token, expires_in);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 人人授权
		case 4:
			renrenurl = data.getStringExtra("oauth_verifier_url");

			try {
				String code = renrenurl.substring(renrenurl.indexOf("code="),
						renrenurl.length());
				oAuth = OAuth.getInstance();
				String tokenJson = oAuth.getRenrenAccessToken(code);
				// accessToken is cut from the raw response by position, from three characters
				// after the first ':' to one before the first ','; the values sent to the server
				// come from the JSON parse below.
				accessToken = tokenJson.substring(
						tokenJson.indexOf(":") + 3,
						tokenJson.indexOf(",") - 1);

				JSONObject jsonObject = new JSONObject(tokenJson);
				final String expires_in = jsonObject.getString("expires_in");
				final String refresh_token = jsonObject
						.getString("refresh_token");
				final String access_token = jsonObject
						.getString("access_token");
				// The user id is the text after the last hyphen, e.g. "x-12345" gives "12345".
				final String userid = access_token.substring(
						access_token.lastIndexOf("-") + 1,
						access_token.length());
				checkbox_renren.setChecked(true);

				new Thread() {
					@Override
					public void run() {
						saveSync("renren", access_token, null, userid, null,
								refresh_token, expires_in);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Returns 0 when the response was read and parsed, or came back null, and -2 on an I/O or JSON
	 * error. canshu is empty, so the request goes to GET_SYNC unchanged.
	 */
	private int getSync() {
		String result = null;
		String canshu = "";
		int state = 0;
		try {
			result = BetterHttp.get(Variable.GET_SYNC + canshu, false).send()
					.getResponseBodyAsString();
		} catch (ConnectException e) {
			e.printStackTrace();
			state = -2;
		} catch (IOException e) {
			e.printStackTrace();
			state = -2;
		}
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Expects {"data":{"tsina":b,"tqq":b,"kaixin001":b,"renren":b}}; each value is
				// saved as a setting right after it is read, so a missing key partway through
				// keeps the earlier ones saved and returns -2.
				JSONObject data = jsonObject.getJSONObject("data");
				sync_sina = data.getBoolean("tsina");
				saveSettingInfo("sync_sina", sync_sina);
				sync_qq = data.getBoolean("tqq");
				saveSettingInfo("sync_qq", sync_qq);
				sync_kaixin = data.getBoolean("kaixin001");
				saveSettingInfo("sync_kaixin", sync_kaixin);
				sync_renren = data.getBoolean("renren");
				saveSettingInfo("sync_renren", sync_renren);
			} catch (JSONException e) {
				e.printStackTrace();
				state = -2;
			}
		}
		return state;
	}

	/**
	 * Sends tokens to SAVE_SYNC as a GET query built per type, with null for the parameters a type
	 * does not use. The response body is read and discarded, and failures are only logged.
	 */
	private void saveSync(String type, String oauth_token,
			String oauth_token_secret, String user_id, String name,
			String refresh_token, String expires_in) {
		String canshu = "";
		try {
			if ("tsina".equals(type)) {
				canshu = "?type=" + type + "&oauth_token=" + oauth_token
						+ "&oauth_token_secret=" + oauth_token_secret
						+ "&user_id=" + user_id;
			} else if ("tqq".equals(type)) {
				canshu = "?type=" + type + "&oauth_token=" + oauth_token
						+ "&oauth_token_secret=" + oauth_token_secret
						+ "&name=" + name;
			} else if ("renren".equals(type) || "kaixin001".equals(type)) {
				// Only the renren and kaixin tokens are URL-encoded; the other fields are appended
				// as they are. A type not listed here sends no query.
				canshu = "?type=" + type + "&oauth_token="
						+ URLEncoder.encode(oauth_token) + "&refresh_token="
						+ URLEncoder.encode(refresh_token) + "&user_id="
						+ user_id + "&expires_in=" + expires_in;
			}
			BetterHttp.get(Variable.SAVE_SYNC + canshu, false).send()
					.getResponseBodyAsString();
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the server to unlink one provider by its type name; errors are only logged.
	 */
	private void deleteSync(String type) {
		try {
			String canshu = "?type=" + type;
			BetterHttp.get(Variable.DELETE_SYNC + canshu, false).send()
					.getResponseBodyAsString();
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and can touch the views for the background thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				break;
			case 2:
				// The settings were just written by getSync; this handler only ever ticks boxes,
				// never clears them.
				if ((Boolean) getSettingInfo("sync_sina", false)) {
					checkbox_sina.setChecked(true);
				}

				if ((Boolean) getSettingInfo("sync_qq", false)) {
					checkbox_qq.setChecked(true);
				}

				if ((Boolean) getSettingInfo("sync_kaixin", false)) {
					checkbox_kaixin.setChecked(true);
				}

				if ((Boolean) getSettingInfo("sync_renren", false)) {
					checkbox_renren.setChecked(true);
				}
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes the activity; held-key repeats fall to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			getSelfActivity().finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
