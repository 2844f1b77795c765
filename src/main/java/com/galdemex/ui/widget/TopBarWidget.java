package com.galdemex.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdemex.R;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.ui.BDMapActivity;
import com.galdemex.ui.SubShopListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The top bar of every TopBarFrame screen: a left button, a middle title and a right button,
 * inflated into itself from top_bar_widget. The setters return the bar so calls can be chained.
 * The right button starts hidden and is shown by the setters that give it a name or an action.
 */
public class TopBarWidget extends LinearLayout {

	private View leftBtn;
	private TextView middleTextView;
	private Button rightBtn;

	public TopBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated with this view as root, so the bar's parts become its own
		// children and findViewById finds them.
		LayoutInflater.from(context).inflate(R.layout.top_bar_widget, this);
		leftBtn = findViewById(R.id.top_bar_left_btn);
		middleTextView = (TextView) findViewById(R.id.top_bar_middle_textview);
		rightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		// The right button stays hidden until a setter names it or gives it an action.
		// setRightBtnOnclick alone does not show it.
		rightBtn.setVisibility(View.GONE);
	}

	public TopBarWidget setLeftBtnHide() {
		leftBtn.setVisibility(View.GONE);
		return this;
	}

	public TopBarWidget setRightBtnHide() {
		rightBtn.setVisibility(View.GONE);
		return this;
	}

	public TopBarWidget setMiddleTextValue(int resId) {
		middleTextView.setText(resId);
		return this;
	}

	public TopBarWidget setMiddleTextValue(String text) {
		middleTextView.setText(text);
		return this;
	}

	public TopBarWidget setRightBtnName(int resId) {
		rightBtn.setText(resId);
		rightBtn.setVisibility(View.VISIBLE);
		return this;
	}

	public TopBarWidget setLeftBtnOnclick(View.OnClickListener listener) {
		leftBtn.setOnClickListener(listener);
		return this;
	}

	public TopBarWidget setRightBtnOnclick(View.OnClickListener listener) {
		rightBtn.setOnClickListener(listener);
		return this;
	}

	/**
	 * The right button opens the other shops that take the coupon.
	 */
	public TopBarWidget setRightBtnGoSubShopActivity(final String couponId) {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SubShopListActivity.class);
				// The coupon id is captured when the setter is called, not when the button is
				// clicked.
				intent.putExtra(SubShopListActivity.EXTRA_IF_FROM_DISCOUNT_COUPON, true);
				intent.putExtra(SubShopListActivity.EXTRA_DISCOUNT_COUPON_ID, couponId);
				getContext().startActivity(intent);
			}
		});
		return this;
	}

	/**
	 * The right button becomes a map button that shows the shop on the map.
	 */
	public TopBarWidget setRightBtnForLocation(final ShopDetail sd) {
		showMapBtn();
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be an Activity, or this cast throws on click.
				ShopDetail.startShopLocationActivity(sd, (Activity) getContext());
			}
		});
		return this;
	}

	/**
	 * The right button becomes a map button that shows all these shops on the map.
	 */
	public TopBarWidget setRightBtnForLocation(final List<ShopDetail> sdList) {
		showMapBtn();
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// The list is read at click time, so changes made to it after this setter show on
				// the map.
				for (ShopDetail sd : sdList) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("lat", sd.getLat());
					map.put("lng", sd.getLng());
					map.put("name", sd.getName());
					map.put("level", sd.getLevel());
					map.put("cost", sd.getCost());
					map.put("address", sd.getAddress());
					list.add(map);
				}
				Intent intent = new Intent(getContext(), BDMapActivity.class);
				// The list goes as a Serializable extra, so every value put in each map must be
				// serializable too.
				intent.putExtra("list", list);
				getContext().startActivity(intent);
			}
		});
		return this;
	}

	private void showMapBtn() {
		// The text is cleared because the map drawable stands in for a label. The background stays
		// changed for any later setter.
		rightBtn.setText(null);
		rightBtn.setBackgroundResource(R.drawable.periphery_map_btn);
		rightBtn.setVisibility(View.VISIBLE);
	}
}
