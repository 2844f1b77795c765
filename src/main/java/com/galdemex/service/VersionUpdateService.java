/*
 * Checks the server for a newer app version on a daily timer. A download starts when the installed
 * version needs an update or is no longer supported and the package URL passes checkedUrl. Each
 * start replaces the timer. The timer thread runs checkVersion, which records the latest city
 * version and passes any download to the Handler.
 */
package com.galdemex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galdemex.QApplication;
import com.galdemex.logic.model.AppVersion;
import com.galdemex.logic.model.CompareVersion;
import com.galdemex.logic.model.DownloadAPK;
import com.galdemex.task.AbsHttpTaskHandler;
import com.galdemex.task.TaskState;
import com.galdemex.task.TaskUrl;
import com.galdemex.util.Commons;
import com.galdemex.util.FastJsonUtil;
import com.galdemex.util.HttpUtil;
import com.galdemex.util.log.ELog;

import java.util.Timer;
import java.util.TimerTask;

public class VersionUpdateService extends Service {

	public static final String DELAY_TIME = "DELAY_TIME";
	
	private static final String DOWNLOAD_URL = "DOWNLOAD_URL";
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancelling the old timer first keeps repeated starts from stacking several daily
		// schedules.
		if(null != mTimer){
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask(){
			
			@Override
			public void run() {
				checkVersion();
			}
		};
		
		int delayTime = 0;
		if(intent != null){
			// Delay in milliseconds, 30000 when the extra is absent; a null intent, as after a
			// sticky restart, gives 0 and the check runs at once.
			delayTime = intent.getIntExtra(DELAY_TIME, 30000);
		}
		// Period 24*60*60*1000 = 86,400,000 ms, one check per day.
		mTimer.schedule(mTimerTask, delayTime, 24*60*60*1000);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(null != mTimerTask){
			mTimerTask.cancel();
		}
		if(null != mTimer){
			mTimer.cancel();
		}
		mTimerTask = null;
		mTimer = null;
	}

	private void checkVersion(){
		String url = TaskUrl.getSystemVersionInfo();
		try {
			String response = HttpUtil.httpGet(url);
			TaskState httpResult = FastJsonUtil.fromJson(response, TaskState.class);
			// The same response is parsed twice: first for the success flag, then as AppVersion.
			if(httpResult.isSuccess()){
				AppVersion mAppVersion = FastJsonUtil.fromJson(response, AppVersion.class);
				versionCompare(mAppVersion);
				saveLastestCityVersion(mAppVersion);
			} else {
				ELog.e("检查版本接口异常");
			}
		} catch (AbsHttpTaskHandler.HttpHandlerException e) {
			ELog.e("检查版本service异常" + e.getMessage());
		}
	}
	
	private void saveLastestCityVersion(AppVersion mAppVersion){
		String version = mAppVersion.getCity();
		QApplication.savedValue.setLastestCityVersion(version);
	}
	
	private void versionCompare(AppVersion mAppVersion){
		String min_version = mAppVersion.getSystem().getMin();
		String max_version = mAppVersion.getSystem().getMax();
		ELog.d("服务器返回的最小版本:" + min_version + "最大版本号:" + max_version);
		// Without both bounds nothing is compared and no download starts.
		if(null == min_version || null == max_version){
			return;
		}
		CompareVersion.VERSION_COMPARE compareVersion = CompareVersion.compareVersion(min_version, max_version);
		String downloadUrl = mAppVersion.getUpdate_package();
		
		if((compareVersion.equals(CompareVersion.VERSION_COMPARE.NEED_UPDATE) || compareVersion.equals(CompareVersion.VERSION_COMPARE.NOT_SUPPORT)) && Commons.checkedUrl(downloadUrl)){
			Message msg = new Message();
			msg.what = 1;
			Bundle b = new Bundle();
			b.putString(DOWNLOAD_URL, downloadUrl);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Created with the service on the main thread, so handleMessage runs there and not on the
	 * Timer thread; what 1 carries the URL under DOWNLOAD_URL.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
				case 1:
					String downloadUrl = msg.getData().getString(DOWNLOAD_URL);
					DownloadAPK downloadAPK = DownloadAPK.getInstance(downloadUrl, VersionUpdateService.this);
					downloadAPK.start();
					break;
				default:
					break;
			}
		}
	};
}
