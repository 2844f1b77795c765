/*
 * Shows one discount coupon's picture and brand name and lets the user collect the coupon with a
 * button. setValues fills the views and stores the coupon id and whether the coupon is already
 * collected. A tap then either shows an already-collected message or sends a collect request
 * behind a progress dialog. On a true reply hasCollect is set, so later taps no longer send
 * requests.
 */
package com.galdemex.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdemex.R;
import com.galdemex.logic.model.DiscountCoupon;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.AbsHttpTaskHandler;
import com.galdemex.task.HttpProgressAsyncTask;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskUrl;
import com.galdemex.util.Commons;
import com.galdemex.util.ImageloaderUtil;

import org.json.JSONObject;

public class DiscountCouponLayout extends RelativeLayout {
	
	private View self;
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	private TextView shopNameText;
	private TextView categoryNameText;
	
	private ImageView dcPhotoImageView;
	
	private Button downloadDc;
	private Button collectDc;
	
	private Drawable defaultDCAvatar;
	
	private String couponId;
	private ProgressDialog progressDialog;
	private CollectDcTask task;
	
	/**
	 * True when the coupon is already collected, either from setValues or from a successful
	 * request; while it is true, taps only show a message.
	 */
	private boolean hasCollect = false;
	
	public DiscountCouponLayout(Context context) {
		super(context);
		init(context);
	}
	
	public DiscountCouponLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Inflates into this layout itself, so the findViewById calls below search the inflated
		// children.
		self = mInflater.inflate(R.layout.discount_coupon_layout, this);
		
		defaultDCAvatar = getResources().getDrawable(R.drawable.default_dc_pic);
		
		shopNameText = (TextView) findViewById(R.id.dc_shop_name_textview);
		categoryNameText = (TextView) findViewById(R.id.dc_shop_category_textview);
		dcPhotoImageView = (ImageView) findViewById(R.id.dc_photo_imageview);
		downloadDc = (Button) findViewById(R.id.download_dc_btn);
		collectDc = (Button) findViewById(R.id.collection_dc_btn);
		
		collectDc.setOnClickListener(new CollectDcOnclick());
	}

	private void setShopName(String shopName) {
		shopNameText.setText(shopName);
	}
	
	public void setValues(DiscountCoupon dc) {
		ImageloaderUtil.load(dc.getPhotoPath(),
				dcPhotoImageView, defaultDCAvatar, defaultDCAvatar);
		
		setShopName(dc.getBrandName());
		// couponId stays null until setValues runs, and the collect request is built from it.
		setCouponId(dc.getId());
		
		setHasCollect(dc.isHasStore());
	}
	
	private class CollectDcOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			collectCoupon();
		}
	}
	
	private void collectCoupon() {
		// Checked before any request, so a coupon known to be collected never reaches the server
		// again from this view.
		if (hasCollect) {
			Toast.makeText(mContext, mContext.getResources().getString(
					R.string.DISCOUNT_COUPON_COLLECT_ALREADY), Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = Commons.getNoTitleProgressDialog(mContext,
					R.string.PROGRESS_SUBMIT);
			// A new handler is created on each tap and captures the couponId current at that
			// moment.
			CollectDcHandler handler = new CollectDcHandler(couponId);
			task = new CollectDcTask(handler, progressDialog);
			task._execute();
		}
	}
	
	private class CollectDcTask extends HttpProgressAsyncTask {

		public CollectDcTask(HttpTaskHandler handler, ProgressDialog progressDialog) {
			super(handler, progressDialog);	
		}
		
		@Override
		protected void onHandlerTaskResult(Object taskResult,
				AbsHttpAsyncTask.TaskAction action) {
			// CollectDcHandler.parseJSON returns a Boolean, so this cast holds for its results.
			boolean taskSuccess = ((Boolean) taskResult).booleanValue();
			if (taskSuccess) {
				Toast.makeText(mContext, mContext.getResources().getString(
						R.string.DISCOUNT_COUPON_COLLECT_SUCCESS), Toast.LENGTH_SHORT).show();
				// Marking the coupon collected here sends the next tap down the already-collected
				// branch.
				hasCollect = true;
			} else {
				// On a false reply the flag stays false, so the user can try again.
				Toast.makeText(mContext, mContext.getResources().getString(
						R.string.DISCOUNT_COUPON_COLLECT_FAIL), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class CollectDcHandler extends AbsHttpTaskHandler {

		private String couponId;
		
		public CollectDcHandler(String couponId) {
			this.couponId = couponId;
		}
		
		@Override
		public String getJSON() {
			String url = TaskUrl.getCollectDiscountCouponUrl(couponId);
			// GET to the collect URL for this coupon; parseJSON then turns the reply into the
			// success flag.
			return httpGet(url);
		}

		@Override
		public Object parseJSON(JSONObject jsonObject) {
			return parseBoolean(jsonObject);
		}
	}
	
	private void setCouponId(String id) {
		couponId = id;
	}
	
	private void setHasCollect(boolean hasCollect) {
		this.hasCollect = hasCollect;
	}
}
