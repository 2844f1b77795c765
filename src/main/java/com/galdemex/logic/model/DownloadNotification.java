/*
 * Shows one status-bar notification for an APK download and always posts it under the same id, so
 * each post replaces the last. The constructor builds a start-titled notification with a custom
 * progress layout and a bare tap intent. The progress methods update the percent text and bar and
 * then repost. finishDownload swaps in an auto-cancelling notification whose tap opens the
 * downloaded file, reusing the same RemoteViews.
 */
package com.galdemex.logic.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.galdemex.R;
import com.galdemex.util.FileUtil;

import java.io.File;

public class DownloadNotification implements PendingIntent.OnFinished{

	private final static String DOWNLOAD_START_APK_TITLE="开始下载最新版本";
	private final static String DOWNLOAD_FINISH_APK_TITLE="下载完成";
	private static final String tag = "DownloadNotification";
	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews remoteViews;
	private PendingIntent pendingIntent;
	private int DOWNLOAD_NOTIFICATION_ID = 23;
	
	public DownloadNotification(Context context){
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = initNotification();
		pendingIntent = initPendingIntent();
		remoteViews = initRemoteViews();
		// The views and the tap intent are built before they are attached, so the notification
		// never holds null for either one.
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
	}
	
	public void startDownloadProgress() {
		setProgress(0);
		startNotification();
	}

	public void updateDownloadProgress(int progress){
		setProgress(progress);
		startNotification();
	}
	
	public void finishDownload(File apkFile){
		notification = initFinishNotification();
		// Reuses the existing RemoteViews, so the finished notification keeps the progress layout.
		// setDownloadProgressFinish then changes that layout to the finish title and 100%.
		notification.contentView = remoteViews;
		notification.contentIntent = initInstallPendingIntent(apkFile);
		
		setDownloadProgressFinish();
		startNotification();
	}

	private Notification initNotification() {
		return initNotificationWithTitle(DOWNLOAD_START_APK_TITLE);
	}
	
	private Notification initFinishNotification() {
		Notification notification = initNotificationWithTitle(DOWNLOAD_FINISH_APK_TITLE);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		return notification;
	}
		
	private Notification initNotificationWithTitle(String title) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		// In this constructor the title is the ticker text shown when the notification is posted.
		// The visible text comes from contentView.
		Notification notification = new Notification(icon, title, when);
		return notification;
	}
	 
	private PendingIntent initPendingIntent() {
		Intent notificationIntent = new Intent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getActivity(context, 0, notificationIntent, 0);
	}
	
	private RemoteViews initRemoteViews(){
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
		contentView.setTextViewText(R.id.notificationTitle, DOWNLOAD_START_APK_TITLE);
		return contentView;
	}

	private void setProgress(int progress){
		remoteViews.setTextViewText(R.id.notificationPercent, progress + "%"); 
		// The maximum is fixed at 100 and the bar is determinate, so progress is read as a
		// percentage from 0 to 100.
		remoteViews.setProgressBar(R.id.notificationProgress, 100, progress,false);
	}
	
	private void setDownloadProgressFinish(){
		remoteViews.setTextViewText(R.id.notificationTitle, DOWNLOAD_FINISH_APK_TITLE);
		setProgress(100);
	}
	
	private PendingIntent initInstallPendingIntent(File apkFile){
		Intent installPendingIntent = new Intent();
		installPendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		installPendingIntent.setAction(Intent.ACTION_VIEW);

		String type = FileUtil.getMIMEType(apkFile);
		installPendingIntent.setDataAndType(Uri.fromFile(apkFile), type);
		return PendingIntent.getActivity(context, 0, installPendingIntent, 0);
	}
	
	private void startNotification() {
		notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
	}

	@Override
	public void onSendFinished(PendingIntent pendingIntent,
			Intent intent, int resultCode, String resultData,
			Bundle resultExtras) {
		Log.d(tag, "resultCode:" + resultCode);
		// Removes the notification when a PendingIntent send reports completion to this listener.
		notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
	}
}
