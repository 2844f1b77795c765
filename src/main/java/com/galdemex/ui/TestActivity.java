/*
 * Shows the new_my_page layout and declares a RunHttpTask subclass for the system version info URL
 * that maps the JSON reply to AppVersion, with empty success and error handlers.
 */
package com.galdemex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.galdemex.R;
import com.galdemex.logic.model.AppVersion;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskUrl;

import org.json.JSONObject;

public class TestActivity extends Activity{
	
	Button button1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_my_page);
	}
	
	private class GetSystemNumTask extends RunHttpTask<AppVersion> {

		public GetSystemNumTask() {
			super(TaskUrl.getSystemVersionInfo());
		}

		@Override
		protected Object parseJsonRequest(JSONObject jsonObject) {
			AppVersion version = parseT(jsonObject, AppVersion.class);
			return version;
		}

		@Override
		protected void handleResultOnUIThread(AppVersion taskResult) {
		}

		@Override
		protected void handleHttpError() {
		}

	}

}
