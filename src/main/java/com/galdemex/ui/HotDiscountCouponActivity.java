/*
 * Shows the saved city's hot-discount pictures in a swipeable ViewFlow with a circle indicator,
 * and opens DiscountDetailActivity when one is tapped. getData starts a GetHotDiscountTask from
 * onCreate and again from onRestart, but only when city info is saved. The task's UI-thread
 * callback swaps in the new list and notifies the adapter. The adapter reads the shared
 * discountList field directly, so it always draws the latest list. A first Back press exits the
 * app.
 */
package com.galdemex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.HotDiscount;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.widget.CircleFlowIndicator;
import com.galdemex.ui.widget.ViewFlow;
import com.galdemex.util.Commons;
import com.galdemex.util.ImageloaderUtil;
import com.galdemex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HotDiscountCouponActivity extends AbstractActivity {

    /**
     * Page the ViewFlow shows first when the adapter is attached.
     */
    private static final int START_INDEX = 0;

    private HotDiscountAdapter adapter;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indic;
    private ProgressDialog progressDialog;
    private String cityId = null;
    private List<HotDiscount> discountList;
    private Drawable defaultDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.hot_discount_coupon);

        // One drawable serves as both the loading placeholder and the failure image for every
        // page.
        defaultDrawable = getResources().getDrawable(R.drawable.hot_defaultimage);
        // Starts empty so getCount returns 0 and the flow shows nothing until the first fetch
        // completes.
        discountList = new ArrayList<HotDiscount>();
        viewFlow = (ViewFlow) findViewById(R.id.hot_discount_view_flow);
        indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        adapter = new HotDiscountAdapter(getSelfActivity());
        viewFlow.setAdapter(adapter, START_INDEX);
        viewFlow.setFlowIndicator(indic);
        getData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getData();
    }


    /**
     * Without saved city info nothing is fetched, and the current list stays on screen.
     */
    private void getData() {
        if (QApplication.savedValue.hasCityInfo()) {

            // A new dialog is made on each fetch and handed to the task, which owns showing and
            // closing it.
            progressDialog = Commons.getNoTitleProgressDialog(getSelfActivity(), R.string.PROGRESS_LOADING);

            GetHotDiscountTask task = new GetHotDiscountTask(progressDialog);
            task.run();

        }
    }


    /**
     * 根据城市获取热卖优惠
     */
    private class GetHotDiscountTask extends RunHttpTask<List<HotDiscount>> {

        public GetHotDiscountTask(ProgressDialog progressDialog) {
            // The URL is built from the saved city id at construction time, which relies on
            // getData having checked hasCityInfo first.
            super(TaskUrl.getHotDiscountUrl(QApplication.savedValue.getCityInfo().getId()), progressDialog);

        }

        @Override
        protected Object parseJsonRequest(JSONObject response) {
            return parseArray(response, HotDiscount.class);
        }

        @Override
        protected void handleResultOnUIThread(List<HotDiscount> taskResult) {
            // The field is replaced, not appended to, so a refetch on restart shows only the
            // newest results; notifying is enough because the adapter reads this field.
            discountList = taskResult;
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected AbstractActivity getSelfActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        // Only the first Back event (repeat count 0) exits and is consumed; held-key repeats and
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitApp();
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    public class HotDiscountAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public HotDiscountAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return discountList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the HotDiscount at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new item view and does not use convertView.
            View view = mInflater.inflate(R.layout.top_item, null);
            ImageView hotPic = (ImageView) view.findViewById(R.id.top_imageview);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The list is read when the click happens, so after a refresh the tap resolves
                    // against the current list at that position; the coupon id travels under the
                    // "id" extra.
                    String couponId = discountList.get(position).getId();
                    Intent infointent = new Intent(getSelfActivity(), DiscountDetailActivity.class);
                    Bundle infob = new Bundle();
                    infob.putString("id", couponId);
                    infointent.putExtras(infob);
                    startActivity(infointent);
                }
            });

            String picUrl = discountList.get(position).getPhotoPath();
            // With an empty photo path no load is started, and the image keeps whatever the layout
            // gives it.
            if (!StringUtils.isEmpty(picUrl)) {
                ImageloaderUtil.load(picUrl, hotPic, defaultDrawable, defaultDrawable);
            }
            return view;
        }
    }
}
