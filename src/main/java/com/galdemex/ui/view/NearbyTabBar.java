/*
 * A two-button radio bar that switches between shop and coupon results and reports the choice to a
 * registered CheckedChanged callback. Taps reach the callback through click listeners, and
 * selection changes made in any way also arrive through the group's checked-change listener. Both
 * paths record the current tab in nowChecked, which isShopChecked and isCouponsChecked read.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galdemex.R;

public class NearbyTabBar extends RadioGroup {

	private Context mContext;
	private LayoutInflater mInflater;
	private View nearbyTabBar;
	
	private RadioButton shopSelectButton;
	private RadioButton discountSelectButton;
	
	private CheckedChanged checkedChanged;
	
	public enum NowChecked { SHOPCHECKED, COUPONSCHECKED };
	
	/**
	 * Starts as coupons until a tap or a selection change records otherwise.
	 */
	private NowChecked nowChecked = NowChecked.COUPONSCHECKED;
	
	public interface CheckedChanged {
		public void checkedShopBar();
		public void checkedCouponsBar();
	}
	
	public NearbyTabBar(Context context) {
		super(context);
		
		init(context);
	}

	public NearbyTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		
		mInflater = LayoutInflater.from(context);
		nearbyTabBar = mInflater.inflate(R.layout.nearby_search_top_bar, this);
		
		shopSelectButton = (RadioButton) nearbyTabBar.findViewById(R.id.shop_select_button);
		discountSelectButton = (RadioButton) nearbyTabBar.findViewById(R.id.discount_coupon_select_button);
		
		shopSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no null check here, so setCheckedChanged must be called before the user
				// can tap.
				checkedChanged.checkedShopBar();

				nowChecked = NowChecked.SHOPCHECKED;
			}
		});
		
		discountSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedChanged.checkedCouponsBar();
				
				nowChecked = NowChecked.COUPONSCHECKED;
			}
		});
		
		// A tap that changes the selection reaches the callback here as well as in the click
		// listener above, so it can fire twice; a tap on the already-checked button goes only
		// through the click listener.
		setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Without a callback nothing is recorded, so nowChecked keeps its previous value.
				if (checkedChanged != null) {
					switch (checkedId) {
					case R.id.shop_select_button: {
						checkedChanged.checkedShopBar();
						nowChecked = NowChecked.SHOPCHECKED;
						break;
					}
					case R.id.discount_coupon_select_button: {
						checkedChanged.checkedCouponsBar();
						nowChecked = NowChecked.COUPONSCHECKED;
						break;
					}
					default: break;
					}
				}
			}
		});
	}
	
	public void setCheckedChanged(CheckedChanged checkedChanged) {
		this.checkedChanged = checkedChanged;
	}
	
	private NowChecked getNowChecked() {
		return nowChecked;
	}
	
	public boolean isShopChecked() {
		return getNowChecked() == NowChecked.SHOPCHECKED;
	}
	
	public boolean isCouponsChecked() {
		return getNowChecked() == NowChecked.COUPONSCHECKED;
	}
}
