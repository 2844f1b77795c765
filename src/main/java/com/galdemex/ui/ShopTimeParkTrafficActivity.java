/*
 * Shows a shop's opening time, transport, parking, atmosphere and feature text, taken from a
 * ShopDetail passed in the intent. init binds each TextView together with the LinearLayout row
 * around it. getExtra reads the detail and fills each text and row pair through setTextValue.
 * setTextValue hides any row whose value is empty, so no blank label is left on screen.
 */
package com.galdemex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdemex.R;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.widget.TopBarWidget;
import com.galdemex.util.StringUtils;

public class ShopTimeParkTrafficActivity extends TopBarFrame {

	// 营业时间
	private TextView shopStartEndTimeText;
	// 交通信息
	private TextView shopTrafficText;
	// 停车情况
	private TextView shopHasParkText;
	// 氛围
	private TextView shopAtmosphere;

	// 特征
	private TextView shopFeature;

	/**
	 * Each of these rows wraps one of the labels above; setTextValue shows or hides the whole row,
	 * not just its text.
	 */
	private LinearLayout shopAtmosphereLayout;
	private LinearLayout shopFeatureLayout;
	private LinearLayout shopTimeLayout;
	private LinearLayout shopTrafficLayout;
	private LinearLayout shopParkLayout;

	// 商户信息
	private ShopDetail sd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_time_park_traffic);
	}

	@Override
	protected void init() {
		shopStartEndTimeText = (TextView) this
				.findViewById(R.id.shop_start_end_time);
		shopTrafficText = (TextView) this.findViewById(R.id.shop_traffic);
		shopHasParkText = (TextView) this.findViewById(R.id.shop_park);
		shopAtmosphere = (TextView) this.findViewById(R.id.shop_atmosphere);
		shopFeature = (TextView) this.findViewById(R.id.shop_feature);
		shopAtmosphereLayout = (LinearLayout) this
				.findViewById(R.id.shop_atmosphere_layout);
		shopFeatureLayout = (LinearLayout) this
				.findViewById(R.id.shop_feature_layout);
		shopTimeLayout = (LinearLayout) this.findViewById(R.id.shop_time_layout);
		shopTrafficLayout = (LinearLayout) this
				.findViewById(R.id.shop_traffic_layout);
		shopParkLayout = (LinearLayout) this.findViewById(R.id.shop_park_layout);
	}

	@Override
	protected void initTopBar(TopBarWidget topBar) {
		topBar.setLeftBtnHide().setRightBtnHide()
				.setMiddleTextValue(R.string.SHOP_INFO_TRAFFIC_TIME_PARKING);
	}

	@Override
	protected void getExtra() {
		// The detail extra is expected to be present, because isHasPark and the getters are called
		// on it directly.
		sd = (ShopDetail) getIntent().getSerializableExtra(
				"EXTRA_SHOP_DETAIL");

		// Parking is stored as a flag, so it is first turned into one of two strings and then
		// shown the same way as the other fields.
		String shopPark;
		if (sd.isHasPark())
			shopPark = getString(R.string.SHOP_HAS_PARKING);
		else
			shopPark = getString(R.string.SHOP_NO_PARKING);

		setTextValue(shopHasParkText, shopPark, shopParkLayout);
		setTextValue(shopTrafficText, sd.getBusLines(), shopTrafficLayout);
		setTextValue(shopStartEndTimeText, sd.getStartTime(), shopTimeLayout);
		setTextValue(shopAtmosphere, sd.getAtmosphere(), shopAtmosphereLayout);
		setTextValue(shopFeature, sd.getTese(), shopFeatureLayout);
	}

	/**
	 * An empty value sets the row to GONE, so the row takes no space, and the old text is left as
	 * it was. Any other value makes the row VISIBLE and sets the text.
	 */
	private void setTextValue(TextView textView, String value,
			LinearLayout linearLayout) {
		if (StringUtils.isEmpty(value)) {
			linearLayout.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches, so the result does not depend on the row's
			// starting state in the layout.
			linearLayout.setVisibility(View.VISIBLE);
			textView.setText(value);
		}
	}

}
