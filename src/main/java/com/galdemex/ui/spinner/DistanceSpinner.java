/*
 * Wraps a Spinner with five fixed radius choices, from 5000 down to 500 metres, and keeps the
 * chosen radius in distance for getDistance. Like the tree spinners, it skips the listener on the
 * first selection callback and calls onReady on later ones.
 */
package com.galdemex.ui.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.galdemex.R;
import com.galdemex.ui.view.SpinnerListener;

/**
 * 封装附近距离的Spinner下拉条（distanceSpinner）.
 */
public class DistanceSpinner implements AdapterView.OnItemSelectedListener {
	private final Spinner spinner;
	private final SpinnerListener spinnerListener;
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final ArrayAdapter<String> distanceAdapter;

	/**
	 * Radius in metres; 5000 matches row 0 and holds until a callback sets it.
	 */
	private int distance = 5000;
	private boolean isDistanceSpinnerReady = false;

	public DistanceSpinner(Spinner spinner, SpinnerListener listener, Context context) {
		this.spinner = spinner;
		this.spinnerListener = listener;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.base_spinner, null);
		distanceAdapter = new ArrayAdapter<String>(mContext, R.layout.base_spinner_text);
		distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Row order must match the position checks in onItemSelected.
		distanceAdapter.add("附近5000米");
		distanceAdapter.add("附近3000米");
		distanceAdapter.add("附近2000米");
		distanceAdapter.add("附近1000米");
		distanceAdapter.add("附近500米");
		this.spinner.setAdapter(distanceAdapter);
		this.spinner.setOnItemSelectedListener(this);
	}

	/**
	 * 获取距离选择条目.
	 * 
	 * @return
	 */
	public int getDistance() {
		return distance;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Example: position 3 sets 1000; a position outside 0 to 4 leaves the previous value.
		if (position == 0)
			distance = 5000;
		else if (position == 1)
			distance = 3000;
		else if (position == 2)
			distance = 2000;
		else if (position == 3)
			distance = 1000;
		else if (position == 4)
			distance = 500;

		// 调用监听器，以便返回选择的条目.
		if (isDistanceSpinnerReady && spinnerListener != null) {
			spinnerListener.onReady();
		}
		// Set after the check, so only the first callback is withheld from the listener.
		isDistanceSpinnerReady = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void setOnTouchListener(View.OnTouchListener l) {
		spinner.setOnTouchListener(l);
	}
}
