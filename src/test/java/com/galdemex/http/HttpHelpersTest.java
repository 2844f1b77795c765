package com.galdemex.http;

import android.os.Looper;

import com.galdemex.R;
import com.galdemex.logic.http.HttpLogic;
import com.galdemex.service.json.DevilJson;
import com.galdemex.stub.AppHost;
import com.galdemex.task.TaskUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The older request helpers: HttpUtil's shared client, HttpLogic's GET, DevilJson's reply parsing. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {

	/** After cancel, an instance obtained later still sends its request. */
	@Test
	public void requestAfterCancelIsSent() throws Exception {
		AppHost.serve();
		// Cancels the current instance before a later one is obtained.
		HttpUtil.getInstance().cancel();
		HttpUtil http = HttpUtil.getInstance();
		assertNotNull(http.httpRequest(http.createHttpGet(TaskUrl.getSystemVersionInfo())));
	}

	/** A GET that cannot connect, made on a worker thread, gives null and the code's toast. */
	@Test
	public void failedGetOnWorkerThreadGivesNull() throws Exception {
		final Object[] result = { "not returned" };
		Thread worker = new Thread(new Runnable() {
			public void run() {
				// Port 1 on loopback is expected to refuse the connection, so the GET fails
				// quickly.
				result[0] = HttpLogic.getStart("http://127.0.0.1:1/system/index");
			}
		});
		worker.start();
		// Waits at most 30 s. If the worker is still running, result stays "not returned" and
		// assertNull fails.
		worker.join(30000);
		// The toast is posted to the main looper and only appears after idle().
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(result[0]);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.HttpHandlerException), ShadowToast.getTextOfLatestToast());
	}

	/** A data field holding a list of objects is parsed into a map of its entries' fields. */
	@Test
	public void arrayFieldIsParsedIntoItsEntries() throws Exception {
		ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		JSONObject reply = new JSONObject("{\"state\":\"true\",\"data\":{\"name\":\"张三\",\"weibo\":[{\"type\":\"sina\",\"uid\":\"42\"}]}}");
		assertEquals(1, DevilJson.getInstance().setOneResult(reply, "userinfo", rows,
				new String[] { "name", "bind:kind-id" }, new String[] { "name", "weibo:type-uid" }));
		assertEquals("张三", rows.get(0).get("name"));
		Map<?, ?> bind = (Map<?, ?>) rows.get(0).get("bind");
		assertEquals("sina", bind.get("kind"));
		assertEquals("42", bind.get("id"));
	}
}
