/*
 * Logs a user in with an account and a password, or sends them to RegisterActivity. A login click
 * checks that neither field is empty, shows a progress dialog and runs LoginTask. In the
 * background, doLogin posts the credentials and turns the reply into a code. onHandlerUI maps that
 * code to a loginHandler message: a positive code sends 2, -1 sends 3, -2 sends 4. On success the
 * handler saves the credentials, builds a UserInfo from the first parsed map and stores it in
 * Variable. nameStr, passwordStr and userInfoList are shared between the click, the background
 * work and the handler.
 */
package com.galdemex.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.droidfu.http.BetterHttp;
import com.galdemex.logic.model.UserInfo;
import com.galdemex.service.json.DevilJson;
import com.galdemex.task.TempAsyncTask;
import com.galdemex.util.Commons;
import com.galdemex.util.log.ActionLog;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AbstractActivity implements View.OnClickListener {
	private AutoCompleteTextView name;
	private EditText password;
	private DevilJson dJson;
	private View login_view;
	private Button register_btn, register_top_btn, login_btn, login_visitor_btn;
	private String nameStr;
	private String passwordStr;
	/**
	 * Taken from the "type" extra; the value "guide" changes where a successful login leads.
	 */
	private String type;

	private ProgressDialog progressDialog;

	/**
	 * Filled during the dJson.setOneResult call; the success branch reads only element 0.
	 */
	private ArrayList<Map<String, Object>> userInfoList = new ArrayList<Map<String, Object>>();

	private LoginTask task = null;

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}

	private void initSize() {
		if (Variable.Size.SCREEN_SIZE == 800
				|| Variable.Size.SCREEN_SIZE == 800 * 1.5) {
		}
		if (Variable.Size.SCREEN_SIZE == 768
				|| Variable.Size.SCREEN_SIZE == 768 * 1.5) {
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSize();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Without extras, type stays null and a successful login just finishes this screen.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
		}

		setContentView(R.layout.login);
		dJson = new DevilJson();
		init();

	}

	private void init() {
		name = (AutoCompleteTextView)findViewById(R.id.login_account_edit);
		password = (EditText) findViewById(R.id.login_password_edit);

		register_top_btn = (Button) findViewById(R.id.login_register_top_btn);
		register_top_btn.setOnClickListener(this);// 注册按钮监听器

		register_btn = (Button) findViewById(R.id.login_register_btn);
		register_btn.setOnClickListener(this);// 注册按钮监听器

		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);// 登录按钮监听器

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_register_top_btn:
		case R.id.login_register_btn:
			// 注册点击量
			ActionLog.REGISTER_CLICK();
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn:
			// 进行登录
			nameStr = name.getText().toString();
			passwordStr = password.getText().toString();
			// An empty account or password shows a tip and returns before any dialog or task is
			// created.
			if (nameStr == null || "".equals(nameStr)) {
				tip("请输入账号!");
				return;
			}
			if (passwordStr == null || "".equals(passwordStr)) {
				tip("请输入密码!");
				return;
			}

			// Shown here and dismissed by loginHandler on messages 2, 3 and 4.
			progressDialog = Commons.getNoTitleProgressDialog(
					getSelfActivity(), R.string.PROGRESS_LOADING);
			progressDialog.show();

			// 账号和密码在doLogin中以POST表单发送，不放在URL里
			task = new LoginTask(Variable.USER_LOGIN);
			task.execute();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press finishes this screen and returns false; every other key event goes to
		// the default handling.
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			getSelfActivity().finish();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	private int doLogin(String url) {
		// Starts at 0; a connection or read failure sets -2, and otherwise the code comes from
		// setOneResult, or is -2 if the reply is not valid JSON.
		int result = 0;
		String responseValue = null;
		try {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("username", nameStr));
			form.add(new BasicNameValuePair("password", passwordStr));
			// The credentials go in a UTF-8 form-encoded POST body.
			responseValue = BetterHttp.post(url, new UrlEncodedFormEntity(form, "UTF-8")).send()
					.getResponseBodyAsString();

		} catch (ConnectException e) {
			e.printStackTrace();
			result = -2;
		} catch (IOException e) {
			e.printStackTrace();
			result = -2;
		}
		// A null reply, as after an IOException, skips parsing and keeps the earlier code.
		if (responseValue != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseValue);
				// The handler later reads userInfoList.get(0) by these same key names.
				result = dJson.setOneResult(jsonObject, "userinfo",
						userInfoList, new String[] { "uid", "name", "phone",
								"sex", "birthday", "favorite", "address",
								"building", "profession", "introduction",
								"photoPath", "fansNum", "followNum",
								"weiboNum", "access_token" }, new String[] {
								"uid", "name", "phone", "sex", "birthday",
								"favorite", "address", "building",
								"profession", "introduction", "photoPath",
								"fansNum", "followNum", "weiboNum",
								"access_token" });
			} catch (JSONException e) {
				e.printStackTrace();
				result = -2;
			}
		}
		return result;
	}

	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The codes 2, 3 and 4 come only from LoginTask.onHandlerUI.
			switch (msg.what) {
			case 2:
				// Main.login reads these two settings on the next launch to log in automatically.
				saveSettingInfo("username", nameStr);
				saveSettingInfo("userpassword", passwordStr);

				UserInfo userInfo = new UserInfo();
				userInfo.setUid((String) userInfoList.get(0).get("uid"));
				userInfo.setName((String) userInfoList.get(0).get("name"));
				userInfo.setPhone((String) userInfoList.get(0).get("phone"));
				userInfo.setSex((String) userInfoList.get(0).get("sex"));
				userInfo.setBirthday((String) userInfoList.get(0)
						.get("birthday"));
				userInfo.setFavorite((String) userInfoList.get(0).get(
						"favorite"));
				userInfo.setAddress((String) userInfoList.get(0).get("address"));
				userInfo.setBuilding((String) userInfoList.get(0)
						.get("building"));
				userInfo.setProfession((String) userInfoList.get(0).get(
						"profession"));
				userInfo.setIntroduction((String) userInfoList.get(0).get(
						"introduction"));
				userInfo.setPhotoPath((String) userInfoList.get(0).get(
						"photoPath"));
				userInfo.setFansNum((String) userInfoList.get(0).get("fansNum"));
				userInfo.setFollowNum((String) userInfoList.get(0).get(
						"followNum"));
				userInfo.setWeiboNum((String) userInfoList.get(0).get(
						"weiboNum"));
				userInfo.setAccess_token((String) userInfoList.get(0).get(
						"access_token"));
				Variable.setUserInfo(userInfo);

				progressDialog.dismiss();
				// From the guide flow, the stored guide activity is closed and HomeActivity opens;
				// otherwise this screen closes back to its caller.
				if (type != null && "guide".equals(type)) {
					Variable.guideActivity.finish();
					Bundle b = new Bundle();
					jump(HomeActivity.class, b);
				} else {
					getSelfActivity().finish();
				}
				// 登录成功后，保存登录方式
				saveSettingInfo("lastVisitor", "0");
				Variable.lastVisitor = 0;
				break;
			case 3:
				progressDialog.dismiss();
				// A non-empty server message in Variable.errorInfo is shown before the generic
				// wrong-credentials text.
				if (Variable.errorInfo != null
						&& !"".equals(Variable.errorInfo)) {
					tip(Variable.errorInfo);
				} else {
					tip("账号密码错误");
				}
				break;
			case 4:
				progressDialog.dismiss();
				tip("服务器无响应!");
				break;
			}
		}

	};

	/**
	 * The response argument of onHandlerBackground is ignored; the task does its own POST to the
	 * stored url through doLogin.
	 */
	private class LoginTask extends TempAsyncTask {
		private String url;

		public LoginTask(String url) {
			super(url);
			this.url = url;
		}

		@Override
		protected Object onHandlerBackground(String response) {
			int result = doLogin(url);
			return result;
		}

		@Override
		protected void onHandlerUI(Object result) {
			// The background step returns doLogin's boxed int; a code that is not positive, -1 or
			// -2, such as 0, sends no message, and the dialog stays open.
			int tag = (Integer) result;
			if (tag > 0) {
				loginHandler.sendEmptyMessage(2);
			} else if (tag == -1) {
				loginHandler.sendEmptyMessage(3);
			} else if (tag == -2) {
				loginHandler.sendEmptyMessage(4);
			}
		}
	}

	protected void onResume() {
		super.onResume();
	}

}
