/*
 * Sets up a title-less layout that keeps the screen on and writes the version name into one
 * TextView.
 */
package com.galdemex.ui;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdemex.R;
import com.galdemex.util.ManifestUtil;

/**
 * The About screen: the layout's text and the installed version name.
 */
public class More_aboutActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.more_about);
		TextView version = (TextView) findViewById(R.id.system_num);
		// The view with id system_num must exist in more_about, or findViewById returns null and
		// this line throws NullPointerException.
		version.setText(ManifestUtil.getVersionName());
	}

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
}
