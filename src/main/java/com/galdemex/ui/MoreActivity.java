/*
 * Shows the "more" screen: the logged-in user's name or a not-logged-in label, the chosen city, a
 * checkbox for shop avatars in shop lists, and rows that open other screens. The city label
 * follows a "CHOOSE_CITY_ACTION" broadcast, whose receiver is registered in onCreate and
 * unregistered in onDestroy. The account label is refreshed in onResume and, after a logout from
 * the confirmation dialog, through handler message 1. Settings live in QApplication.savedValue and
 * login state in Variable.userInfo.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.logic.model.CityInfo;
import com.galdemex.util.Intents;

public class MoreActivity extends AbstractActivity implements View.OnClickListener{
	private View about_view, opinion_view, city_view, sync_view, account_view,recent_view,help_view;
	private TextView city_textview,more_account_textview,more_city_textview;
	
	private CheckBox more_set_listimg_check;
	private LinearLayout customTelLayout;
	
	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.more);
		// The receiver and filter are field initializers, so they already exist here; the receiver
		// stays registered until onDestroy.
		registerReceiver(changeCityReceiver,changeCityFilter);
		init();
	}  
	/**
	 * Message 1 repeats the label logic of onResume, so the view updates right after logout
	 * without leaving the screen.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:  // 注销后刷新账户显示

				if(Variable.userInfo != null){
					more_account_textview.setText(Variable.userInfo.getName());
				}else{
					more_account_textview.setText("未登录");
				}
				break;
			default:
				break;
			}
		}
	};
	private IntentFilter changeCityFilter=new IntentFilter("CHOOSE_CITY_ACTION");
	/**
	 * Reads the CityInfo from the "city_info" extra and shows its name in the city label.
	 */
	private BroadcastReceiver changeCityReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CityInfo cityInfo=(CityInfo)intent.getSerializableExtra("city_info");
			city_textview.setText(cityInfo.getName());
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(changeCityReceiver);
	}
	@Override
	protected void onResume() {
		// The label is re-read each time the screen returns, so a login or logout done on another
		// screen shows here.
		super.onResume();
		if(Variable.userInfo != null){
			more_account_textview.setText(Variable.userInfo.getName());
		}else{
			more_account_textview.setText("未登录");
		}
	}
	private void init(){

		more_account_textview=(TextView)findViewById(R.id.more_account_textview);
		if(Variable.userInfo != null){
			more_account_textview.setText(Variable.userInfo.getName());
		}else{
			more_account_textview.setText("未登录");
		}
		more_city_textview=(TextView)findViewById(R.id.more_city_textview);
		// The city label is set only when a city was saved; otherwise the layout's own text stays.
		if(QApplication.savedValue.hasCityInfo()){
			more_city_textview.setText(QApplication.savedValue.getCityInfo().getName());
		}
		sync_view =findViewById(R.id.more_sync_linearLayout);
		sync_view.setOnClickListener(this);
		city_view =findViewById(R.id.more_city_linearLayout);
		city_view.setOnClickListener(this);
		opinion_view =findViewById(R.id.more_opinion_linearLayout);
		opinion_view.setOnClickListener(this);
		about_view =findViewById(R.id.more_about_linearLayout);
		about_view.setOnClickListener(this);
		// Same view id as more_city_textview, so the receiver writes to the label filled above.
		city_textview=(TextView)findViewById(R.id.more_city_textview);
		recent_view =findViewById(R.id.more_recent_linearLayout);
		recent_view.setOnClickListener(this);
		account_view =findViewById(R.id.more_account_linearLayout);
		account_view.setOnClickListener(this);
		help_view =findViewById(R.id.more_help_linearLayout);
		help_view.setOnClickListener(this);
		
		more_set_listimg_check = (CheckBox)findViewById(R.id.more_set_listimg_check);
		if(QApplication.savedValue.isShowShopAvatarInShopList()){
			more_set_listimg_check.setChecked(true);
		}else{
			more_set_listimg_check.setChecked(false);
		}
		
		customTelLayout = (LinearLayout)findViewById(R.id.custom_tel_layout);
		customTelLayout.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent telIntent = Intents.getCallCustomPhoneIntent();
						
						startActivity(telIntent);
					}});
		
		// The click fires after the checkbox toggles, so isChecked holds the new state, which is
		// then saved.
		more_set_listimg_check.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(more_set_listimg_check.isChecked()){
					QApplication.savedValue.setShowShopAvatarInShopList(true);
				}else{
					QApplication.savedValue.setShowShopAvatarInShopList(false);
				}
			}});
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.more_city_linearLayout:
			intent=new Intent(this, ChooseCityActivity.class);
			startActivity(intent);
			break;
		case R.id.more_account_linearLayout:
			// Logout is offered only when isLogin returns true; otherwise the tap does nothing.
			if(isLogin()){  // 如果登陆了，用户可进行注销操作
				getDialog();
			}
			break;
		case R.id.more_sync_linearLayout:
			if(isLogin()){
				Intent syncintent=new Intent(this, SyncActivity.class);
				Bundle syncB=new Bundle();
				// The sync screen is started with an empty Bundle of extras.
				syncintent.putExtras(syncB);
				startActivity(syncintent);
			}
			break;
		case R.id.more_recent_linearLayout:
			Intent recentintent=new Intent(this, RecentlyViewedActivity.class);
			startActivity(recentintent);
			break;
		case R.id.more_opinion_linearLayout:
			Intent opinionintent=new Intent(this, More_opinionActivity.class);
			startActivity(opinionintent);
			break;
		case R.id.more_about_linearLayout:
			Intent aboutintent=new Intent(this, More_aboutActivity.class);
			startActivity(aboutintent);
			break;
		case R.id.more_help_linearLayout:
			Intent helpintent=new Intent(this, HelpActivity.class);
			startActivity(helpintent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  // 按back键退出
		boolean result=false;
		// A first back press exits through exitApp and consumes the key; repeated back events and
		// other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitApp();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Shows only when getBuilder returns a builder. Confirming logout clears the stored user name
	 * and password, drops Variable.userInfo, sets Variable.lastVisitor to 1, and posts message 1
	 * to refresh the account label. Cancel only closes the dialog.
	 */
	private void getDialog(){
		AlertDialog.Builder builder=getBuilder();
		if(builder!=null){
			builder.setTitle("提示");
			builder.setMessage("注销后需要重新登录");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					saveSettingInfo("username", "");
					saveSettingInfo("userpassword", "");
					Variable.userInfo = null;
					Variable.lastVisitor = 1;
					handler.sendEmptyMessage(1);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
}
