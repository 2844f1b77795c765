/*
 * Fills a ListView with the cities on offer, reading the saved list when its version is current
 * and fetching from the server otherwise. getData compares the latest and local version numbers
 * kept in QApplication.savedValue. A newer version, a failed comparison or an empty saved list
 * runs GetCityListTask, whose result is shown, saved with the version and announced by broadcast.
 * Taps hand the CityInfo at that row to the caller's callback.
 */
package com.galdemex.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.adapter.ChooseCityAdapter;
import com.galdemex.logic.model.CityInfo;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskUrl;
import com.galdemex.util.Commons;
import com.galdemex.util.StringUtils;
import com.galdemex.util.log.ELog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseCityListView implements AdapterView.OnItemClickListener {
	private final ListView listView;
	private final TextView cityNumberShow;
	private Context mContext;
	private final ChooseCityAdapter adapter;
	private final OnItemClickCallback onItemClickCallback;
	private ProgressDialog progressDialog;
	/**
	 * Holds the list as shown, after getCityNameList, and onItemClick indexes into it, so it must
	 * stay in step with the adapter's rows.
	 */
	private List<CityInfo> cityList;
	
	public ChooseCityListView(ListView listView, TextView cityNumberShow, Context context, OnItemClickCallback onItemClickCallback){
		this.listView = listView;
		this.cityNumberShow = cityNumberShow;
		mContext = context;
		adapter = new ChooseCityAdapter(context);
		this.onItemClickCallback = onItemClickCallback;
		// The user cannot dismiss this dialog, and each fetch task is given it.
		progressDialog = Commons.getUnCancelableProgressDialog(context, R.string.PROGRESS_LOADING);
		cityList = new ArrayList<CityInfo>();
		
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setBackgroundResource(R.color.white);
		// A zero cache colour hint is transparent, so the white background shows while scrolling.
		this.listView.setCacheColorHint(0);
		this.listView.setDivider(null);
		this.listView.setSelector(R.drawable.listview_choose_city_item_bg);
	}
	
	public void getData(){
		//先从SharePrefer中获得版本号，如果无版本号，则将线上版本号设置到本地
		String lastestCityVersion = QApplication.savedValue.getLastestCityVersion();
		String localCityVersion = QApplication.savedValue.getLocalCityVersion();
		// A local version is adopted from the latest one only when none is stored yet, so a first
		// run reads the saved list and fetches only if it is empty.
		if(localCityVersion == null){
			if(StringUtils.isNotEmpty(lastestCityVersion)){
				ELog.d("记录城市版本号:" + lastestCityVersion);
				localCityVersion = lastestCityVersion;
				QApplication.savedValue.setLocalCityVersion(localCityVersion);
			}
		}
		//如果版本号相同，则判断是否已经存在本地保存的城市名，存在则读取出来，不存在立即发起请求并且把版本号保存下来
		//如果版本号不相同，则再次发起请求城市列表，并且更新版本号
		boolean needUpdate;
		// With latest "5" and local "3", 5 > 3 and the list is fetched; equal values use the saved
		// list. A null or non-numeric value makes valueOf throw, and the catch fetches instead.
		try {
			needUpdate = Integer.valueOf(lastestCityVersion) > Integer.valueOf(localCityVersion);
		} catch (Exception e) {
			ELog.e("版本比较异常");
			new GetCityListTask().run();
			return;
		}
		if(needUpdate){
			new GetCityListTask().run();
		}else{
			// This local list hides the field; showListAndCityNumber sets the field from it.
			List<CityInfo> cityList = QApplication.savedValue.getCityList();
			if(cityList.isEmpty()){
				new GetCityListTask().run();
			}else{
				showListAndCityNumber(cityList);
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CityInfo cityInfo = cityList.get(position);
		onItemClickCallback.handleCityInfo(cityInfo);
	}
	
	private void showListAndCityNumber(List<CityInfo> cityInfoList){
		// The saved-list path and the fetch path both pass through here, so the field, the saved
		// copy and the adapter all hold the same name list.
		cityList = CityInfo.getCityNameList(cityInfoList);
		QApplication.savedValue.setCityList(cityList);
		adapter.setCityList(cityList);
		cityNumberShow.setText("目前开通了" + cityList.size() + "个城市，其它城市正在开通中");
	}
	
	public interface OnItemClickCallback{
		void handleCityInfo(CityInfo cityInfo);
	}
	
	private class GetCityListTask extends RunHttpTask<List<CityInfo>> {
		
		public GetCityListTask(){
			super(TaskUrl.getCityListUrl(),  progressDialog);
		}

		@Override
		protected void handleResultOnUIThread(List<CityInfo> result) {
			showListAndCityNumber(result);
			// The saved list is now the latest version's, so later loads read it instead of the network.
			QApplication.savedValue.setLocalCityVersion(QApplication.savedValue.getLastestCityVersion());
			//发出广播，告知城市已经更新
			mContext.sendBroadcast(new Intent("com.galdemex.GET_CITY_LIST_ACTION"));
		}

		@Override
		protected  Object parseJsonRequest(JSONObject jsonObject) {
			// Parses the response's array into CityInfo objects, which reach
			// handleResultOnUIThread.
			return parseArray(jsonObject, CityInfo.class);
		}
	}

}
