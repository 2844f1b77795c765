/*
 * Lists the shops the user has viewed, read from the local database, and lets the user open a shop
 * or delete it with a long press. doRetrieve runs GetShopDatabaseListTask, which converts each
 * stored ListShopInfo into a ShopHasCouponNotBoolean in the background and swaps the result into
 * the adapter. A long press asks for confirmation. RemoveViewedShop then deletes the record by
 * shop id and, only if that succeeds, removes the same row from shopList through
 * refreshTheViewPart. Both tasks show a loading dialog stored in progressDialog and dismiss it in
 * onPostExecute.
 */
package com.galdemex.ui.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.galdemex.R;
import com.galdemex.logic.adapter.BaseShopAdapter;
import com.galdemex.logic.model.ListShopInfo;
import com.galdemex.logic.model.ShopHasCouponNotBoolean;
import com.galdemex.service.adapter.DbAdapterFactory;
import com.galdemex.task.TaskResult;
import com.galdemex.ui.ShopInfoActivity2;
import com.galdemex.ui.base.Refreshable;
import com.galdemex.util.Commons;
import com.galdemex.util.log.ActionLog;
import com.galdemex.util.log.ELog;

import java.util.ArrayList;
import java.util.List;

public class BaseShopDatabaseListView implements Refreshable,
		OnItemClickListener, OnItemLongClickListener {

	private final Context mContext;
	private final ListView listView;
	private final BaseShopAdapter shopAdapter;
	private List<ShopHasCouponNotBoolean> shopList;
	/**
	 * Set in each task's onPreExecute and dismissed in that task's onPostExecute.
	 */
	private ProgressDialog progressDialog;

	public BaseShopDatabaseListView(ListView listView, Context context) {
		mContext = context;
		this.listView = listView;
		this.shopList = new ArrayList<ShopHasCouponNotBoolean>();
		this.shopAdapter = new BaseShopAdapter(mContext);
		this.listView.setAdapter(shopAdapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnItemLongClickListener(this);
	}

	@Override
	public void doRetrieve() {
		new GetShopDatabaseListTask().execute();
	}

	/**
	 * Empties only what is shown; the database records are not touched.
	 */
	public void clear() {
		shopList = new ArrayList<ShopHasCouponNotBoolean>();
		shopAdapter.setShopList(shopList);
	}

	private class GetShopDatabaseListTask extends
			AsyncTask<Void, Integer, TaskResult> {
		/**
		 * Filled in doInBackground and assigned to shopList only in onPostExecute, so shopList
		 * itself is changed only on the UI thread.
		 */
		private List<ShopHasCouponNotBoolean> dbList = new ArrayList<ShopHasCouponNotBoolean>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = Commons.getNoTitleProgressDialog(mContext,
					R.string.PROGRESS_LOADING);
			progressDialog.show();
		}

		@Override
		protected TaskResult doInBackground(Void... params) {
			TaskResult result = TaskResult.OK;
			try {
				List<ListShopInfo> list = DbAdapterFactory
						.getViewedShopDbAdapter().findViewedShopInfo();
				for (ListShopInfo info : list) {
					dbList.add(info.toShopHasCouponNotBoolean());
				}
			} catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			if (result == TaskResult.FAILED) {
				Toast.makeText(mContext, "浏览失败", Toast.LENGTH_SHORT).show();
			}
			if (result == TaskResult.OK) {
				// Results are swapped in, not appended, so calling doRetrieve again does not
				// repeat the rows already in shopList.
				shopList = dbList;
				shopAdapter.setShopList(shopList);
			}

			// Dismissed on both outcomes, after any toast has been shown.
			progressDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		position = getTheRightPosition(position);
		if (position >= 0) {
			ShopHasCouponNotBoolean shopDetail = this.getShopList().get(
					position);
			Intent intent = new Intent(mContext, ShopInfoActivity2.class);
			intent.putExtra("id", shopDetail.getCid());
			mContext.startActivity(intent);
			ActionLog.SEARCH_RESULT_EVENT_SHOP();
		}
	}

	/**
	 * Identity mapping: here list positions equal shopList indices, so position 0 is the first
	 * shop.
	 */
	private int getTheRightPosition(int postion) {
		return postion;
	}

	public List<ShopHasCouponNotBoolean> getShopList() {
		return shopList;
	}

	/**
	 * Removes only the in-memory row. When RemoveViewedShop calls this, the database record has
	 * already been deleted.
	 */
	public void refreshTheViewPart(int deletePosition) {
		deletePosition = getTheRightPosition(deletePosition);
		if (deletePosition >= 0) {
			shopList.remove(deletePosition);
			shopAdapter.notifyDataSetChanged();
			listView.invalidate();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		int deletePosition = getTheRightPosition(position);
		// The shop id is read at press time, so the delete targets this shop's record while the
		// row itself is later removed by position.
		String deleteShopId = shopList.get(deletePosition).getCid();
		deleteDialog(deleteShopId, deletePosition);
		// Returning true consumes the long press, so the item click does not also open the shop.
		return true;
	}

	private void deleteDialog(final String deleteShopId,
			final int deletePosition) {
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		ad.setMessage("确定删除?");
		ad.setTitle("提示");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The delete runs only after the user confirms; the negative button just closes
				// the dialog.
				new RemoveViewedShop(deleteShopId, deletePosition).execute();
			}
		});

		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.create().show();
	}

	private class RemoveViewedShop extends
			AsyncTask<Void, Integer, TaskResult> {
		/**
		 * Captured at long-press time and used after the background delete finishes.
		 */
		private String deleteShopId;
		private int deletePosition;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = Commons.getNoTitleProgressDialog(mContext,
					R.string.PROGRESS_LOADING);
			progressDialog.show();
		}

		public RemoveViewedShop(String deleteShopId, int deletePosition) {
			this.deleteShopId = deleteShopId;
			this.deletePosition = deletePosition;
		}

		@Override
		protected TaskResult doInBackground(Void... params) {
			TaskResult result = TaskResult.OK;
			try {
				DbAdapterFactory.getViewedShopDbAdapter().deleteShopInfoByShopId(
						deleteShopId);
			} catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			// On failure only a log line is written, and the row stays in the list, matching the
			// record still in the database.
			if (result == TaskResult.FAILED) {
				ELog.e("删除最近浏览失败");
			}
			if (result == TaskResult.OK) {
				refreshTheViewPart(deletePosition);
			}
		}
	}
}
