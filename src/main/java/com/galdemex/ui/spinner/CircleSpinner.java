/*
 * Area tree spinner rooted at the city saved in QApplication.savedValue, listing nodes from tree
 * level "3"; until a row has been chosen, its id and level getters fall back to that city's
 * values.
 */
package com.galdemex.ui.spinner;

import android.content.Context;
import android.widget.Spinner;

import com.galdemex.QApplication;
import com.galdemex.logic.model.CityInfo;
import com.galdemex.logic.model.GaldemexTree;
import com.galdemex.ui.view.SpinnerListener;

import java.util.List;

public class CircleSpinner extends BaseTreeSpinner {
	public CircleSpinner(Spinner spinner, SpinnerListener listener, List<? extends GaldemexTree> tlist, Context context) {
		super(spinner, listener, tlist, context);
	}

	@Override
	protected SpinnerInfo getRootTree() {
		CityInfo cityInfo = QApplication.savedValue.getCityInfo();
		if (cityInfo == null) {
			// Constructing the spinner without a saved city fails here, since the base constructor
			// calls getRootTree.
			throw new IllegalStateException("CircleSpinner:getLevelOneChannel:cityInfo is null");
		}
		return new SpinnerInfo(cityInfo, SpinnerInfo.SpinnerType.ROOT);
	}

	@Override
	protected String getStartLevel() {
		return "3";
	}

	@Override
	public String getSpinnerId() {
		String spinnerId = super.getSpinnerId();
		// 默认显示当前城市.
		if (spinnerId == null) {
			CityInfo cityInfo = QApplication.savedValue.getCityInfo();
			spinnerId = cityInfo.getId();
		}
		return spinnerId;
	}

	@Override
	public String getSpinnerLevel() {
		String spinnerLevel = super.getSpinnerLevel();
		// 默认显示当前城市.
		if (spinnerLevel == null) {
			CityInfo cityInfo = QApplication.savedValue.getCityInfo();
			spinnerLevel = cityInfo.getLevel();
		}
		return spinnerLevel;
	}

}
