/*
 * Opens a photo activity when a grid cell is tapped, passing the source paths of all photos, the
 * tapped index and a type code. A subclass picks the code with setOnItemClickType, normally one of
 * the type constants; if it never does, the int field keeps its default of 0 and 0 is sent.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.galdemex.logic.model.PhotoInfo;
import com.galdemex.ui.ShopPhotoActivity2;
import com.galdemex.ui.base.AbsPhotoGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseShopPhotoGridView extends AbsPhotoGridView implements AdapterView.OnItemClickListener{
	private Context mContext;
	
	/**
	 * Keys under which onItemClick puts the URL list, the tapped index and the type code into the
	 * intent.
	 */
	public static final String EXTRA_PHOTO_URL_LIST = "EXTRA_PHOTO_URL_LIST";
	public static final String EXTRA_PHOTO_INDEX = "EXTRA_PHOTO_INDEX";
	public static final String EXTRA_PHOTO_TYPE = "EXTRA_PHOTO_TYPE";
	public static final int HOT_MENU_TYPE = 1;
	public static final int SHOP_PHOTO_TYPE = 2;
	public static final int SHOP_FEED_TYPE = 3;
	public static final int SHOP_COMMENT_TYPE = 4;
	public static final int SHOP_RECOMMAND_SERVICE = 5;
	
	private int onItemClickType;
	
	public BaseShopPhotoGridView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	
	public BaseShopPhotoGridView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		this.setOnItemClickListener(this);
	}
	
	protected void setOnItemClickType(int type){
		onItemClickType = type;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(mContext, ShopPhotoActivity2.class);
		ArrayList<String> photoUrls = new ArrayList<String>();
		List<PhotoInfo> photoList = getPhotoList();
		for(int i=0; i < photoList.size(); i++){
			photoUrls.add(photoList.get(i).getPhotoPath_source());
		}
		intent.putStringArrayListExtra(EXTRA_PHOTO_URL_LIST, photoUrls);
		// The position also indexes photoUrls, since both follow getPhotoList's order; tapping the
		// third cell sends index 2.
		intent.putExtra(EXTRA_PHOTO_INDEX, position);
		intent.putExtra(EXTRA_PHOTO_TYPE, onItemClickType);
		mContext.startActivity(intent);
	}

}
