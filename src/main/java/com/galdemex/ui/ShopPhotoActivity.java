/*
 * Shows a swipeable gallery of full-size photos whose URLs arrive in the launching intent, opened
 * at a requested position. init finds the gallery, loads the placeholder drawable and builds the
 * adapter. getExtra then reads the URL list, start index and photo type, and attaches the adapter.
 * initTopBar sets the title from the type. The adapter reads photoList and defaultHotMenuPic
 * straight from the activity, so both must be set before the gallery asks for any view.
 */
package com.galdemex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galdemex.R;
import com.galdemex.ui.base.NoInertiaGallery;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.widget.TopBarWidget;
import com.galdemex.util.ImageloaderUtil;
import com.galdemex.util.log.ELog;

import java.util.List;

@SuppressWarnings("deprecation")
public class ShopPhotoActivity extends TopBarFrame {

	private ShopPhotoGallery photoGallery;
	private List<String> photoList;
	private ImageAdapter adapter;
	private int index;
	private Drawable defaultHotMenuPic;
	private int photoType;

	/**
	 * Adds no behaviour to NoInertiaGallery. The two-argument constructor is the one the layout
	 * inflater calls for a view declared in XML, so the layout can name this type.
	 */
	public static class ShopPhotoGallery extends NoInertiaGallery {

		public ShopPhotoGallery(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hot_menu_photo);
	}

	@Override
	protected void init() {
		this.photoGallery = (ShopPhotoGallery) this
				.findViewById(R.id.shop_photo_gallery);
		defaultHotMenuPic = getResources().getDrawable(
				R.drawable.default_hot_menu_pic);
		adapter = new ImageAdapter(this.getSelfActivity());
	}

	@Override
	protected void initTopBar(TopBarWidget topBar) {
		topBar.setLeftBtnHide().setRightBtnHide();
		// Types other than 1 or 2 leave the middle text unset. photoType is 1 when the intent
		// carries no type extra, but the title only reflects that extra if getExtra has already
		// run.
		if (photoType == 1) {
			topBar.setMiddleTextValue(R.string.TOP_BAR_HOT_MENU);
		} else if (photoType == 2) {
			topBar.setMiddleTextValue(R.string.TOP_BAR_SHOP_PHOTO);
		}
	}

	@Override
	protected void getExtra() {
		photoList = getIntent().getStringArrayListExtra(
				"EXTRA_PHOTO_URL_LIST");
		index = getIntent().getIntExtra("EXTRA_PHOTO_INDEX", 0);
		// The adapter is attached before setSelection, because a gallery with no adapter has no
		// items to select. index is 0, the first photo, when the extra is absent.
		this.photoGallery.setAdapter(adapter);
		this.photoGallery.setSelection(index);
		photoType = getIntent().getIntExtra("EXTRA_PHOTO_TYPE", 1);
	}

	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return photoList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is ignored, so no view is
			// ever reused.
			ImageView imageView = new ImageView(mContext);
			ELog.d("浏览照片大图:" + photoList.get(position));
			// defaultHotMenuPic is passed in both drawable arguments.
			ImageloaderUtil.load(photoList.get(position), imageView, defaultHotMenuPic,
					defaultHotMenuPic);
			// CENTER draws the image unscaled in the middle of the view, so a photo larger than
			// the screen is cropped at the edges.
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			return imageView;
		}

		private Context mContext;
	}
}
