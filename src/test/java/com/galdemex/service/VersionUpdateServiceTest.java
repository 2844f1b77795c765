package com.galdemex.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galdemex.QApplication;
import com.galdemex.common.fusion.Variable;
import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateServiceTest {

	private static Intent startedService(Application app, Class<?> cls) {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(cls.getName())) return i;
		}
		return null;
	}

	/** Boot starts the check 30 s later; a newer version on the server is downloaded with a notification, then installed. */
	@Test
	public void bootOffersNewerVersionAndDownloadsApk() throws Exception {
		AppHost.serve();
		System.setProperty("apiserver.version.min", Variable.VERSION_NAME);
		System.setProperty("apiserver.version.max", "9.9");
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = startedService(app, VersionUpdateService.class);
		assertEquals(30000, start.getIntExtra(VersionUpdateService.DELAY_TIME, 0));
		Robolectric.buildService(VersionUpdateService.class, start).create().startCommand(0, 1);

		Intent install = null;
		for (int i = 0; i < 450 && install == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no install after 45 s", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = new byte[64];
		FileInputStream in = new FileInputStream(new File(install.getData().getPath()));
		int n = in.read(apk);
		in.close();
		assertEquals("PK\u0003\u0004galdemex 1.1 stand-in", new String(apk, 0, n, "UTF-8"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getNotification(23);
		assertEquals("下载完成", done.tickerText);
		assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
	}

	/** Main starts the daily check; when the server's version is the app's own, a check downloads nothing. */
	@Test
	public void mainStartsDailyCheckAndCurrentVersionDownloadsNothing() throws Exception {
		AppHost.serve();
		System.clearProperty("apiserver.version.min");
		System.clearProperty("apiserver.version.max");
		Application app = RuntimeEnvironment.getApplication();
		new AppHost().run("");
		Intent start = startedService(app, VersionUpdateService.class);
		assertEquals(86400000, start.getIntExtra(VersionUpdateService.DELAY_TIME, 0));

		// the system restarts the sticky service with no intent: the check runs at once
		QApplication.savedValue.setLastestCityVersion(null);
		Robolectric.buildService(VersionUpdateService.class).create().get().onStartCommand(null, 0, 2);
		for (int i = 0; i < 100 && QApplication.savedValue.getLastestCityVersion() == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("1", QApplication.savedValue.getLastestCityVersion());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(23));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
