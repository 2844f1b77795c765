/*
 * Base activity for test screens built in code: it creates vertical LinearLayouts and appends
 * buttons, text fields and image views to them, returning each view so callers can configure it.
 * Messages posted to its Handler show their obj as a short toast on the thread that created the
 * activity, which lets background work report text.
 */
package com.galdemex.dean.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class BaseTest extends Activity{
	public static final String tag = "BaseTest";
	
	/**
	 * msg.obj must be a String or null; any other type makes the cast throw ClassCastException.
	 */
	Handler mBaseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showToast((String)msg.obj);
		};
	};
	
	
	public Handler getmBaseHandler() {
		return mBaseHandler;
	}
	/**
	 * 初始化LinearLayout背景是白色的
	 * @return
	 */
	public LinearLayout initLayout(){
		// Views are built with the application context, not the activity itself.
		LinearLayout main = new LinearLayout(getApplicationContext());
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundColor(Color.WHITE);
		return main;
	}
	
	/**
	 * 初始化LinearLayout
	 * @return
	 */
	public LinearLayout initLayout(int backgroundColor){
		LinearLayout main = new LinearLayout(getApplicationContext());
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundColor(backgroundColor);
		return main;
	}
	
	
	/**
	 * 添加一个按钮无text
	 * @param area
	 * @return
	 */
	public Button addButton(LinearLayout area){
		Button button = new Button(getApplicationContext());
		// Appended after any existing children, using LinearLayout's default layout parameters.
		area.addView(button);
		return button;
	}
	
	/**
	 * 添加一个有label的button
	 * @param area
	 * @param label
	 * @return
	 */
	public Button addButton(LinearLayout area,String label){
		Button button = new Button(getApplicationContext());
		button.setText(label);
		area.addView(button);
		return button;
	}
	
	/**
	 * 添加一个editText
	 * @param area
	 * @return
	 */
	public EditText addEditText(LinearLayout area){
		EditText editText = new EditText(getApplicationContext());
		area.addView(editText);
		return editText;
	}
	
	/**
	 * 添加一个ImageView
	 * @param area
	 * @return
	 */
	public ImageView addImageView(LinearLayout area){
		ImageView imageView = new ImageView(getApplicationContext());
		// Limits of 10 high and 5 wide take effect only when adjustViewBounds is enabled on the
		// view.
		imageView.setMaxHeight(10);
		imageView.setMaxWidth(5);
		area.addView(imageView);
		return imageView;
	}
	/**
	 * Package-private and tied to this activity's context, so callers must be on a thread with a
	 * looper.
	 */
	void showToast(CharSequence msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
