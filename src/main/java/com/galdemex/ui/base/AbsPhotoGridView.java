/*
 * Shows a three-column grid of photos that a subclass's URL serves in pages of PAGE_SIZE.
 * doRetrieve loads page one, and stopping a scroll at the bottom while another page exists loads
 * the next one. For each load, GetPhotosHandler fetches and parses the page into PhotoInfo items
 * and records hasNextPage, and GetPhotosTask then replaces or extends photoList and advances
 * nowPage. PhotoAdapter reads the shared photoList on every call and draws each photo through
 * ImageloaderUtil with the drawables from setDefaultPhoto.
 */
package com.galdemex.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdemex.R;
import com.galdemex.logic.model.PhotoInfo;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.AbsListViewRefreshTaskHandler;
import com.galdemex.task.HttpProgressAsyncTask;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.util.Commons;
import com.galdemex.util.ImageloaderUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public abstract class AbsPhotoGridView extends GridView implements Refreshable,AbsListView.OnScrollListener {
	/**
	 * Passed to every GetPhotosHandler as its page size.
	 */
	public static final int PAGE_SIZE=20;
	private Context mContext;
	private List<PhotoInfo> photoList;
	private ProgressDialog progressDialog;
	private PhotoAdapter adapter;
	private Drawable dummyDrawable;
	private Drawable errorDrawble;
	/**是否还有下一页*/
	private boolean hasNextPage=false;
	/**当前页码*/
	private int nowPage=1;
	/**
	 * Set by onScroll when the last item is visible and another page exists; read by
	 * onScrollStateChanged to decide whether to load more.
	 */
	private boolean isRefreshMore=false;
	public AbsPhotoGridView(Context context) {
		super(context);
		init(context);
	}
	public AbsPhotoGridView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	/**
	 * Shared by both constructors; the adapter reads the photoList field on each call, so
	 * replacing the list later still shows up after notifyDataSetChanged.
	 */
	private void init(Context context){
		this.mContext=context;
		photoList=new ArrayList<PhotoInfo>();
		adapter=new PhotoAdapter(mContext);
		this.setAdapter(adapter);
		setGridStyle();
		setOnScrollListener(this);
	}
	/**
	 * Until a subclass calls this, both drawables are null when passed to the image loader.
	 */
	protected void setDefaultPhoto(Drawable dummyDrawable,Drawable errorDrawble){
		this.dummyDrawable=dummyDrawable;
		this.errorDrawble=errorDrawble;
	}
	/**
	 * Three columns with 10 px spacing and padding; setImageSize divides the screen width by the
	 * same three.
	 */
	private void setGridStyle(){
		this.setHorizontalSpacing(10);
		this.setVerticalSpacing(10);
		this.setNumColumns(3);
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		this.setPadding(10, 10, 10, 10);
	}
	@Override
	public void doRetrieve() {
		// Resetting here makes getJSON ask for page 1 on a refresh.
		nowPage=1;
		getData(AbsHttpAsyncTask.TaskAction.LIST_REFRESH);
	}
	/**
	 * Each call makes a new handler, progress dialog and task, and overwrites progressDialog with
	 * the newest dialog.
	 */
	private void getData(AbsHttpAsyncTask.TaskAction taskAction){
		GetPhotosHandler getPhotosHandler=new GetPhotosHandler(PAGE_SIZE);
		progressDialog=Commons.getUnCancelableProgressDialog(mContext, R.string.PROGRESS_LOADING);
		GetPhotosTask getPhotosTask=new GetPhotosTask(getPhotosHandler,taskAction,progressDialog);
		getPhotosTask._execute();
	}
	/**
	 * Receives the current nowPage, which starts at 1.
	 */
	protected abstract String getPhotoRequestUrl(int page);
	public List<PhotoInfo> getPhotoList() {
		return photoList;
	}
	private class GetPhotosHandler extends AbsListViewRefreshTaskHandler{
		public GetPhotosHandler(int pageSize) {
			super(pageSize);
		}
		@Override
		public Object parseJSON(JSONObject jsonObject) {
			// parsePage runs before hasNextPage is read, so the flag copied to the grid describes
			// this response; onScroll reads that copy.
			super.parsePage(jsonObject);
			AbsPhotoGridView.this.hasNextPage=super.hasNextPage();
			return super.parseArray(jsonObject, PhotoInfo.class);
		}
		@Override
		public String getJSON() {
			// nowPage is read when the request runs, so it holds the value left by the last
			// successful load.
			String url=getPhotoRequestUrl(AbsPhotoGridView.this.nowPage);
			return httpGet(url);
		}
	}
	
	public class PhotoAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public PhotoAdapter(Context c) {
			this.mInflater=LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			return photoList.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null){
				// Only newly inflated views are sized and tagged; recycled views keep their layout
				// params and holder.
				convertView=mInflater.inflate(R.layout.photo_item,null);
				viewHolder=new ViewHolder();
				viewHolder.photoImageView=(ImageView)convertView.findViewById(R.id.photo_imageview);
				setImageSize(viewHolder.photoImageView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// position stays below getCount, which is photoList.size().
			PhotoInfo pi=photoList.get(position);
			ImageloaderUtil.load(pi.getPhotoPath(), viewHolder.photoImageView,dummyDrawable,errorDrawble);
			return convertView;
		 }
		  @SuppressWarnings("deprecation")
		private void setImageSize(ImageView imageView){
			 WindowManager wm = (WindowManager)  getContext().getSystemService( Context.WINDOW_SERVICE );  
			 Display display = wm.getDefaultDisplay();
			 int width=display.getWidth()/3-10;
			 int height=(width*3)/4;
			 imageView.setLayoutParams(new LinearLayout.LayoutParams(width,height));
		 }
		  class ViewHolder{
			  ImageView photoImageView;
		  }
	}
	private class GetPhotosTask extends HttpProgressAsyncTask{
		public GetPhotosTask(HttpTaskHandler handler, TaskAction action,ProgressDialog progressDialog){
			super(handler,action,progressDialog);
		}
		@Override
		protected void onHandlerTaskResult(Object taskResult,TaskAction taskAction) {
			// LIST_REFRESH swaps in the parsed list as it is, while LIST_MORE appends to the
			// current one; the casts rely on parseArray returning PhotoInfo items.
			switch(taskAction){
				case LIST_REFRESH:
					photoList=(List<PhotoInfo>)taskResult;
					break;
				case LIST_MORE:
					photoList.addAll((Collection<? extends PhotoInfo>) taskResult);
					break;
				default:
					break;
			}
			// The page counter advances after every successful load, including a refresh, so a
			// refresh (which asks for page 1) makes the next LIST_MORE request page 2.
			nowPage++;
			adapter.notifyDataSetChanged();
		}
		@Override
		protected void onHandlerHttpError() {
			Toast.makeText(mContext, mContext.getString(R.string.HttpHandlerException), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 12, visible 8, total 20 gives 20 == 20, so the bottom is reached;
		// with no next page the flag is cleared.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && hasNextPage()) {
			isRefreshMore=true;
		}else{
			isRefreshMore=false;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only once scrolling has stopped at the bottom.
		if(scrollState==OnScrollListener.SCROLL_STATE_IDLE&&isRefreshMore){
			getData(AbsHttpAsyncTask.TaskAction.LIST_MORE);
		}
	}
	public boolean hasNextPage() {
		return hasNextPage;
	}
}
