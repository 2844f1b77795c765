/*
 * Sets up a full-screen list that keeps the screen on: it initializes ImageLoader, then binds a
 * GridThumbnailAdapter over a URL list, with the app icon for each drawable argument.
 */
package com.galdemex.ui;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.galdemex.R;
import com.galdemex.droidfu.imageloader.ImageLoader;

import java.util.ArrayList;

public class TestImg extends AbstractActivity {

	private ProgressDialog progressDialog;
	/**
	 * Handed to the adapter while still empty.
	 */
	private ArrayList<String> mUrls;

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏并保持屏幕常亮
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.testimg);
		Drawable icon = getResources().getDrawable(R.drawable.icon);
		ListView list = (ListView) findViewById(R.id.list);

		ImageLoader.initialize(this, 2);
		mUrls = new ArrayList<String>();
		GridThumbnailAdapter adapter = new GridThumbnailAdapter(this, mUrls,
				R.drawable.icon, icon, icon);
		list.setAdapter(adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// A first back press calls exitApp instead of the default back handling; repeats fall
			// through.
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
