/*
 * Starts the app from its first screen with AppHost.run. It checks that the register button opens
 * RegisterActivity, and that the visitor button reaches HomeActivity and saves lastVisitor as "1",
 * so that the next start goes straight to HomeActivity.
 */
package com.galdemex.ui;

import com.galdemex.common.fusion.Variable;
import com.galdemex.stub.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The guide page's register and visitor choices (login: LoginActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class GuidePageTest {
	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		Variable.userInfo = null;
		Variable.lastVisitor = -1;
	}

	@Test
	public void registerOpensRegisterVisitorIsRememberedAtNextStart() throws Exception {
		AppHost host = new AppHost();
		// run starts the app and then taps the listed ids in order.
		host.run("guide_register_btn");
		assertTrue(host.screens.toString(), host.top() instanceof RegisterActivity);

		host = new AppHost();
		host.run("guide_visitor_btn");
		// The third recorded screen, index 2, must be home.
		assertTrue(host.screens.get(2), host.screens.get(2).startsWith("HomeActivity:"));
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences(AbstractActivity.SETTING_INFO, 0)
				.getString("lastVisitor", null));

		// Clears the in-memory value so the next start has to read it back from preferences, which
		// proves it was saved.
		Variable.lastVisitor = -1;
		host = new AppHost();
		// An empty script taps nothing, yet home is already the second screen.
		host.run("");
		assertTrue(host.screens.get(1), host.screens.get(1).startsWith("HomeActivity:"));
		assertEquals(1, Variable.lastVisitor);
	}
}
