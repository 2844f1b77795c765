/*
 * Downloads an update APK on a background AsyncTask and then launches an ACTION_VIEW activity for
 * it. One shared instance is kept for each URL. start deletes the previously saved temp file, then
 * the task streams the download into a new temp file in the external cache directory, records its
 * path in QApplication.savedValue and reports progress through DownloadNotification. On success it
 * marks the notification finished and opens the file.
 */
package com.galdemex.logic.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.galdemex.QApplication;
import com.galdemex.util.FileUtil;
import com.galdemex.util.StringUtils;
import com.galdemex.util.log.ELog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载APK
 *
 */
public final class DownloadAPK {

	private static DownloadAPK instance;
	public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
	private final Context mContext;
	private final String downloadUrl;
	private DownloadNewAPKTask task;

	private DownloadAPK(String downloadUrl,Context context){
		this.downloadUrl = downloadUrl;
		this.mContext = context;
	}

	public static synchronized DownloadAPK getInstance(String downloadUrl,Context context) {
		// A different URL replaces the instance along with its task reference. Reusing the same
		// URL keeps the context that was first passed in.
		if (instance == null || !downloadUrl.equals(instance.downloadUrl)) {
			instance = new DownloadAPK(downloadUrl,context);
		}
		
		return instance;
	}
	

	public void start() {
		// At most one task per instance is running at a time. A pending or finished task is
		// replaced, and the last saved file is deleted first.
		if(task == null || task.getStatus() != AsyncTask.Status.RUNNING){
			//删除已经下载的文件
			delApkDownloadTempFile();
			task = new DownloadNewAPKTask();
			task.execute();
		}
	}
	/**
	 * 删除APK下载的临时文件
	 */
	public static void delApkDownloadTempFile() {
		String downLastestApkFilePath = QApplication.savedValue.getDownloadApkFile();
		if(!StringUtils.isEmpty(downLastestApkFilePath)){
			File myFile = new File(downLastestApkFilePath);
			if(myFile.exists()){
				myFile.delete();
			}
		}
	}
	
	private class DownloadNewAPKTask extends AsyncTask<Void, Void, Void> {

		private File downApkFile = null;
		private DownloadNotification downloadNotification = new DownloadNotification(mContext);

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// An IOException leaves downApkFile null, so onPostExecute skips both the finish
				// notification and the install.
				downApkFile = getDownloadApk(downloadUrl);
			} catch (IOException e) {
				ELog.d("下载更新包失败!"+ e.getMessage());
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (downApkFile != null) {
				downloadNotification.finishDownload(downApkFile);
				installApk();
			}
		}

		private void installApk() {
			
			Intent installPendingIntent = new Intent();
			installPendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			installPendingIntent.setAction(Intent.ACTION_VIEW);

			String type = FileUtil.getMIMEType(downApkFile);
			installPendingIntent.setDataAndType(Uri.fromFile(downApkFile), type);
			mContext.startActivity(installPendingIntent);
			
		}

		/**
		 * 下载新的APK版本包到本地临时文件，并显示下载进度通知
		 * 
		 * @throws IOException
		 * @return 返回下载到本地的临时文件
		 */
		private File getDownloadApk(String downloadUrl) throws IOException {

			URL myURL = new URL(downloadUrl);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			int fileSize = conn.getContentLength();

			ELog.d( "下载的APK包大小是:" + fileSize);
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			File myTempFile = File.createTempFile(getDownloadApkFileName(), ".apk", mContext.getExternalCacheDir());
			String downLastestApkFilePath = myTempFile.getAbsolutePath();
			QApplication.savedValue.setDownloadApkFile(downLastestApkFilePath);
			ELog.d( "APK下载的临时目录是:" + downLastestApkFilePath);
			FileOutputStream fos = new FileOutputStream(myTempFile);
			byte[] buf = new byte[4096];
			int downLoadFileSize = 0;
			// 记录已通知的下载百分比，每次增加5
			int downloadCount = 0;
			downloadNotification.startDownloadProgress();
			do {
				int numread = is.read(buf);
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;

				// The long multiplication avoids int overflow on large files. For example,
				// 2,500,000 of 5,000,000 bytes gives 50.
				int result = (int) (downLoadFileSize * 100L / fileSize);
				ELog.d( "下载APK百分比:" + result);
				// 1% is posted on every read until the first step is taken. After that,
				// downloadCount rises by 5 whenever the result passes it by more than 5. For
				// example, a result of 12 with downloadCount 0 posts 12 and sets downloadCount to
				// 5.
				if (downloadCount == 0) {
					downloadNotification.updateDownloadProgress(1);
				}
				
				if ((result - 5) > downloadCount) {
					downloadCount += 5;
					downloadNotification.updateDownloadProgress(result);
				}

			} while (true);
			ELog.d( "下载APK完成");
			try {
				is.close();
			} catch (Exception ex) {
			}
			try {
				fos.close();
			} catch (Exception ex) {
			}
			return myTempFile;
		}
		
		public String getDownloadApkFileName() {

			String downloadApkFileName = downloadUrl.substring(
					downloadUrl.lastIndexOf("/") + 1,
					Math.max(downloadUrl.lastIndexOf("/") + 1, downloadUrl.lastIndexOf(".")));
			// createTempFile needs a prefix of at least three characters
			return downloadApkFileName.length() < 3 ? downloadApkFileName + "apk" : downloadApkFileName;
		}
		
	}

}
