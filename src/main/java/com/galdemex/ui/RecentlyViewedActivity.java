/*
 * Shows the shops stored in the viewed-shop database and lets the user clear them all. onCreate
 * prepares the window and calls init, which binds a BaseShopDatabaseListView to the list and fills
 * it at once. The delete-all button opens a confirmation dialog, and its positive button starts
 * RemoveAllViewedShop. That task shows a progress dialog, deletes the rows off the UI thread, then
 * closes the dialog and empties the list only on success.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.galdemex.R;
import com.galdemex.service.adapter.DbAdapterFactory;
import com.galdemex.task.TaskResult;
import com.galdemex.ui.view.BaseShopDatabaseListView;
import com.galdemex.util.Commons;
import com.galdemex.util.log.ELog;

public class RecentlyViewedActivity extends AbstractActivity {

	private BaseShopDatabaseListView shopListView;
	private Button delAllBtn;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.recently_viewed);
		init();
	}

	private void init()
	{
		ListView listView = (ListView) findViewById(R.id.recently_viewed_shop_listview);
		shopListView = new BaseShopDatabaseListView(listView, this.getSelfActivity());
		shopListView.doRetrieve();
		initDelAllBtn();
	}
	
	private void initDelAllBtn()
	{
		delAllBtn = (Button) this.findViewById(R.id.recently_viewed_deleteall_btn);
		delAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteAllDialog();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first event of a held back key finishes the screen.
        // Returning true consumes it, so the default back handling does not run as well.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	getSelfActivity().finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}
	
	private void deleteAllDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getSelfActivity());
		builder.setMessage("确定清空?");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
            	// The confirmation dialog is closed before the task starts, so only the progress
            	// dialog is on screen during the delete.
            	dialog.dismiss();
            	new RemoveAllViewedShop().execute();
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
	
	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
	 * thread, so the database delete never blocks the UI.
	 */
	private class RemoveAllViewedShop extends AsyncTask<Void, Integer, TaskResult>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in an activity field so onPostExecute can reach it and dismiss
			// it.
			progressDialog = Commons.getNoTitleProgressDialog(getSelfActivity(), R.string.PROGRESS_LOADING);
			progressDialog.show();
		}

		@Override
		protected TaskResult doInBackground(Void... params) {
			// The result starts as OK. Any exception thrown by the delete turns it into FAILED.
			TaskResult result = TaskResult.OK;
			try{
				DbAdapterFactory.getViewedShopDbAdapter().deleteShopAll();
			}catch(Exception e){
				result = TaskResult.FAILED;
			}
			return result;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result == TaskResult.FAILED) {
                ELog.e("清空最近浏览失败");
            }
            // Only an OK result clears the list. After a failure the old rows stay visible and the
            // error is only logged.
            if (result == TaskResult.OK) {
                shopListView.clear();
            }
		} 
		
	}

}
