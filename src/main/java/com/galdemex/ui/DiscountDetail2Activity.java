/*
 * Shows a discount coupon detail screen. Its top bar hides the left button, labels the right
 * button as shop info and sets a coupon title in the middle. When init runs, the elastic scroll
 * view plays a scroll animation.
 */
package com.galdemex.ui;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galdemex.R;
import com.galdemex.ui.base.ElasticScrollView;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.widget.SyncWidget;
import com.galdemex.ui.widget.TopBarWidget;

public class DiscountDetail2Activity extends TopBarFrame{
	private SyncWidget syncWidget;
	private ElasticScrollView escrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_detail2);
	}

	@Override
	protected void initTopBar(TopBarWidget topBar) {
		topBar.setLeftBtnHide()
			.setRightBtnName(R.string.TOP_BAR_SHOP_INFO)
			.setMiddleTextValue(R.string.TOP_BAR_DISCOUNT_COUPON_INFO);
	}

	@Override
	protected void getExtra() {
	}

	@Override
	protected void init(){
		escrollView = (ElasticScrollView)this.findViewById(R.id.discount_detail_escrollview);
        // The animation is loaded from resources on each init call and starts on the scroll view
        // right away.
        Animation scrollAnimation = AnimationUtils.loadAnimation(this,
                R.anim.discount_coupon_detail_scroll);
        escrollView.startAnimation(scrollAnimation);
	}
	
	private void setSyncWidget(){
		boolean syncSina = (Boolean)this.getSettingInfo("sync_sina", false);
		boolean syncQQ = (Boolean)this.getSettingInfo("sync_qq", false);
		boolean syncKaixin = (Boolean) this.getSettingInfo("sync_kaixin", false);
		boolean syncRenren = (Boolean) this.getSettingInfo("sync_renren", false);
		syncWidget.setValues(syncSina, syncQQ, syncKaixin, syncRenren);
	}
}
