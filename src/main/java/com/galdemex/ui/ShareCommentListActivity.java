/*
 * Lists a shop's user comments through CommentListView. Its right top-bar button opens
 * ShareCommentActivity for the same ShopDetail when isLogin() returns true. A BroadcastReceiver
 * registered in onCreate and unregistered in onDestroy reloads the list whenever
 * SHARE_COMMENT_LIST_REFRESH_ACTION is sent, which ShareCommentActivity does after a comment
 * posts. The view receives its shop and is first filled in getExtra.
 */
package com.galdemex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.galdemex.R;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.view.CommentListView;
import com.galdemex.ui.widget.TopBarWidget;

/**
 * 分享评论列表页面组件.
 */
public class ShareCommentListActivity extends TopBarFrame {
	/**
	 * Action string shared with ShareCommentActivity; the filter below matches only this value.
	 */
	public static final String SHARE_COMMENT_LIST_REFRESH_ACTION = "SHARE_COMMENT_LIST_REFRESH_ACTION";
	
	private CommentListView commentListView;
	private ShopDetail extraShopDetail;
	private IntentFilter refreshFilter = new IntentFilter(SHARE_COMMENT_LIST_REFRESH_ACTION);
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The refresh reruns the same retrieve as the first load, using the shop already set
			// on the view.
			commentListView.doRetrieve();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_comment_list);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(refreshReceiver, refreshFilter);
	}

	@Override
	protected void init() {
		commentListView = (CommentListView)findViewById(R.id.user_comment_listview);
	}

	@Override
	protected void initTopBar(TopBarWidget topBar) {
		topBar.setLeftBtnHide()
		.setMiddleTextValue(R.string.TOP_BAR_USER_COMMENT)
		.setRightBtnName(R.string.TOP_BAR_COMMENT)
		.setRightBtnOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLogin()){
					Intent intent = new Intent(getSelfActivity(),ShareCommentActivity.class);
					// Same key that ShareCommentActivity reads in getExtra.
					intent.putExtra("EXTRA_SHOP_DETAIL", extraShopDetail);
					getSelfActivity().startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void getExtra() {
		extraShopDetail = (ShopDetail)getIntent().getSerializableExtra("EXTRA_SHOP_DETAIL");
		commentListView.setShopDetail(extraShopDetail);
		commentListView.doRetrieve();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// On returning from another page, the view is looked up again and given the shop without a
		// new retrieve; new comments arrive through the refresh broadcast instead.
		commentListView = (CommentListView)findViewById(R.id.user_comment_listview);
		commentListView.setShopDetail(extraShopDetail);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
}
