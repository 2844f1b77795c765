package com.galdemex.ui;

import android.app.Application;
import android.content.Intent;

import com.galdemex.dean.test.BaseTest;
import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	private static void tryOpen(AppHost host, Class<?> cls) {
		try {
			host.open(new Intent(RuntimeEnvironment.getApplication(), cls));
		} catch (Throwable e) {
			System.out.println("!! " + cls.getSimpleName() + " " + e);
			e.printStackTrace(System.out);
		}
	}

	@Test
	public void explore() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		host.run("guide_visitor_btn,choosecity_city_listview#0");
		Class<?>[] all = { TopCouponActivity.class, HotDiscountCouponActivity.class, DiscountDetail2Activity.class, CheckErrorActivity.class,
				TestActivity.class, TestImg.class, SecondActivity.class, BaseTest.class };
		for (Class<?> c : all) {
			tryOpen(host, c);
			try { host.follow(); } catch (Throwable e) { System.out.println("!! follow " + e); }
		}
	}
}
