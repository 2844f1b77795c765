/*
 * Dialog that shows one bitmap from the big_photo_item layout and closes on a tap on the image, a
 * tap outside or the back key.
 */
package com.galdemex.ui.base;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galdemex.R;

public class BigPictureDialog extends AlertDialog implements View.OnClickListener{
private ImageView imageView;
private Bitmap bitmap;
	public BigPictureDialog(Context context, int theme) {
		super(context, theme);
	}
	public BigPictureDialog(Context context) {
		super(context);
	}
	/**
	 * The only constructor that sets bitmap; with the others, onCreate passes null to
	 * setImageBitmap.
	 */
	public BigPictureDialog(Context context,Bitmap bitmap) {
		super(context);
		this.bitmap=bitmap;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.big_photo_item);
		this.imageView=(ImageView)findViewById(R.id.photo_imageview);
		this.imageView.setImageBitmap(this.bitmap);
		this.imageView.setOnClickListener(this);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}
	@Override
	public void onClick(View v) {
		this.dismiss();
	}
}
