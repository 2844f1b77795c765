/*
 * Base activity for the app's screens. It keeps settings in one private SharedPreferences file and
 * runs a main-thread Handler that passes each message to an overridable hook. It also builds the
 * dialogs for tips, exit and login prompts. Subclasses must supply getSelfActivity(), which every
 * dialog builder, navigation intent and MobclickAgent lifecycle call uses as its Activity. postMsg
 * queues an object on the handler, and handleProcess receives it later on the handler's thread.
 * Login state is read from the shared Variable.userInfo field, and exit works through
 * HomeActivity, an exit extra and an EXIT_APP_ACTION broadcast.
 */
package com.galdemex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import com.mobclick.android.MobclickAgent;
import com.galdemex.common.fusion.Variable;

/**
 * 与逻辑无关的Activity
 */
public abstract class AbstractActivity extends Activity {
	
	/**
	 * SharedPreferences 名称
	 */
	public static final String SETTING_INFO = "settinginfo";
	
	/**
	 * Reassigned on every settings call, so it holds the handle from the latest save or read; it
	 * is null until one of them runs.
	 */
	public SharedPreferences sp;
	
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity;
	 * every message it receives goes to handleProcess.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AbstractActivity.this.handleProcess(msg);
		}
	};
	
	/**
	 * 保存设置参数,支持int,String,float,boolean
	 * @param key
	 * @param value
	 */
	public void saveSettingInfo(String key, Object value){
		// A value of any other type, including null, matches no branch, so nothing is put and
		// commit writes no change; for example saveSettingInfo("n", 3L) stores nothing because a
		// Long is none of the four types.
		sp = this.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if(value instanceof Integer){
			editor.putInt(key, (Integer) value);
		}else if(value instanceof String){
			editor.putString(key, (String) value);
		}else if(value instanceof Float){
			editor.putFloat(key, (Float) value);
		}else if(value instanceof Boolean){
			editor.putBoolean(key, (Boolean) value);
		}
		// commit() writes synchronously before returning, so a read straight after this call sees
		// the new value.
		editor.commit();
	}

	/**
	 * 获取设置参数
	 * @param key
	 * @param def 用于判断取值类型
	 * @return
	 */
	public Object getSettingInfo(String key, Object def){
		// def only selects which typed getter is used and is never returned itself; a missing key
		// yields 0, null, 0f or false, and a def of any other type, or null, returns null.
		Object result = null;
		sp = this.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
		if(def instanceof Integer){
			result = sp.getInt(key, 0);
		}else if(def instanceof String){
			result = sp.getString(key, null);
		}else if(def instanceof Float){
			result = sp.getFloat(key, 0);
		}else if(def instanceof Boolean){
			result = sp.getBoolean(key, false);
		}
		return result;
	}

	/**
	 * 获取全部设置参数
	 * @param key
	 * @return
	 */
	public Object getSettingInfo(String key){
		// The key argument is ignored; the result is the Map of every stored entry, typed as
		// Object.
		sp = this.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
		return sp.getAll();
	}

	/**
	 * 发送目标消息
	 * @param obj
	 */
	public void postMsg(Object obj) {
		if (handler != null) {
			// Only obj is set and what stays 0, so handleProcess overrides must tell messages
			// apart by obj.
			Message message = new Message();
			message.obj = obj;
			handler.sendMessage(message);
		}
	}

	/**
	 * 处理消息
	 * @param msg
	 */
	protected void handleProcess(Message msg) {
	}
	
	/**
	 * The current activity finishes right after starting the target, so pressing back does not
	 * return to it.
	 */
	protected void jump(Class acClass, Bundle bundle){
		Intent intent = new Intent();
		Activity activity = getSelfActivity();
		intent.setClass(activity, acClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * The dialog has one OK button that only dismisses it, and it is built on getSelfActivity().
	 */
	protected void tip(String failMessage){
		AlertDialog.Builder builder = getBuilder();
		if (builder != null) {
			builder.setMessage(failMessage);
			builder.setTitle("提示");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
	
	/**
	 * 获取Builder
	 * @return
	 */
	protected AlertDialog.Builder getBuilder(){
		return new AlertDialog.Builder(getSelfActivity());
	}
	
	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at density
	 * 1.5 gives 4.5 + 0.5 = 5.0, so 5.
	 */
	protected int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Same rounding in reverse: 25px at density 1.5 is 16.67, plus 0.5 is 17.17, truncated to 17.
	 */
	protected int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Adds no items; returning true lets the menu be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false reports the selection as not handled here.
		return false;
	}

	/**
	 * 退出应用
	 */
	protected void exitApp() {
		AlertDialog.Builder builder = getBuilder();
		if (builder != null) {
			builder.setMessage("确定要退出享乐?");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// CLEAR_TOP drops every activity above HomeActivity and recreates it;
							// the broadcast closes the old one, the extra the new one.
							Intent recentintent = new Intent(
									getSelfActivity(), HomeActivity.class);
							recentintent
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							recentintent.putExtra(Variable.EXTRA_EXIT_APP, true);
							startActivity(recentintent);
							AbstractActivity.this.sendBroadcast(new Intent(
									"EXIT_APP_ACTION"));
							// The calling activity is also finished directly, besides the
							// broadcast and the CLEAR_TOP restart.
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
	/**
	 * Defaults to showing the login prompt when no user is signed in.
	 */
	protected boolean isLogin(){
		return isLogin(true);
	}
	/**
	 * 判断是否登录
	 * @return
	 */
	protected boolean isLogin(boolean isTip){
		// A user counts as logged in exactly when Variable.userInfo is non-null; with isTip false
		// the check shows no dialog.
		boolean result = true;
		if(Variable.userInfo == null){
			if(isTip){
				gotoLogin();
			}
			result = false;
		}
		return result;
	}

	/**
	 * 提示是否登录,确定则打开登录页面
	 */
	private void gotoLogin() {
		AlertDialog.Builder builder = getBuilder();
		if (builder != null) {
			builder.setMessage("是否登录");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Unlike jump, this leaves the current activity open beneath
							// LoginActivity.
							Intent recentintent = new Intent(
									getSelfActivity(), LoginActivity.class);
							startActivity(recentintent);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Each lifecycle hook runs the framework call first and then reports the concrete activity
		// to MobclickAgent.
		MobclickAgent.onResume(getSelfActivity());
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getSelfActivity());
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MobclickAgent.onError is called once per creation with the activity supplied by the
		// subclass.
		MobclickAgent.onError(getSelfActivity());
	}
	
	/**
	 * 获取当前Activity
	 * @return
	 */
	protected abstract AbstractActivity getSelfActivity();
}
