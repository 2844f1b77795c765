/*
 * Launch screen: it records the device id, then either shows a retry button when there is no
 * network or requests system version info. The request also starts the location-log and
 * version-update services, at most once per instance. When the request succeeds, the app's version
 * is checked against the server's minimum and maximum and the city version is saved. Depending on
 * the result it offers an update, forces a download, or logs in. login uses the credentials
 * LoginActivity saved to log in automatically, or goes to HomeActivity as a visitor or to
 * GuidePage.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.logic.model.AppVersion;
import com.galdemex.logic.model.CompareVersion;
import com.galdemex.logic.model.DownloadAPK;
import com.galdemex.logic.model.UserInfo;
import com.galdemex.service.LogLocationService;
import com.galdemex.service.VersionUpdateService;
import com.galdemex.task.AbsHttpTaskHandler;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskError;
import com.galdemex.task.TaskResult;
import com.galdemex.task.TaskState;
import com.galdemex.task.TaskUrl;
import com.galdemex.util.Commons;
import com.galdemex.util.FastJsonUtil;
import com.galdemex.util.HttpUtil;
import com.galdemex.util.log.ELog;
import com.galdemex.util.net.CheckNetwork;

import java.util.Map;

import org.json.JSONObject;

public class Main extends AbstractActivity implements View.OnClickListener {
	/**
	 * Filled from the server's update_package in versionCompare and used for any download started
	 * there.
	 */
	private String downloadUrl = "";
	private ProgressBar rectangleProgressBar;
	private Button retryButton;
	/**
	 * Keeps the two services from starting twice when onCreate already started them and the user
	 * then taps retry.
	 */
	private boolean servicesStarted = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.main);

		rectangleProgressBar = (ProgressBar) findViewById(R.id.rectangleProgressBar);
		retryButton = (Button) findViewById(R.id.retry_button);
		retryButton.setOnClickListener(this);

		// 设置设备唯一ID
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		Variable.PragmaDevice = tm.getDeviceId();

		ELog.d("PragmaDevice=" + Variable.PragmaDevice);
		if (!CheckNetwork.isNetworkAvailable(QApplication.mContext)) {
			Toast.makeText(QApplication.mContext, QApplication.mContext.getString(R.string.NosignException), Toast.LENGTH_LONG).show();
			rectangleProgressBar.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
		} else {
			GetSystemNumTask task = new GetSystemNumTask();
			task.execute();

			servicesStarted = true;
			// 开启日志地理位置记录服务
			startService(new Intent(this, LogLocationService.class));

			// 开启版本升级检查服务
			Intent updateIntent = new Intent(this, VersionUpdateService.class);
			// 86400000 ms is 24 hours, passed to the update service as DELAY_TIME.
			updateIntent.putExtra("DELAY_TIME", 86400000);
			startService(updateIntent);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the retry button uses this listener, so any click here repeats the version request.
		GetSystemNumTask task = new GetSystemNumTask();
		task.execute();

		// 启动时没有网络，服务未开启，重试时开启
		if (!servicesStarted) {
			servicesStarted = true;
			startService(new Intent(this, LogLocationService.class));
			Intent updateIntent = new Intent(this, VersionUpdateService.class);
			updateIntent.putExtra("DELAY_TIME", 86400000);
			startService(updateIntent);
		}
	}

	private class GetSystemNumTask extends AsyncTask<Void, Integer, TaskResult> {

		private AppVersion version;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Covers both the first run and retries: the spinner shows and the retry button hides
			// until a result arrives.
			rectangleProgressBar.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
		}

		@Override
		protected TaskResult doInBackground(Void... params) {
			TaskResult result = TaskResult.OK;
			String url = TaskUrl.getSystemVersionInfo();
			try {
				String httpResponse = HttpUtil.httpGet(url);
				// The same body is parsed twice, first as TaskState for the success flag and then
				// as AppVersion; only HttpHandlerException is mapped, to HTTPERROR.
				TaskState httpResult = FastJsonUtil.fromJson(httpResponse, TaskState.class);
				if (httpResult.isSuccess()) {
					version = FastJsonUtil.fromJson(httpResponse, AppVersion.class);
				} else {
					result = TaskResult.API_ERROR;
				}
			} catch (AbsHttpTaskHandler.HttpHandlerException e) {
				result = TaskResult.HTTPERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(TaskResult taskResult) {
			super.onPostExecute(taskResult);

			// 判断请求结果之后的操作
			if (taskResult.equals(TaskResult.OK)) {
				// 版本号比对
				versionCompare(version);
				// 保存城市版本号
				saveLastestCityVersion(version);
			} else {
				// Any failure puts the screen back into its retry state.
				rectangleProgressBar.setVisibility(View.GONE);
				retryButton.setVisibility(View.VISIBLE);
			}
		}
	}

	private void saveLastestCityVersion(AppVersion version) {
		String cityVersion = version.getCity();
		QApplication.savedValue.setLastestCityVersion(cityVersion);
	}

	private void versionCompare(AppVersion version) {
		String minVersion = version.getSystem().getMin();
		String maxVersion = version.getSystem().getMax();

		ELog.d("服务器返回的最小版本:" + minVersion + "最大版本号:" + maxVersion);

		// If either bound is missing, no further step is taken and the spinner stays.
		if (minVersion != null && maxVersion != null) {
			CompareVersion.VERSION_COMPARE vc = CompareVersion.compareVersion(minVersion, maxVersion);

			downloadUrl = version.getUpdate_package();
			// NEED_UPDATE shows the dialog only when the URL passes checkedUrl, and login then
			// waits for a button; with a bad URL neither happens. Results other than NEED_UPDATE
			// and NOT_SUPPORT log in at once.
			if (vc.equals(CompareVersion.VERSION_COMPARE.NEED_UPDATE)) {
				if (Commons.checkedUrl(downloadUrl)) {
					DownloadAPK downloadAPK = DownloadAPK.getInstance(downloadUrl, this);
					try {
						getDownloadAPKDialog(downloadAPK).show();
					} catch (Exception e) {
						// A failure while showing the dialog is only logged.
						ELog.e("简单粗暴关闭DOWNLOADAPK窗口");
					}
				}
			} else if (!vc.equals(CompareVersion.VERSION_COMPARE.NOT_SUPPORT)) {
				login();
			}
			// NOT_SUPPORT shows a toast and starts the download without logging in.
			if (vc.equals(CompareVersion.VERSION_COMPARE.NOT_SUPPORT)) {
				Toast.makeText(getSelfActivity(), "您的版本过旧,请下载最新版本！", Toast.LENGTH_LONG).show();
				DownloadAPK downloadAPK = DownloadAPK.getInstance(downloadUrl, this);
				downloadAPK.start();
			}
		}
	}

	private AlertDialog getDownloadAPKDialog(final DownloadAPK downloadAPK) {
		// The dialog cannot be cancelled, so the user must press a button; both buttons log in,
		// and OK starts the download first.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.DIALOG_TITLE_NEW_VERSION_DOWNLOAD)
				.setMessage(null)
				.setCancelable(false)
				.setPositiveButton(R.string.DIALOG_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadAPK.start();
						Main.this.login();
					}
				}).setNegativeButton(R.string.DIALOG_CANCEL, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Main.this.login();
					}
				}).create();
	}

	/**
	 * Blank saved credentials lead to HomeActivity when lastVisitor is "1", which also sets the
	 * visitor flags, or to GuidePage otherwise. Saved credentials are posted through LoginTask.
	 */
	private void login() {// 检查是否已经登录过
		String nameStr = (String) getSettingInfo("username", "");
		String passwordStr = (String) getSettingInfo("userpassword", "");
		if (nameStr == null || passwordStr == null || "".equals(nameStr) || "".equals(passwordStr)) {
			String lastVisitor = (String) getSettingInfo("lastVisitor", "");
			if ("1".equals(lastVisitor)) {
				// 游客模式，用户上次保存游客模式，则进入主界面
				Variable.lastVisitor = 1;
				Variable.welcomeLogin = 1;
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				finish();
			} else {
				// 否则进入引导页面
				Intent intent = new Intent(this, GuidePage.class);
				startActivity(intent);
				finish();
			}
		} else {
			String loginUrl = TaskUrl.getUserLoginUrl();
			LoginTask loginTask = new LoginTask(loginUrl, TaskUrl.getUserLoginParams(nameStr, passwordStr));
			loginTask.run();
		}
	}

	/**
	 * Success stores the user, clears the visitor flag and opens HomeActivity; an API or JSON
	 * error opens GuidePage instead. Each path finishes Main.
	 */
	private class LoginTask extends RunHttpTask<UserInfo> {

		public LoginTask(String requestUrl, Map<String, String> postParams) {
			super(requestUrl, postParams);
		}

		@Override
		protected Object parseJsonRequest(JSONObject response) {
			return parseObject(response, UserInfo.class);
		}

		@Override
		protected void handleResultOnUIThread(UserInfo userInfo) {
			Variable.setUserInfo(userInfo);
			Variable.lastVisitor = 0;

			Intent intent = new Intent(Main.this, HomeActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		public void handlerApiError(TaskError taskError) {
			// 自动登录错误,跳转到引导页面
			Intent intent = new Intent(Main.this, GuidePage.class);
			startActivity(intent);
			finish();
		}

		@Override
		public void handlerJSONError() {
			Intent intent = new Intent(Main.this, GuidePage.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}

}
