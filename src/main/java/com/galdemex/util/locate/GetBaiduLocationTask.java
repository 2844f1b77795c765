/*
 * Asks a Baidu LocationClient for one location three seconds after start is called, and logs the
 * error code if the request does not return 0. isRunning stays true until the delayed Runnable has
 * run, so repeated start calls queue at most one pending request.
 */
package com.galdemex.util.locate;

import android.os.Handler;

import com.baidu.location.LocationClient;
import com.galdemex.util.log.ELog;

public class GetBaiduLocationTask {

	// 重新获取位置的间隔时间
	private static final int REFRESH_INTERVAL_TIME = 3000;
	// 是否启用了定位进程（等待3秒）
	private boolean isRunning = false;

	/**
	 * 百度的LocationClient
	 */
	private final LocationClient mLocationClient;

	private final String taskName;

	/**
	 * 初始化重复请求定位的任务
	 * 
	 * @param mLocationClient
	 * @param taskName
	 */
	public GetBaiduLocationTask(LocationClient mLocationClient, String taskName) {
		this.mLocationClient = mLocationClient;
		this.taskName = taskName;
	}

	/**
	 * 如果等待3秒的进程已经启动，不再启动
	 */
	public void start() {
		if (!isRunning) {
			isRunning = true;
			// new Handler() binds to the calling thread's Looper, so start must run on a thread
			// that has one.
			Handler handler = new Handler();
			// 3秒后调用StartLocation#run()
			handler.postDelayed(new StartLocation(), REFRESH_INTERVAL_TIME);
		}
	}

	private class StartLocation implements Runnable {
		@Override
		public void run() {
			// 请求定位
			int code = mLocationClient.getLocation();
			if (code != 0) {
				// 错误提示
				ELog.e("定位失败,CODE：" + code + ",任务名称:" + taskName);
			}
			isRunning = false;
		}
	}
}
