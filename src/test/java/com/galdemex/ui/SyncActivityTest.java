package com.galdemex.ui;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.galdemex.Accounts;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
	@Test
	public void explore() throws Exception {
		AppHost.serve();
		Variable.userInfo = null;
		AppHost host = new AppHost();
		Accounts.logIn(host);
		host.open(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
		host.tap("more_sync_linearLayout");
		host.follow();
		host.tap("sync_sina_checkbox");
		host.follow();
		authorize(host);
		host.tap("sync_renren_checkbox");
		host.follow();
		authorize(host);
		System.out.println("SYNC " + get("/sync/index"));
		System.out.println("BOXES " + checked(host));
		host.tap("back");
		host.follow();
		host.tap("more_sync_linearLayout");
		host.follow();
		System.out.println("BOXES " + checked(host));
		host.tap("sync_sina_checkbox");
		host.follow();
		System.out.println("SYNC " + get("/sync/index"));
	}

	static String checked(AppHost host) {
		String s = "";
		for (int id : new int[] { R.id.sync_sina_checkbox, R.id.sync_qq_checkbox, R.id.sync_kaixin_checkbox, R.id.sync_renren_checkbox })
			s += ((CheckBox) host.top().findViewById(id)).isChecked() ? "1" : "0";
		return s;
	}

	/** What the phone's browser does on the sign-in page: it follows the page's redirect, which the app catches. */
	static void authorize(AppHost host) throws Exception {
		WebView web = (WebView) host.top().findViewById(R.id.authorizationView);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		String next = c.getHeaderField("Location");
		c.disconnect();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		host.follow();
	}

	static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		c.setRequestProperty("Pragma-Token", Variable.userInfo.getAccess_token());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
