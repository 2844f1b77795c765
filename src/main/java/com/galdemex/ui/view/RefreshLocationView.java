/*
 * Shows the current location name above two buttons: save and refresh. Save opens
 * ManageOftenGoToPlacesActivity with a "type" extra of "save", but only when the application-wide
 * location has a non-empty name. Refresh shows the placeholder text again and asks QApplication to
 * run the GetBaiduLocationTask passed in through setGetBaiduLocationTask. That setter has to be
 * called before the first refresh click, because a null task throws. setLocationName is the public
 * way to change the text.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.ui.ManageOftenGoToPlacesActivity;
import com.galdemex.util.StringUtils;
import com.galdemex.util.locate.GetBaiduLocationTask;
import com.galdemex.util.log.ActionLog;

public class RefreshLocationView extends RelativeLayout implements View.OnClickListener {

	private TextView myLocationName;
	private Button saveLocationBtn;
	private Button refreshLocationBtn;
	
	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * Shown when the view is built and again at each refresh, until setLocationName replaces it.
	 */
	private static final String DEFAULT_LOCATION_NAME = "正在定位中...";
	public static final String REFRESH_SHOP_LIST_ACTION = "REFRESH_SHOP_LIST_ACTION";
	public static final String REFRESH_COUPON_LIST_ACTION = "REFRESH_COUPON_LIST_ACTION";
	/**
	 * Supplied by the owner of the view; refresh cannot work without it.
	 */
	private GetBaiduLocationTask getBaiduLocationTask;

	public RefreshLocationView(Context context) {
		super(context);
		init(context);
	}

	public RefreshLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Both constructors come here. The layout is inflated with this view as its root, so the
	 * findViewById calls below search this view's own children.
	 */
	private void init(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.refresh_location, this);

		myLocationName = (TextView) this
				.findViewById(R.id.periphery_mylocation_textview);
		saveLocationBtn = (Button) this
				.findViewById(R.id.periphery_save_mylocation_btn);
		saveLocationBtn.setOnClickListener(this);
		refreshLocationBtn = (Button) this
				.findViewById(R.id.periphery_refresh_mylocation_btn);
		refreshLocationBtn.setOnClickListener(this);
		
		this.setLocationName(DEFAULT_LOCATION_NAME);
	}
	
	/**
	 * Set address name to display
	 * @param locationName
	 */
	public void setLocationName(String locationName) {
		// A null name is shown as the location-error string resource rather than as blank text.
		if (locationName == null) {
			myLocationName.setText(R.string.LACATION_ERROR);
		} else {
			myLocationName.setText(locationName);
		}
	}
	
	public void setGetBaiduLocationTask(GetBaiduLocationTask getBaiduLocationTask) {
		this.getBaiduLocationTask = getBaiduLocationTask;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.periphery_save_mylocation_btn:
			// When the application-wide location has no name, the click does nothing. The event is
			// logged only after the activity is started.
			if(StringUtils.isNotEmpty(QApplication.getBaiduLocation().getLocationName())){
				Intent intent = new Intent(mContext,ManageOftenGoToPlacesActivity.class);
				intent.putExtra("type", "save");
				mContext.startActivity(intent);
				ActionLog.ADDRESS_SAVE_EVENT();
			}
			break;
		case R.id.periphery_refresh_mylocation_btn:
			// The old name is replaced with the placeholder first, so it is not shown while
			// locating runs.
			this.setLocationName(DEFAULT_LOCATION_NAME);
			if (getBaiduLocationTask != null) {
				// startLocating is a method of the application class, so the application context
				// is cast to QApplication.
				QApplication context = (QApplication)mContext.getApplicationContext();
				context.startLocating(getBaiduLocationTask);
			} else {
				// A missing setGetBaiduLocationTask call shows up here, on the first refresh
				// click.
				throw new IllegalStateException("RefreshLocationView getBaiduLocationTask must not be null!");
			}
			break;
		default:
		}
	}

}
