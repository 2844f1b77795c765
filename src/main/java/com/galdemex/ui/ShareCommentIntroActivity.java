/*
 * Shows a full-screen choice before commenting: take a photo, pick from the album, skip, or close.
 * The camera and album pickers are started with ShareCommentActivity's request codes. Whatever
 * comes back is passed straight up with that code as this page's result code, so the comment page
 * can tell which picker ran. Skip finishes with no data, which the comment page ignores. Close and
 * the back key log the exit and return to ShopInfoActivity2 for the same shop id.
 */
package com.galdemex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galdemex.R;
import com.galdemex.util.log.ActionLog;

public class ShareCommentIntroActivity extends AbstractActivity {
	private static final String IMAGE_TYPE = "image/*";
	private Button closeBtn;
	private Button cameraShootBtn;
	private Button phoneAlbumBtn;
	private Button skipBtn;
	private String cid;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, which is why this call
		// comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.my_more_info_photograph_options);
		init();
	}

	private void init() {
		closeBtn = (Button) findViewById(R.id.my_more_info_photograph_close_btn);
		cameraShootBtn = (Button) findViewById(R.id.my_more_info_photograph_nowphotograph_btn);
		phoneAlbumBtn = (Button) findViewById(R.id.my_more_info_photograph_album_btn);
		skipBtn = (Button) findViewById(R.id.my_more_info_photograph_cancel_btn);
		// Shop id from ShareCommentActivity, used only to reopen the shop page.
		cid = getIntent().getStringExtra("id");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack2ShopInfo();
			}

		});
		
		//拍照
		cameraShootBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ShareCommentIntroActivity.this.startActivityForResult(intent, ShareCommentActivity.DIALOG_CAMERA_SHOOT);
			}
		});
		
		//相册
		phoneAlbumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(IMAGE_TYPE);
				startActivityForResult(Intent.createChooser(intent,getApplicationContext().getText(R.string.ALBUM_PHOTO_MESSAGE)),
						ShareCommentActivity.DIALOG_PHONE_ALBUM);
			}
		});
		
		//跳过
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareCommentIntroActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code becomes the result code, so a camera pick returns to the comment page
		// as resultCode DIALOG_CAMERA_SHOOT under SHARE_COMMENT_INTRO, along with the picker's
		// data.
		setResult(requestCode,data);
		finish();
	}

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key navigates; the event still goes on to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			goBack2ShopInfo();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 跳转回商户详情页
	 */
	private void goBack2ShopInfo(){
		ActionLog.QUIT_SHARE_COMMENT();
		Intent intent = new Intent(getSelfActivity(), ShopInfoActivity2.class);
		intent.putExtra("id", cid);
		// With CLEAR_TOP, if ShopInfoActivity2 is already in the task, the activities above it are
		// closed as it comes forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
}
