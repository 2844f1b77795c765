/*
 * Shows the user's home page: a title, four buttons that open the user's coupon, shop, notice and
 * shop-feed lists, an underlined text that opens a web link, and four count badges. On each resume
 * a worker thread runs getHuoDong, which fills content and link and posts message 1 to handler;
 * handler then sets the text on the UI thread, and onClick reads link later. When the user is
 * logged in, GetCountInfoTask fetches a CountInfo and shows each count above zero on its badge;
 * when not, all badges are hidden. The back key exits the app.
 */
package com.galdemex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.droidfu.http.BetterHttp;
import com.galdemex.logic.model.CountInfo;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskUrl;
import com.galdemex.util.Commons;

import java.io.IOException;
import java.net.ConnectException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMyPage extends AbstractActivity implements View.OnClickListener{
	
	private TextView new_page_title;
	private ImageButton my_privilege;
	private ImageButton my_store;
	private ImageButton my_messages;
	private ImageButton my_store_information;
	private TextView mypage_huodong;
	
	/**
	 * Written by getHuoDong on its worker thread and read by handler and onClick; link stays null
	 * until a fetch succeeds, so a tap on the text does nothing before then.
	 */
	private String content;
	private String link;
	
	/**
	 * Badges that show a number only while its count is above zero.
	 */
	private TextView couponCareCountText;
    private TextView shopFollowCountText;
    private TextView shopFeedCountText;
    private TextView systemNoticeCountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_my_page);
		// init must follow setContentView, because findViewById searches the layout inflated
		// there.
		init();
	}
	
	private void init() {
		new_page_title = (TextView) findViewById(R.id.new_page_title);
		my_privilege = (ImageButton) findViewById(R.id.my_privilege);
		my_privilege.setOnClickListener(this);
		my_messages = (ImageButton) findViewById(R.id.my_messages);
		my_messages.setOnClickListener(this);
		my_store = (ImageButton) findViewById(R.id.my_store);
		my_store.setOnClickListener(this);
		my_store_information = (ImageButton) findViewById(R.id.my_store_information);
		my_store_information.setOnClickListener(this);
		mypage_huodong = (TextView) findViewById(R.id.mypage_huodong);
		Commons.makeUnderLine(mypage_huodong);
		
		mypage_huodong.setOnClickListener(this);
		
		couponCareCountText = (TextView) findViewById(R.id.coupon_care_count);
        shopFollowCountText = (TextView) findViewById(R.id.shop_follow_count);
        shopFeedCountText = (TextView) findViewById(R.id.shop_feed_count);
        systemNoticeCountText = (TextView) findViewById(R.id.system_notice_count);
        Commons.makeTextBold(couponCareCountText);
        Commons.makeTextBold(shopFollowCountText);
        Commons.makeTextBold(shopFeedCountText);
        Commons.makeTextBold(systemNoticeCountText);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so if the user signs in elsewhere their name appears on return;
		// with no user info a fixed title is shown.
		if(Variable.userInfo == null) {
			new_page_title.setText("我的主页");
		} else {
			new_page_title.setText(Variable.userInfo.getName());
		}
		// The fetch runs off the UI thread, and a new thread starts on every resume; its result
		// reaches the views only through handler.
		new Thread() {

			@Override
			public void run() {
				getHuoDong();
			}
		}.start();
		
		// 获取计数信息
        if (isLogin(false)) {
        	// Logged in: fetch the counts from TaskUrl.getCountInfoUrl() and apply them in
        	// handleResultOnUIThread.
        	new GetCountInfoTask().run();
        } else {
            // Logged out: hide all four badges so counts shown earlier do not stay visible.
            couponCareCountText.setVisibility(View.GONE);
            shopFollowCountText.setVisibility(View.GONE);
            shopFeedCountText.setVisibility(View.GONE);
            systemNoticeCountText.setVisibility(View.GONE);
        }
	}
	
	/**
	 * parseJsonRequest maps the response JSON to a CountInfo, which handleResultOnUIThread applies
	 * to the four badges.
	 */
	private class GetCountInfoTask extends RunHttpTask<CountInfo> {

        public GetCountInfoTask() {
            super(TaskUrl.getCountInfoUrl());
        }

        @Override
        protected void handleResultOnUIThread(CountInfo countInfo) {
            int shopFollowCount = countInfo.getShop_follow_count();
            int couponCareCount = countInfo.getCoupon_care_count();
            int shopFeedCount = countInfo.getShop_feed_count();
            int systemNoticeCount = countInfo.getSystem_notice_count();

            // All four counts follow one rule: above zero shows the number, zero or below hides
            // the badge. For example, a shop_follow_count of 3 shows "3" and 0 hides it.
            if (shopFollowCount > 0) {
                shopFollowCountText.setVisibility(View.VISIBLE);
                shopFollowCountText.setText(String.valueOf(shopFollowCount));
            } else {
                shopFollowCountText.setVisibility(View.GONE);
            }

            if (couponCareCount > 0) {
                couponCareCountText.setVisibility(View.VISIBLE);
                couponCareCountText.setText(String.valueOf(couponCareCount));
            } else {
                couponCareCountText.setVisibility(View.GONE);
            }

            if (shopFeedCount > 0) {
                shopFeedCountText.setVisibility(View.VISIBLE);
                shopFeedCountText.setText(String.valueOf(shopFeedCount));
            } else {
                shopFeedCountText.setVisibility(View.GONE);
            }

            if (systemNoticeCount > 0) {
                systemNoticeCountText.setVisibility(View.VISIBLE);
                systemNoticeCountText.setText(String.valueOf(systemNoticeCount));
            } else {
                systemNoticeCountText.setVisibility(View.GONE);
            }
        }

        @Override
        protected Object parseJsonRequest(JSONObject jsonObject) {
            return parseObject(jsonObject, CountInfo.class);
        }
    }

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle b;
		// The three list buttons open PeripherySearchResultActivity with a "type" extra of
		// "mycoupon", "myshop" or "notice"; the feed button opens ShopFeedsListActivity.
		switch(v.getId()) {
			case R.id.my_privilege :
				// The target screen opens only when isLogin() returns true.
				if(isLogin()){
					intent = new Intent(this, PeripherySearchResultActivity.class);
					b = new Bundle();
					b.putString("type", "mycoupon");
					intent.putExtras(b);
					startActivity(intent);
				}
				
				break;
			case R.id.my_store :
				if(isLogin()){
					intent = new Intent(this, PeripherySearchResultActivity.class);
					b = new Bundle();
					b.putString("type", "myshop");
					intent.putExtras(b);
					startActivity(intent);
				}
				break;
			case R.id.my_store_information :
				if(isLogin()){
					intent = new Intent(getSelfActivity(), ShopFeedsListActivity.class);
				    intent.putExtra(ShopFeedsListActivity.EXTRA_FROM_WHICH, ShopFeedsListActivity.USER_INFO_DETAIL_INTENT);
				    startActivity(intent);
				}
				break;
			case R.id.my_messages :
				if(isLogin()){
					intent = new Intent(this, PeripherySearchResultActivity.class);
					b = new Bundle();
					b.putString("type", "notice");
					intent.putExtras(b);
					startActivity(intent);
				}
				break;
			case R.id.mypage_huodong:
				// A null or empty link ignores the tap; otherwise ACTION_VIEW on the parsed URI
				// lets the system pick an app to open it.
				if(link != null && !"".equals(link)) {
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(link);
					intent.setData(content_url);
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first press of a held back key exits; repeats and
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitApp();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
	
/**
 * Fetches the activity text and link for the saved city on the calling thread, then posts message
 * 1 so the text is set on the UI thread. Network or JSON failures are only logged and leave the
 * text unchanged.
 */
private void getHuoDong() {
		
		String result = null;
		
		try {
			// The saved city's id is sent as a query parameter; an id of 5 gives "?cityId=5".
			String canshu = "?cityId=" + QApplication.savedValue.getCityInfo().getId();
			result = BetterHttp.get(Variable.GET_HUODONG + canshu, false).send().getResponseBodyAsString();
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IO failure result is still null, so nothing is parsed or posted.
		if(result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException when a key is missing. If "link" is absent,
				// content is already replaced but no message is sent, so the text changes only
				// after a later successful fetch.
				content = jsonObject.getString("content");
				link = jsonObject.getString("link");				
				handler.sendEmptyMessage(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Made during construction on the UI thread, so handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Empty or null content leaves the previous text in place.
				if(content != null && !"".equals(content)) {
					mypage_huodong.setText(content);
				}
				break;
			}
		};
	};
}
