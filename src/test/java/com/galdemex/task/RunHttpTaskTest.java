/*
 * Runs a RunHttpTask subclass against the server and records which callback fires first, to check
 * how replies are judged. run() starts the task, then idles the main looper and sleeps until a
 * callback is recorded or about five seconds pass. It returns null when no callback fires. The
 * callback record and the page info read on success are kept in fields shared by the tests.
 */
package com.galdemex.task;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.galdemex.R;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.ShareComment;
import com.galdemex.stub.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The response envelope as the task layer judges it: state "true", "false" or missing, bad JSON, no server. */
@RunWith(RobolectricTestRunner.class)
public class RunHttpTaskTest {
	/**
	 * Filled by the task's callbacks and cleared before each run; run() returns only the first
	 * entry.
	 */
	private final List<String> calls = new ArrayList<String>();
	private PageInfo page;

	@Before
	public void serve() throws Exception {
		AppHost.serve();
	}

	private class CommentsTask extends RunHttpTask<List<ShareComment>> {
		CommentsTask(String url) {
			super(url);
		}

		@Override
		protected void handleResultOnUIThread(List<ShareComment> result) {
			calls.add("result " + result.size() + " " + result.get(0).getContent());
			// The page info is copied only in the result callback, so it is set only after a
			// successful reply.
			page = getPageInfo();
		}

		@Override
		protected Object parseJsonRequest(JSONObject jsonObject) {
			return parseArray(jsonObject, ShareComment.class);
		}

		@Override
		protected void handleHttpError() {
			calls.add("http");
		}

		@Override
		public void handlerJSONError() {
			calls.add("json");
		}

		@Override
		public void handlerApiError(TaskError taskError) {
			calls.add("api " + taskError.getError());
		}
	}

	private String run(String url) throws Exception {
		calls.clear();
		new CommentsTask(url).run();
		for (int i = 0; i < 50 && calls.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return calls.isEmpty() ? null : calls.get(0);
	}

	@Test
	public void aListReplyGivesItsItemsAndPage() throws Exception {
		// With page size 1 the reply reports page 1 of 2 comments in all, so the second request
		// gets the other comment.
		String first = run(TaskUrl.getCommentListUrl("1001", new PageInfo(1, 1)));
		assertEquals(1, page.getPageSize());
		assertEquals(1, page.getPageOn());
		assertEquals(2, page.getTotal());
		String second = run(TaskUrl.getCommentListUrl("1001", new PageInfo(2, 1)));
		assertEquals(true, first.startsWith("result 1 ") && second.startsWith("result ") && !first.equals(second));
	}

	@Test
	public void errorsReachTheCallerAndTheUser() throws Exception {
		// An unknown shop id is an API error: its error text reaches handlerApiError and is also
		// shown as a toast.
		assertEquals("api 商户不存在", run(TaskUrl.getCommentListUrl("9999", new PageInfo(1))));
		assertEquals("商户不存在", ShadowToast.getTextOfLatestToast());

		// An image path returns a body that is not JSON, so handlerJSONError fires and the
		// server-response toast shows.
		assertEquals("json", run(TaskUrl.getTaskUrl() + "/img/10x10/a.png"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ServerResponseException), ShadowToast.getTextOfLatestToast());

		// Connecting to port 1 on localhost fails, so handleHttpError fires.
		assertEquals("http", run("http://127.0.0.1:1/shop/index/get_shop_comment?cid=1001"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.HttpHandlerException), ShadowToast.getTextOfLatestToast());

		// a reply without "state" calls nothing back
		assertNull(run(TaskUrl.getTaskUrl() + "/ads/index/get_activity?cityId=440100"));
	}

	@Test
	public void withoutNetworkNothingIsSent() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With a null active network the task stops before sending: the no-signal toast shows and
		// no callback fires.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(run(TaskUrl.getCommentListUrl("1001", new PageInfo(1))));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NosignException), ShadowToast.getTextOfLatestToast());
	}

	/** Once a list reply's page info is read, its last page is known as such. */
	@Test
	public void lastPageIsKnownFromTheReply() throws Exception {
		AbsListViewRefreshTaskHandler handler = new AbsListViewRefreshTaskHandler(1) {
			public String getJSON() {
				return null;
			}

			public Object parseJSON(JSONObject jsonObject) {
				return null;
			}
		};
		// Page 2 at one item per page is the last page, because the reply reports two comments in
		// all.
		handler.parsePage(new JSONObject(com.galdemex.util.HttpUtil.httpGet(TaskUrl.getCommentListUrl("1001", new PageInfo(2, 1)))));
		assertTrue(handler.isLastPage());
	}
}
