/*
 * Shows an error-report screen with a top bar that hides the left button and shows a submit button
 * on the right. Tapping the telephone row starts a phone call intent to a number kept in string
 * resources.
 */
package com.galdemex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galdemex.R;
import com.galdemex.task.AbsHttpTaskHandler;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.widget.TopBarWidget;
import com.galdemex.util.Intents;

import org.json.JSONObject;

public class CheckErrorActivity extends TopBarFrame {

	private LinearLayout reportTelLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_error);
	}

	@Override
	protected void init() {
		reportTelLayout = (LinearLayout) this
				.findViewById(R.id.report_tel_linearLayout);
		// The whole telephone row is the click target, not just the number text inside it.
		reportTelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read from resources each time the row is tapped, so a localized or
				// changed resource value is picked up without touching this code.
				String tel = CheckErrorActivity.this.getResources().getString(
						R.string.CHECK_ERROR_TEL_NUMBER);
				startActivity(Intents.getCallPhoneIntent(tel));
			}
		});
	}

	@Override
	protected void getExtra() {
	}

	@Override
	protected void initTopBar(TopBarWidget topBar) {
		// Each setter returns the widget, so the three settings are made in one chained call.
		topBar.setLeftBtnHide().setRightBtnName(R.string.TOP_BAR_SUBMIT)
				.setMiddleTextValue(R.string.TOP_BAR_CHECK_ERROR);
	}

	// ************************************************Inner Class*****************************************//
	private class CheckErrorHandler extends AbsHttpTaskHandler {
		@Override
		public String getJSON() {
			return null;
		}

		@Override
		public Object parseJSON(JSONObject jsonObject) {
			return null;
		}
	}

}
