/*
 * Shows the top coupons for the saved city in a vertical gallery, with a row of page dots beneath
 * it. The list is downloaded on a worker thread, and topHandler is the hub that brings results
 * back to the UI thread. Message 0 carries a page index and redraws the dots. Message 1 carries
 * the server reply, refills couponMapList, rebuilds the gallery adapter and redraws the dots.
 * Message 2, sent from onResume after a city change, shows the progress dialog, clears the list
 * and downloads again. couponMapList, pagenum and progressDialog are shared by all these paths.
 */
package com.galdemex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.droidfu.http.BetterHttp;
import com.galdemex.droidfu.imageloader.ImageLoader;
import com.galdemex.logic.model.DiscountCoupon;
import com.galdemex.logic.model.ListCouponInfo;
import com.galdemex.service.adapter.DbAdapterFactory;
import com.galdemex.service.json.DevilJson;
import com.galdemex.ui.view.vertGallery;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopCouponActivity extends AbstractActivity {
	/**
	 * Filled only in handleMessage case 1 with the fields id, photoPath, name, desc and link.
	 * GalleryViewItem reads it by gallery position.
	 */
	private ArrayList<Map<String, Object>> couponMapList = new ArrayList<Map<String, Object>>();
	private DevilJson dJson; 
	private vertGallery mGallery;							//用于显示图片的Gallery
	private Drawable defaultDrawable;
	private EditText phoneEditText;
	private ProgressDialog progressDialog;
	private ProgressDialog progressDialog1;
	/**
	 * Equals couponMapList.size() at the last rebuild and sets both the dot count and the
	 * centering margin.
	 */
	private int pagenum = 0;					//顶部查询图片的数量
	private DiscountCoupon dc;
	private boolean one;
	private int lastpage;
	private int page;
	/**
	 * Set by initSize. Both stay 0 when SCREEN_SIZE is outside 1 to 5.
	 */
	public int WINDOW_WIDTH = 0;// 窗口宽度
	public int MARGIN_LEFT = 0;
	private Button topcoupon_view_collection_btn;
	//页码布局
	private LinearLayout pageLayout;
	private ImageView pageImageview;
	private boolean hasStore = false;
	public static final int TOTAL_PAGE = 10;    //页码显示总数
	public static final int PAGE_WIDTH = 6;     //一个页码对应的宽度
	/**
	 * Built while the activity is being created, so handleMessage runs on the main thread. The
	 * worker thread in getCouponMapList posts here instead of touching views itself.
	 */
	private Handler topHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				page = (Integer)msg.obj;
				// setLayoutPageView only adds dots, so the old ones must be removed first or the
				// row would grow on each page change.
				pageLayout.removeAllViews();
				pageLayout = setLayoutPageView(pageLayout, page);
				break;
			case 1:
				// Message 1 brings the reply of getCouponMapList's request back to the UI thread. A
				// failed request (null) leaves couponMapList unchanged. It stays empty after a
				// clear, which is treated as no results.
				String result = (String) msg.obj;
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Reads the "cityList" array of the reply. The two key arrays name the
						// same five fields on both sides.
						dJson.setListResult(jsonObject, "cityList",
								couponMapList, new String[] { "id", "photoPath",
										"name", "desc","link" }, new String[] { "id",
										"photoPath", "name", "desc","link" });
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				progressDialog.dismiss();
				if (couponMapList==null||couponMapList.size()==0){				//couponMapList未读取成功
					Toast.makeText(getSelfActivity(), "没有相应的搜索结果", Toast.LENGTH_SHORT).show();
				}
				pagenum = couponMapList.size();
				// The labels only give the adapter its item count. getView ignores them and builds
				// each item from couponMapList by position.
				String[] mLabelArray = new String[pagenum];
				for(int i=0; i<pagenum; i++){
					mLabelArray[i] = (String) couponMapList.get(i).get("name");
				}
				mGallery.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
						android.R.layout.simple_list_item_1, mLabelArray){
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// convertView is not reused, so a new item view is inflated for every
						// position shown.
						return (new GalleryViewItem(getApplicationContext(), position));
						
					}
				});
				// The dots are redrawn once pagenum counts the new list.
				pageLayout.removeAllViews();
				pageLayout = setLayoutPageView(pageLayout, 0);
				break;
			case 2:
				//切换城市后刷新page
				progressDialog = ProgressDialog.show(getSelfActivity(), "加载...", "请稍等...", true, false);
				// Empties the previous city's coupons before the reload, so an empty reply leaves
				// no stale items.
				couponMapList.clear();
				getCouponMapList();
				break;
			default:
				break;
			}
			
		}
		
	};
	/**
	 * Sizes 3 and 4 share the same values. For any size outside 1 to 5, getFirstMarginLeft works
	 * from a width of 0 and gives a negative margin.
	 */
	private void initSize() {// 获取窗口尺寸
		switch (Variable.Size.SCREEN_SIZE) {
		case 1:
			WINDOW_WIDTH = 280;
			MARGIN_LEFT = 20;
			break;
		case 2:
			WINDOW_WIDTH = 320;
			MARGIN_LEFT = 25;
			break;
		case 3:
			WINDOW_WIDTH = 480;
			MARGIN_LEFT = 30;
			break;
		case 4:
			WINDOW_WIDTH = 480;
			MARGIN_LEFT = 30;
			break;
	
		case 5:
			WINDOW_WIDTH = 640;
			MARGIN_LEFT = 30;
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me){
		// Hands every touch on the activity to the gallery for its scrolling.
		return mGallery.onGalleryTouchEvent(me);
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = ProgressDialog.show(this, "加载...", "请稍等...", true, false);
        initSize();
        dJson = new DevilJson();
        // The list arrives later with message 1, which fills the gallery and the page dots built
        // empty below.
        getCouponMapList();		//从服务器上下载图片和标题信息
        // pagenum is read later by getFirstMarginLeft and setLayoutPageView, so it must be set
        // before the page view is built.
        pagenum = couponMapList.size();
        // handleMessage runs on this same main thread and cannot run before onCreate returns, so
        // the list is still empty here. pagenum is 0, the adapter has no items and no dots are
        // added.
        String Toptitle[] = new String[pagenum];
        for(int i=0; i<pagenum; i++){
        	Toptitle[i] = (String) couponMapList.get(i).get("name");
        }
        defaultDrawable = getResources().getDrawable(R.drawable.hot_defaultimage);
        mGallery = new vertGallery(this);
        mGallery.setPaddingWidth(10);
        mGallery.setIsGalleryCircular(false);
        // The gallery sends its messages, such as the page index for message 0, to topHandler.
        mGallery.setHandler(topHandler);
        mGallery.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_list_item_1, Toptitle){
			@Override
			public View getView(int position, View convertView,	ViewGroup parent) {
				if (!one) {
					one = true;
				}
				return(new GalleryViewItem(getApplicationContext(),position));
				
			}
		});
        
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setOrientation(LinearLayout.VERTICAL);//设置垂直线性布局
        layout.setBackgroundResource(R.drawable.new_top_bg);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 30, 10, 10);
        layoutParams.weight = 1.0f;
        // Weight 1 gives the gallery all the height left over above the dot row.
        layout.addView(mGallery,layoutParams);
        
        //page
        pageLayout = new PageView(getApplicationContext());
        pageLayout = setLayoutPageView(pageLayout, 0);
        layout.addView(pageLayout);
        setContentView(layout);
    }

    /**
     * Adds min(pagenum, TOTAL_PAGE) dots to pageLayout and returns that same layout. Nothing is
     * added when pagenum is 0, and the caller must clear old dots first. The first dot gets the
     * centering margin and the others get 20. Only the dot at curpageindex is drawn selected, so
     * an index of 10 or more selects none. Example: pagenum 3 and curpageindex 2 give dot 0 and
     * dot 1 unselected and dot 2 selected.
     */
    public LinearLayout setLayoutPageView(LinearLayout pageLayout, int curpageindex){
    	if(pagenum>0){
    		int temppagenum = pagenum;
    		if(pagenum>TOTAL_PAGE){
    			temppagenum = TOTAL_PAGE;
    		}
    		for(int i=0;i<temppagenum;i++){
    			pageImageview = new ImageView(TopCouponActivity.this);
    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    			// Both branches give the same margins and differ only in which dot is drawn
    			// selected.
    			if(curpageindex==0){
        			if(i==curpageindex){
        				params.leftMargin = getFirstMarginLeft();
        				pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageselect_new));
        			}else{
        				params.leftMargin = 20;
        				pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageunselect_new));
        			}
        		}else{
        			if(i==0){
        				params.leftMargin = getFirstMarginLeft();
        				pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageunselect_new));
        			}else{
        				if(i==curpageindex){
    	    				params.leftMargin = 20;
    	    				pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageselect_new));	
	    				}else{
	    					params.leftMargin = 20;
	    					pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageunselect_new));		
	    				}
        			}
        			
        		}
        		
    			pageImageview.setLayoutParams(params);
    			pageLayout.addView(pageImageview,i);
    		}
    		return pageLayout;
    	
    	}else{
    		return pageLayout;
    	}
    }
	@Override
	protected AbstractActivity getSelfActivity() {
		return TopCouponActivity.this;
	}
	
	
	// 从服务器上获取优惠券信息
	private void getCouponMapList() {
		// The city id comes from QApplication.savedValue and is appended as a query string to
		// Variable.TOP_COUPON.
		final String canshu = "?cityId=" + QApplication.savedValue.getCityInfo().getId();
		// The request runs on a worker thread, off the UI thread.
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {

					// Either exception leaves result null, which handleMessage treats as leaving
					// the list unchanged.
					result = BetterHttp.get(Variable.TOP_COUPON + canshu, false).send()
							.getResponseBodyAsString();

				} catch (ConnectException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Message 1 takes the reply, null on failure, and dismisses progressDialog, so the
				// dialog has to be shown before this method runs. Success or failure both end here.
				topHandler.sendMessage(topHandler.obtainMessage(1, result));
			}
		}.start();
	}

	/**
	 * Centers the dot row by halving the space left over from the dot widths and the gaps.
	 * Example: WINDOW_WIDTH 320, MARGIN_LEFT 25 and pagenum 4 give (320 - (24 + 75)) / 2 = 110 in
	 * integer division. With more than 10 coupons, 10 is used: (320 - (60 + 225)) / 2 = 17.
	 */
	private int getFirstMarginLeft(){
		int width=WINDOW_WIDTH;
		int leftmargin;
		if(pagenum>TOTAL_PAGE){
			leftmargin = (width-(TOTAL_PAGE*PAGE_WIDTH + (TOTAL_PAGE-1)*MARGIN_LEFT))/2;
		}else{
			leftmargin = (width-(pagenum*PAGE_WIDTH + (pagenum-1)*MARGIN_LEFT))/2;
		}
		return leftmargin;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 用于筛选按下键盘的按键
		// Only the first back press, with repeat count 0, calls exitApp and is consumed. Repeated
		// back events and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			exitApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads via message 2 each time the activity resumes while chooseCity is 1.
		if (Variable.chooseCity == 1) {// 选择城市后，退回到此activity
			topHandler.sendEmptyMessage(2);
		}

	}
	
	//优惠券列表中每一项的显示
    private class GalleryViewItem extends TableLayout{
		private int position;
		public GalleryViewItem(Context context, int position){
			super(context);
			this.position = position;
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.topcouponview, null);
			if(couponMapList!=null&&couponMapList.size()!=0){
				ImageView contactimgtxtview = (ImageView) view.findViewById(R.id.topcoupon_view_contactimg_textview);
				
				String url = (String) couponMapList.get(position).get("photoPath");
				// A missing photoPath skips loading, so the image view keeps whatever the layout
				// gives it.
				if (url != null) {

					ImageLoader.start(url, contactimgtxtview, defaultDrawable,
							defaultDrawable);
				}
				// Each listener keeps the id of its own position.
				final String couponId = (String) couponMapList.get(position).get("id");
				contactimgtxtview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent infointent = new Intent(getSelfActivity(),
								DiscountDetailActivity.class);
						Bundle infob = new Bundle();
						infob.putString("id", couponId);
						infointent.putExtras(infob);
						TopCouponActivity.this.startActivity(infointent);
					}

				});
			}
			addView(view);
		}
	}
    
    //存储浏览历史
	private void addViewedCoupon(Map<String, Object> map) {
		ListCouponInfo couponInfo = new ListCouponInfo();
		couponInfo.setCouponid((String) map.get("id"));
		couponInfo.setName((String) map.get("name"));
		couponInfo.setCouponresume((String) map.get("couponresume"));
		couponInfo.setDistance((String) map.get("distance"));
		couponInfo.setDownloadnum((String) map.get("downloadnum"));
		couponInfo.setHot((String) map.get("hot"));
		couponInfo.setPeriod((String) map.get("period"));
		couponInfo.setPhotoPath((String) map.get("photoPath"));
		couponInfo.setShopaddress((String) map.get("shopAddress"));
		couponInfo.setShopname((String) map.get("shopName"));
		Date time = new Date();
		couponInfo.setTime(time);
		DbAdapterFactory.getViewedCouponDbAdapter().addCouponInfo(couponInfo);
	}
	//top PageView
	private class PageView extends LinearLayout{
		public PageView(Context context){
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams params = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			setLayoutParams(params);
			
			//对页码定位
			LayoutParams pcparams = (LayoutParams)getLayoutParams();
			pcparams.bottomMargin = 20;
			setLayoutParams(pcparams);
		}
	}

}
