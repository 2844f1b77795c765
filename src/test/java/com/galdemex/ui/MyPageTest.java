package com.galdemex.ui;

import android.content.Intent;

import com.galdemex.Accounts;
import com.galdemex.common.fusion.Variable;
import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
	@Test
	public void explore() throws Exception {
		AppHost.serve();
		Variable.userInfo = null;
		AppHost host = new AppHost();
		host.run("guide_visitor_btn,choosecity_city_listview#0");
		host.open(new Intent(RuntimeEnvironment.getApplication(), NewMyPage.class));
		host.follow();
		host.tap("my_privilege");
		host.follow();
		Accounts.logIn(host);
		host.open(new Intent(RuntimeEnvironment.getApplication(), NewMyPage.class));
		host.follow();
		host.tap("mypage_huodong");
		host.follow();
		for (String s : host.screens) System.out.println("SCREEN " + s);
	}
}
