/*
 * Lets the user pick a city, either from a list or from the city that Baidu location reports, and
 * loads that city's data before accepting it. Choosing a city other than the saved one runs two
 * background loads in a chain: categories first, then circles. Only when both succeed are circles,
 * categories and the city stored in QApplication.savedValue, and a CHOOSE_CITY_ACTION broadcast is
 * sent before the screen closes. A broadcast receiver and Baidu location callbacks both refresh
 * the GPS label through showGPSCityName. One progressDialog field is shared across the chain, so
 * each task must dismiss it on the path where the chain ends.
 */
package com.galdemex.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.Category;
import com.galdemex.logic.model.Circle;
import com.galdemex.logic.model.CityInfo;
import com.galdemex.task.AbsHttpTaskHandler;
import com.galdemex.task.TaskList;
import com.galdemex.task.TaskResult;
import com.galdemex.task.TaskState;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.view.ChooseCityListView;
import com.galdemex.util.Commons;
import com.galdemex.util.FastJsonUtil;
import com.galdemex.util.HttpUtil;
import com.galdemex.util.StringUtils;
import com.galdemex.util.locate.BaiduLocation;
import com.galdemex.util.locate.GetBaiduLocationTask;
import com.galdemex.util.log.ELog;

import java.util.List;

public class ChooseCityActivity extends AbstractActivity {

	/**
	 * Action of the broadcast sent after a successful city change; it carries the chosen CityInfo
	 * under the extra "city_info".
	 */
	public static final String CHOOSE_CITY_ACTION = "CHOOSE_CITY_ACTION";
	/**
	 * This is one of the three actions the receiver listens for; any action except the
	 * location-fail one re-runs showGPSCityName.
	 */
	public static final String GET_CITY_LIST_ACTION = "com.galdemex.GET_CITY_LIST_ACTION";

	private TextView choosecity_gps_textview;
	private View choosecity_city_mycity_textview;
	private ChooseCityListView chooseCityListView;
	private ProgressDialog progressDialog;
	private LocationClient mLocationClient;
	private IntentFilter showCityNameFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.choosecity);
		mLocationClient = QApplication.getLocationClient(this);
		showCityNameFilter = new IntentFilter();
		showCityNameFilter.addAction(GET_CITY_LIST_ACTION);
		showCityNameFilter.addAction("GET_LOCATION_SUCCESS_ACTION");
		showCityNameFilter.addAction("GET_LOCATION_FAIL_ACTION");
		// The receiver is registered here and removed only in onDestroy, so it keeps receiving
		// while the screen is paused.
		registerReceiver(showCityNameReceiver, showCityNameFilter);
		init();
	}

	@Override
	protected void onResume() {
		// Location is started with fresh listeners on every resume; onPause stops it again using
		// the same client.
		super.onResume();
		((QApplication) this.getApplication()).startBaiduLocation(
				mLocationClient, new MyLocationChangedListener(),
				new MyReceiveListener());
	}

	@Override
	public void onPause() {
		super.onPause();
		((QApplication) this.getApplication()).stopBaiduLocation(mLocationClient);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(showCityNameReceiver);
	}

	// ****************************************UI*****************************************//

	private void init() {
		chooseCityListView = new ChooseCityListView(
				(ListView) findViewById(R.id.choosecity_city_listview),
				(TextView) findViewById(R.id.choosecity_bottom_textview),
				ChooseCityActivity.this, new ChooseCityListView.OnItemClickCallback() {
					@Override
					public void handleCityInfo(final CityInfo cityInfo) {
						chooseCity(cityInfo);
					}
				});
		// Fills the list; tapping an entry goes through chooseCity, the same path the "my city"
		// row uses.
		chooseCityListView.getData();

		choosecity_gps_textview = (TextView) findViewById(R.id.choosecity_gps_textview);

		showGPSCityName();
		choosecity_city_mycity_textview = findViewById(R.id.choosecity_city_mycity_textview);
		choosecity_city_mycity_textview
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The "my city" row uses whatever text the GPS label currently shows;
						// nothing happens unless CityInfo.isValid accepts that text against the
						// saved city list.
						String cityName = choosecity_gps_textview.getText()
								.toString();
						List<CityInfo> cityList = QApplication.savedValue
								.getCityList();
						if (CityInfo.isValid(cityName, cityList)) {
							chooseCity(CityInfo.getCityByName(cityName,
									cityList));
						}
					}
				});
	}

	/**
	 * Choosing the city that is already saved just closes the screen, comparing by name and not
	 * reloading; a different city, or no saved city yet, starts the load chain.
	 */
	private void chooseCity(final CityInfo cityInfo) {
		if (QApplication.savedValue.hasCityInfo()) {
			if (cityInfo.getName().equals(
					QApplication.savedValue.getCityInfo().getName())) {
				this.finish();
			} else {
				loadCategoryAndCircle(cityInfo);
			}
		} else {
			loadCategoryAndCircle(cityInfo);
		}
	}

	private void loadCategoryAndCircle(final CityInfo cityInfo) {
		// The dialog is created here and shown in GetCategoryTask.onPreExecute. It is dismissed by
		// GetCategoryTask on failure or by GetCircleTask when that task ends.
		progressDialog = Commons.getNoTitleProgressDialog(getSelfActivity(),
				R.string.PROGRESS_LOADING);

		new GetCategoryTask().execute(cityInfo);
	}

	private BroadcastReceiver showCityNameReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A failed location sets a manual-choice message; the city-list and location-success
			// broadcasts both re-read the city name instead.
			if ("GET_LOCATION_FAIL_ACTION".equals(intent.getAction())) {
				choosecity_gps_textview
						.setText("定位失败,请手动选择城市");
			} else {
				showGPSCityName();
			}
		}
	};

	// ****************************************Events*****************************************//

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		boolean handled;
		// Checking repeat count 0 ignores auto-repeat events from a held back key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Without a saved city there is no screen to return to, so back exits the app; with
			// one, only this screen closes.
			if (!QApplication.savedValue.hasCityInfo()) {
				this.exitApp();
			} else {
				getSelfActivity().finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/** 从baidu中获取城市名并显示上去 */
	private void showGPSCityName() {
		String cityName = QApplication.getBaiduLocation().getCityName();
		// An empty name starts a locating task and leaves the label unchanged, because both checks
		// below need a non-empty name. For example, "" fails isNotEmpty in both, so neither
		// setText runs.
		if (StringUtils.isEmpty(cityName)) {
			// 如果没有保存城市名,则做定位
			GetBaiduLocationTask task = new GetBaiduLocationTask(
					mLocationClient, "城市GPS定位");
			((QApplication) this.getApplicationContext()).startLocating(task);
		}
		if (isCityNameSupport(cityName)) {
			this.choosecity_gps_textview.setText(cityName);
		}
		if (isCityNotSupport(cityName)) {
			this.choosecity_gps_textview
					.setText(getString(R.string.NOT_VALID_CITY));
		}
	}

	/**
	 * Returns false while the city list is empty, so the label stays as it is until the list
	 * exists and a later broadcast re-runs showGPSCityName.
	 */
	private boolean isCityNameSupport(final String cityName) {
		List<CityInfo> cityList = QApplication.savedValue.getCityList();

		return StringUtils.isNotEmpty(cityName) && !cityList.isEmpty()
				&& CityInfo.isValid(cityName, cityList);
	}

	/**
	 * Like isCityNameSupport but with isValid negated; the two can't both be true for the same
	 * name and list.
	 */
	private boolean isCityNotSupport(final String cityName) {
		List<CityInfo> cityList = QApplication.savedValue.getCityList();

		return StringUtils.isNotEmpty(cityName) && !cityList.isEmpty()
				&& !CityInfo.isValid(cityName, cityList);
	}

	private class MyLocationChangedListener implements LocationChangedListener {
		@Override
		public void onLocationChanged() {

		}
	}

	private class MyReceiveListener implements ReceiveListener {
		@Override
		public void onReceive(String strData) {
			// The literal comes first in equals, so a null strData reaches the null check without
			// throwing; both cases show the failure text.
			if ("InternetException".equals(strData)
					|| strData == null) {
				choosecity_gps_textview
						.setText("定位失败,请手动选择城市");
			} else {
				QApplication.setBaiduLocation(FastJsonUtil.fromJson(strData,
						BaiduLocation.class));
				ELog.d("坐标信息:" + QApplication.getBaiduLocation().toString());
				// The parsed location is stored globally before this check, but the label is
				// refreshed only when it holds a location.
				if (QApplication.getBaiduLocation().hasLocation()) {
					showGPSCityName();
				}
			}
		}
	}

	public final class GetCategoryTask extends
			AsyncTask<CityInfo, Integer, TaskResult> {

		private CityInfo cityInfo;
		private TaskList<Category> categoryList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected TaskResult doInBackground(final CityInfo... params) {
			TaskResult result = TaskResult.OK;
			// execute is always called with a single city, so only params[0] is read.
			cityInfo = params[0];
			String url = TaskUrl.getCategoryListUrl(cityInfo.getId());
			try {
				String httpResponse = HttpUtil.httpGet(url);
				// The same response body is parsed twice: first as TaskState to read the success
				// flag, then into the typed category list.
				TaskState httpResult = FastJsonUtil.fromJson(httpResponse,
						TaskState.class);
				if (httpResult.isSuccess()) {
					categoryList = FastJsonUtil.fromJson(httpResponse,
							new TypeReference<TaskList<Category>>() {
							});
					// Categories are stored by the circle step, together with the circles and the
					// city, so a failed circle step leaves the saved city's own categories.
				} else {
					result = TaskResult.API_ERROR;
				}
			} catch (AbsHttpTaskHandler.HttpHandlerException e) {
				// A transport failure becomes HTTPERROR, which onPostExecute handles the same way
				// as API_ERROR.
				result = TaskResult.HTTPERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(final TaskResult result) {
			super.onPostExecute(result);
			if (result.equals(TaskResult.OK)) {
				// On success the dialog stays open and the circle task continues the chain with
				// this city's categories. On failure the chain ends here, so the dialog is
				// dismissed.
				new GetCircleTask(categoryList.getData()).execute(cityInfo);
			} else {
				progressDialog.dismiss();
				Toast.makeText(ChooseCityActivity.this.getSelfActivity(),
						R.string.ServerResponseException, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public final class GetCircleTask extends
			AsyncTask<CityInfo, Integer, TaskResult> {
		private CityInfo cityInfo;
		private TaskList<Circle> taskList;
		private final List<Category> categoryList;

		/**
		 * The categories are held here until the circle load succeeds, so that both lists are
		 * stored together.
		 */
		public GetCircleTask(List<Category> categoryList) {
			this.categoryList = categoryList;
		}

		@Override
		protected TaskResult doInBackground(final CityInfo... params) {
			TaskResult result = TaskResult.OK;
			cityInfo = params[0];
			String url = TaskUrl.getCircleListUrl(cityInfo.getId());
			try {
				String httpResponse = HttpUtil.httpGet(url);
				TaskState httpResult = FastJsonUtil.fromJson(httpResponse,
						TaskState.class);
				if (httpResult.isSuccess()) {
					taskList = FastJsonUtil.fromJson(httpResponse,
							new TypeReference<TaskList<Circle>>() {
							});
					List<Circle> circleList = taskList.getData();
					QApplication.savedValue.setCircleList(circleList);
					QApplication.savedValue.setCategoryList(categoryList);
					// The city is saved only after its categories and circles are stored, so
					// hasCityInfo() is true only after both loads succeed.
					QApplication.savedValue.setCityInfo(cityInfo);
				} else {
					result = TaskResult.API_ERROR;
				}
			} catch (AbsHttpTaskHandler.HttpHandlerException e) {
				result = TaskResult.HTTPERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(final TaskResult result) {
			super.onPostExecute(result);
			// This task always ends the chain, so the dialog is dismissed whether the load
			// succeeded or not.
			progressDialog.dismiss();
			if (result.equals(TaskResult.OK)) {
				Intent intent = new Intent(CHOOSE_CITY_ACTION);
				intent.putExtra("city_info", cityInfo);
				ChooseCityActivity.this.sendBroadcast(intent);
				// The screen closes only after the broadcast is sent, so listeners receive the new
				// city even though this activity is finishing.
				ChooseCityActivity.this.finish();
			} else {
				Toast.makeText(ChooseCityActivity.this.getSelfActivity(),
						R.string.ServerResponseException, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}

}
