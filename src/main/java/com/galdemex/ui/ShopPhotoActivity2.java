/*
 * Shows full-size photos from a URL list carried in the intent, paged through a ViewFlow that
 * starts at a requested index, with a progress bar on each page while its image loads. init finds
 * the ViewFlow, loads the placeholder and builds the adapter. getExtra reads the URL list, index
 * and type, then hands the adapter and the index to the ViewFlow together. initTopBar picks the
 * title from the type. The adapter reads photoList and defaultHotMenuPic from the enclosing
 * activity, so both must be set before the ViewFlow asks for pages.
 */
package com.galdemex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galdemex.R;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.widget.TopBarWidget;
import com.galdemex.ui.widget.ViewFlow;
import com.galdemex.util.ImageloaderUtil;

import java.util.List;

public class ShopPhotoActivity2 extends TopBarFrame {

	private List<String> photoList;
	private ImageAdapter adapter;
	private int index;
	private Drawable defaultHotMenuPic;
	private int photoType;
	private ViewFlow viewFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hot_menu_photo2);
	}

	@Override
	protected void init() {
		this.viewFlow = (ViewFlow) this.findViewById(R.id.shop_photo_view_flow);
		defaultHotMenuPic = getResources().getDrawable(
				R.drawable.default_hot_menu_pic);
		adapter = new ImageAdapter(this.getSelfActivity());
	}

	@Override
	protected void initTopBar(TopBarWidget topBar) {
		topBar.setLeftBtnHide().setRightBtnHide();
		// Types 1 to 5 each select one title, and any other value leaves the middle text unset. A
		// missing type extra gives 1.
		if (photoType == 1) {
			topBar.setMiddleTextValue(R.string.TOP_BAR_HOT_MENU);
		} else if (photoType == 2) {
			topBar.setMiddleTextValue(R.string.TOP_BAR_SHOP_PHOTO);
		} else if (photoType == 3) {
			topBar.setMiddleTextValue(R.string.TOP_BAR_SHOP_FEED);
		} else if (photoType == 4) {
			topBar.setMiddleTextValue(R.string.TOP_BAR_COMMENT_PIC);
		} else if (photoType == 5) {
			topBar.setMiddleTextValue(R.string.TOP_BAR_RECOMMEND_SERVICE);
		}
	}

	@Override
	protected void getExtra() {
		photoList = getIntent().getStringArrayListExtra(
				"EXTRA_PHOTO_URL_LIST");
		index = getIntent().getIntExtra("EXTRA_PHOTO_INDEX", 0);
		// The start index is handed over in the same call as the adapter instead of being selected
		// afterwards. It is 0 when the extra is absent.
		this.viewFlow.setAdapter(adapter, index);
		photoType = getIntent().getIntExtra("EXTRA_PHOTO_TYPE", 1);
	}

	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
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
			ViewHolder holder;
			// big_photo_item is inflated only when no recycled view is offered. Its ImageView is
			// cached in a ViewHolder tag, so a reused view skips the lookup.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.big_photo_item, null);
				holder = new ViewHolder();
				holder.bigPic = (ImageView) convertView
						.findViewById(R.id.photo_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The progress bar is not cached in the ViewHolder, so it is looked up again on every
			// call. It is set back to visible because a recycled view keeps whatever visibility it
			// had for its previous photo.
			ProgressBar progressBar = (ProgressBar) convertView
					.findViewById(R.id.big_pic_progressbar);
			progressBar.setVisibility(View.VISIBLE);
			// The progress bar goes to the loader together with the target view and the
			// placeholder drawable.
			ImageloaderUtil.loadByProgress(photoList.get(position),
					holder.bigPic, defaultHotMenuPic, progressBar);
			return convertView;
		}

		private Context mContext;
		private LayoutInflater mInflater;

		/**
		 * Holds the image view of one inflated item, so it is found once per inflation and not
		 * once per call.
		 */
		class ViewHolder {
			ImageView bigPic;
		}
	}
}
