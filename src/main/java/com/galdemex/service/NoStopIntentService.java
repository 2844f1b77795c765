package com.galdemex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Like IntentService, each start intent is handed to onHandleIntent on one worker thread, in order;
 * unlike it, the service does not stop itself once the queue is empty. The worker thread, and
 * anything registered on its looper (such as location updates), lives until the service is
 * stopped from outside.
 */
public abstract class NoStopIntentService extends Service {

	private final String name;
	private Looper serviceLooper;
	private ServiceHandler serviceHandler;

	private final class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			onHandleIntent((Intent) msg.obj);
		}
	}

	/**
	 * @param name names the worker thread
	 */
	public NoStopIntentService(String name) {
		super();
		this.name = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The looper thread is named after the name given to the constructor, which helps to pick
		// it out in thread dumps.
		HandlerThread thread = new HandlerThread("NoStopIntentService[" + name + "]");
		thread.start();
		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each intent is queued behind any still being handled, so onHandleIntent sees them one at
		// a time, in start order.
		serviceHandler.sendMessage(serviceHandler.obtainMessage(0, intent));
		// If the process is killed, the service is not recreated until something starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Intents still queued are dropped, but an intent already being handled runs to its end.
		serviceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on the worker thread for each start intent.
	 */
	protected abstract void onHandleIntent(Intent intent);
}
