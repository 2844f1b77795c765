/*
 * Channel tree spinner whose root row has id "0" and whose level-one list shows nodes at tree
 * level "1"; it also lets callers attach a touch listener to the wrapped Spinner.
 */
package com.galdemex.ui.spinner;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.galdemex.logic.model.GaldemexTree;
import com.galdemex.ui.view.SpinnerListener;

import java.util.List;

/**
 * 封装频道分类的Spinner下拉条
 */
public class ChannelSpinner extends BaseTreeSpinner {
	private static final String ALL_CHANNEL = "0";
	private static final String ALL_CHANNEL_NAME = "全部频道";

	public ChannelSpinner(Spinner spinner, SpinnerListener listener, List<? extends GaldemexTree> tlist, Context context) {
		super(spinner, listener, tlist, context);
	}

	@Override
	protected SpinnerInfo getRootTree() {
		// This row carries no tree level, so getSpinnerLevel returns null while it is chosen.
		return new SpinnerInfo(ALL_CHANNEL, ALL_CHANNEL_NAME, SpinnerInfo.SpinnerType.ROOT);
	}

	public void setOnTouchListener(View.OnTouchListener l) {
		getSpinner().setOnTouchListener(l);
	}

	@Override
	protected String getStartLevel() {
		return "1";
	}
}
