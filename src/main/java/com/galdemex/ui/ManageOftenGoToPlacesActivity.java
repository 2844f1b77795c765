/*
 * Lists the user's saved frequent places, adds a new one at the current map location, and deletes
 * one after the user confirms. All database work and screen updates are sequenced through the
 * handler's message codes: 3 shows the list loaded at start-up, 1 adds, 4 deletes, 2 reloads the
 * list on a worker thread, and 5 shows the reloaded list. The placesid field carries the tapped
 * row's id from the click handlers to the delete step. The positionName field carries the typed
 * name from the add dialog to the insert.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.adapter.OftenGoToPlacesAdapter;
import com.galdemex.logic.model.OftenGoToPlaces;
import com.galdemex.service.adapter.DbAdapterFactory;
import com.galdemex.util.Commons;
import com.galdemex.util.log.ActionLog;

import java.util.ArrayList;

public class ManageOftenGoToPlacesActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private Button manage_often_goto_places_add_btn;
	private ListView often_goto_places_listview;
	/**
	 * Name typed in the add dialog; it is set just before message 1 is posted and read by
	 * addOftenGoToPlace.
	 */
	private String positionName;
	private ArrayList<OftenGoToPlaces> placesList = new ArrayList<OftenGoToPlaces>();
	private ProgressDialog progressDialog;
	private OftenGoToPlacesAdapter adapter;
	/**
	 * The "type" intent extra; when it is present, the add dialog opens once after the first list
	 * load and the field is then cleared.
	 */
	private String type;
	/**
	 * Id of the last tapped row; it stays 0 until a row is tapped, and deleteOftenGoToPlace treats
	 * 0 as nothing to delete.
	 */
	private int placesid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			type = bundle.getString("type");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Message 3 dismisses this loading dialog once the first list load ends; any key press on
		// the dialog also dismisses it.
		progressDialog = Commons.getNoTitleProgressDialog(getSelfActivity(),R.string.PROGRESS_LOADING);
		progressDialog.show();
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Returning false leaves the key event unconsumed, so the dialog's own key
				// handling still runs after the dismiss.
				return false;
			}
		});
		setContentView(R.layout.manage_often_goto_places);
		init();
	}
	/**
	 * Builds the place from positionName and the current location's name and coordinates, then
	 * inserts it. It returns 1 on success and -1 if the insert throws, and message 1 turns that
	 * into a reload or a failure tip. The stored address is the location name, not the text in the
	 * dialog's address field.
	 */
	private int addOftenGoToPlace(){
		int result = -1;
		OftenGoToPlaces place = new OftenGoToPlaces();
		place.setName(positionName);  // 地点名称
		place.setContent(QApplication.getBaiduLocation().getLocationName());  // 地点地址
		place.setLatitude(QApplication.getBaiduLocation().getLat());  // 纬度
		place.setLongitude(QApplication.getBaiduLocation().getLng());
		//数据库操作，添加常去地点
		try {
			DbAdapterFactory.getOftenGoToPlaceDbAdapter().addPlaces(place);
			result = 1;
		} catch (Exception e) {
			// 添加失败时返回 -1
		}
		return result;
	}
	private void init(){
		manage_often_goto_places_add_btn = (Button)findViewById(R.id.manage_often_goto_places_add_btn);
		manage_often_goto_places_add_btn.setOnClickListener(this);
		often_goto_places_listview = (ListView)findViewById(R.id.often_goto_places_listview);
		often_goto_places_listview.setOnItemClickListener(this);
		often_goto_places_listview.setOnItemLongClickListener(this);
		// The first load runs off the UI thread: it waits one second, reads all places, then posts
		// message 3 so the list is bound on the UI thread.
		new Thread(){
			public void run(){

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getPlaceList();
				handler.sendEmptyMessage(3);
			}
		}.start();
	}
	/**
	 * Points placesList at the list returned by the database adapter rather than filling the
	 * existing list.
	 */
	private void getPlaceList(){
		//拿到常去的地点列表
		placesList = (ArrayList<OftenGoToPlaces>)DbAdapterFactory.getOftenGoToPlaceDbAdapter().getAllPlaces();
	}
	/**
	 * Shows only when getBuilder returns a builder. The address field is prefilled with the
	 * current location name. On OK, a non-empty name goes into positionName and message 1 performs
	 * the insert, while an empty name only shows a tip.
	 */
	private void getAddDialog(){
		AlertDialog.Builder builder=getBuilder();
		if(builder!=null){
			View contentView=View.inflate(ManageOftenGoToPlacesActivity.this, R.layout.edit_often_goto_places, null);
			final EditText nameEdit=(EditText)contentView.findViewById(R.id.add_places_name_edit);
			final EditText addressEdit=(EditText)contentView.findViewById(R.id.add_places_address_edit);
			addressEdit.setText(QApplication.getBaiduLocation().getLocationName());
			builder.setTitle("编辑地点");
			builder.setView(contentView);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					positionName = nameEdit.getText().toString();
					if(positionName != null && !"".equals(positionName)){
						handler.sendEmptyMessage(1);
						ActionLog.ADDRESS_OPERATE_EVENT();
					}
					else{
						tip("请输入地点名称!");
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	/**
	 * Created as a field on the main thread, so every case runs there. Add and delete therefore
	 * call the database on the main thread, while reloads go through a worker thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			Log.v("handelr:", msg.what+"");
			switch (msg.what) {
			case 1:
				// Add shows a loading dialog and inserts; on success it chains to message 2, and
				// the dialog is dismissed only when case 5 rebinds the list.
				progressDialog = Commons.getNoTitleProgressDialog(getSelfActivity(), R.string.PROGRESS_LOADING);
				progressDialog.show();
				int addResult = addOftenGoToPlace();
				if(addResult > 0){
					handler.sendEmptyMessage(2);
				}else if(addResult == -1){
					progressDialog.dismiss();
					tip("添加常去地失败!");
				}
				break;
			case 2:
				// Clears the current list, then a worker reloads it and posts 5 to rebind on the
				// UI thread.
				placesList.clear();
				new Thread(){
					public void run(){
						getPlaceList();
						handler.sendEmptyMessage(5);
					}
				}.start();
				break;
			case 3:
				progressDialog.dismiss();
				// A fresh adapter is bound on each load rather than updating the old one.
				adapter = new OftenGoToPlacesAdapter(getSelfActivity());
				often_goto_places_listview.setAdapter(adapter);
				adapter.setPlacesList(placesList);
				// A null or empty result shows a hint that nothing has been saved yet.
				if(placesList == null || placesList.size() == 0){
					Toast.makeText(getSelfActivity(), "您还没有保存过常去地", Toast.LENGTH_SHORT).show();
				}
				if(type != null){
					getAddDialog();
					type = null;
				}
				break;
			case 4:
				// Delete follows the same steps as add: a positive result reloads via 2, and -1
				// (no row chosen) dismisses the dialog and shows a tip.
				progressDialog = Commons.getNoTitleProgressDialog(getSelfActivity(), R.string.PROGRESS_LOADING);
				progressDialog.show();
				int deleteResult = deleteOftenGoToPlace();
				if(deleteResult > 0){
					handler.sendEmptyMessage(2);
				}else if(deleteResult == -1){
					progressDialog.dismiss();
					tip("添加常去地失败!");
				}
				break;
			case 5:
				progressDialog.dismiss();
				adapter = new OftenGoToPlacesAdapter(getSelfActivity());
				often_goto_places_listview.setAdapter(adapter);
				adapter.setPlacesList(placesList);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.manage_often_goto_places_add_btn:
			// The add dialog opens only when a location fix is available; otherwise the tap does
			// nothing.
			if(QApplication.getBaiduLocation().hasLocation()){
				getAddDialog();
				ActionLog.ADDRESS_SAVE_EVENT();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int index, long id) {
		OftenGoToPlaces places = (OftenGoToPlaces)av.getItemAtPosition(index);
		placesid = places.getId();
		deleteDialog();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> av, View view, int index,	long id) {
		OftenGoToPlaces places = (OftenGoToPlaces)av.getItemAtPosition(index);
		placesid = places.getId();
		deleteDialog();
		// Returning true consumes the long press, so no normal click follows with a second delete
		// dialog.
		return true;
	}
	/**
	 * Confirming posts message 4, which deletes the place whose id is in placesid.
	 */
	private void deleteDialog(){
		AlertDialog.Builder builder=getBuilder();
		if(builder!=null){
			builder.setMessage("确定删除?");
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					handler.sendEmptyMessage(4);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	/**
	 * Returns 1 after requesting deletion of placesid, or -1 when no row has been tapped (id 0);
	 * an exception from the delete call is not caught here.
	 */
	private int deleteOftenGoToPlace(){
		int result = -1;
		if(placesid != 0){
			DbAdapterFactory.getOftenGoToPlaceDbAdapter().deletePlaces(placesid);
			result = 1;
		}
		return result;
	}
	@SuppressWarnings("static-access")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  // 按返回键结束窗口
		// A first back press finishes this screen and reports the key as handled; repeated back
		// events and other keys get default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			getSelfActivity().finish();
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
    }
	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
}
