/*
 * Starts a location fix on each service start. It stores the result in the application's shared
 * location holder and uploads its latitude and longitude to the server. onCreate attaches the
 * listeners and onStartCommand queues a locating task. MyReceiveListener then retries, broadcasts
 * failure, or broadcasts success and launches LogLocationTask. When that task finishes it calls
 * stopLocation, which ends the service.
 */
package com.galdemex.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.galdemex.QApplication;
import com.galdemex.task.AbsHttpTaskHandler;
import com.galdemex.task.TaskResult;
import com.galdemex.task.TaskState;
import com.galdemex.task.TaskUrl;
import com.galdemex.util.FastJsonUtil;
import com.galdemex.util.HttpUtil;
import com.galdemex.util.locate.BaiduLocation;
import com.galdemex.util.locate.GetBaiduLocationTask;
import com.galdemex.util.log.ELog;

public class LogLocationService extends Service {
	
	private LocationClient mLocationClient;
	public static final String GET_LOCATION_SUCCESS_ACTION = "GET_LOCATION_SUCCESS_ACTION";
	public static final String GET_LOCATION_FAIL_ACTION = "GET_LOCATION_FAIL_ACTION";
	
	/**
	 * Failed fixes still allowed; shared by every onReceive call on this instance and never reset.
	 */
	private int retryTimes = 3;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate(){
    	super.onCreate();
    	// The client and its listeners must be set up here before onStartCommand queues any task
    	// that uses the client.
    	mLocationClient = QApplication.getLocationClient(this);
    	((QApplication)getApplication()).startBaiduLocation(mLocationClient ,
    			new MyLocationChangedListener() ,new MyReceiveListener());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		GetBaiduLocationTask task = new GetBaiduLocationTask(mLocationClient, "上传位置到服务器");
		((QApplication)getApplicationContext()).startLocating(task);
		// START_STICKY lets the system recreate the service after it is killed; the intent is
		// never read, so a null intent still starts locating.
		return START_STICKY;
	}
	
	 //定位结果
    private class MyReceiveListener implements ReceiveListener {

		@Override
		public void onReceive(String strData) {
			// Null or the literal "InternetException" counts as a failed fix. Trace from 3:
			// failures one, two and three each queue a new task, and the third drops the count to
			// 0. That same call then broadcasts failure and stops.
			if(("InternetException").equals(strData) || strData == null){
				if(!QApplication.getBaiduLocation().hasLocation() 
						&& retryTimes > 0){
                	GetBaiduLocationTask task = new GetBaiduLocationTask(mLocationClient, "上传位置到服务器");
		            ((QApplication)getApplicationContext()).startLocating(task);
		            retryTimes--;
				}
				if(!QApplication.getBaiduLocation().hasLocation() && retryTimes == 0){
					sendBroadcast(new Intent(GET_LOCATION_FAIL_ACTION));
					stopLocation();
				}
			} else {
				BaiduLocation mLocation = FastJsonUtil.fromJson(strData, BaiduLocation.class);
				// The parsed fix replaces the shared one even when it holds no location.
				QApplication.setBaiduLocation(mLocation);
				ELog.d("坐标信息:"+QApplication.getBaiduLocation().toString());
				if(QApplication.getBaiduLocation().hasLocation()){ //定位到位置才发起log请求
					sendBroadcast(new Intent(GET_LOCATION_SUCCESS_ACTION));

					new LogLocationTask().execute();
				} else {
					sendBroadcast(new Intent(GET_LOCATION_FAIL_ACTION));
					stopLocation();
				}
			}
		}
    }
    
    //实时切换位置
    private class MyLocationChangedListener implements LocationChangedListener{

		@Override
		public void onLocationChanged() {
		}
    	
    }
    
	private class LogLocationTask extends AsyncTask<Void, Integer, TaskResult> {
		@Override
		protected TaskResult doInBackground(Void... params) {
			// OK unless the reply parses without success (API_ERROR) or the HTTP handler throws
			// (HTTPERROR).
			TaskResult result = TaskResult.OK;
			// Coordinates are read again from the shared holder on this background thread and sent
			// as lat and lng query parameters.
			String url = TaskUrl.getLogLocation() + "?lat=" + QApplication.getBaiduLocation().getLat()
					+ "&lng=" + QApplication.getBaiduLocation().getLng();
			String response = null;
			try {
				response = HttpUtil.httpGet(url);
			    TaskState httpResult = FastJsonUtil.fromJson(response, TaskState.class);
			    if(httpResult.isSuccess()){
				   ELog.d("上传经纬度至服务器成功");
			    }else{
			       	ELog.d("上传经纬度至服务器失败");
					result = TaskResult.API_ERROR;
			    }
			}catch(AbsHttpTaskHandler.HttpHandlerException e){
				ELog.d("上传经纬度至服务器失败");
			    result = TaskResult.HTTPERROR;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			// Runs on the main thread whatever the result, so location stops and the service ends
			// after every upload attempt.
			stopLocation();
		}
	}
    
	 private void stopLocation(){
	    	((QApplication)getApplication()).stopBaiduLocation(mLocationClient);
	    	stopSelf();
	    }
}
