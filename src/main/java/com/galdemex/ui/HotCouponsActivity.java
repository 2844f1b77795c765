/*
 * Shows the hot discounts for the saved city in a cover flow and opens a discount's detail screen
 * when one is tapped. GetHotDiscountTask fetches the data, parses the JSON array into HotDiscount
 * objects, and then, on the UI thread, builds a new adapter and rebinds the cover flow.
 * loadedCityId records which city was last requested, so onResume fetches again only after the
 * saved city changes. A first press of Back exits the app.
 */
package com.galdemex.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.HotDiscount;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.view.HotCouponsAdapter;
import com.galdemex.util.Commons;

import java.util.List;

import org.json.JSONObject;

import pl.polidea.coverflow.CoverFlow;

public class HotCouponsActivity extends AbstractActivity {
    private List<HotDiscount> discountList;
    private HotCouponsAdapter hotCouponsAdapter;
    private CoverFlow reflectingCoverFlow;
    /**
     * City id of the last request; it stays null until a city is saved, so the first resume that
     * finds a city triggers a fetch.
     */
    private String loadedCityId;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_coupons);
        reflectingCoverFlow = (CoverFlow) findViewById(R.id.coverflow);
        if (QApplication.savedValue.hasCityInfo()) {
            String cityId = QApplication.savedValue.getCityInfo().getId();
            // Setting this here stops the onResume that follows onCreate from fetching the same
            // city a second time.
            loadedCityId = cityId;
            getData(cityId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (QApplication.savedValue.hasCityInfo()) {
            String cityId = QApplication.savedValue.getCityInfo().getId();
            // For example, after the user picks another city in ChooseCityActivity, the new id
            // differs from loadedCityId and the list reloads once; later resumes with that city do
            // nothing.
            if (!cityId.equals(loadedCityId)) {
                getData(cityId);
                loadedCityId = cityId;
            }
        }
    }

    private void getData(String cityId) {
        // A null id skips the request, so no progress dialog is created.
        if (cityId != null) {
            progressDialog = Commons.getNoTitleProgressDialog(getSelfActivity(), R.string.PROGRESS_LOADING);
            String url = TaskUrl.getHotDiscountUrl(cityId);
            GetHotDiscountTask task = new GetHotDiscountTask(url, progressDialog);
            task.run();
        }
    }

    private class GetHotDiscountTask extends RunHttpTask<List<HotDiscount>>{

        public GetHotDiscountTask(String url, ProgressDialog progressDialog) {
            super(url, progressDialog);
        }
        @Override
        protected Object parseJsonRequest(JSONObject jsonObject) {
            return parseArray(jsonObject, HotDiscount.class);
        }

        @Override
        protected void handleResultOnUIThread(List<HotDiscount> taskResult) {
            // Each result replaces both the list and the adapter, so a click position indexes the
            // same list the cover flow is showing.
            discountList = taskResult;
            hotCouponsAdapter = new HotCouponsAdapter(getSelfActivity(), discountList);
            setupCoverFlow(reflectingCoverFlow, false);
            hotCouponsAdapter.notifyDataSetChanged();
        }
    }

    private void setupCoverFlow(CoverFlow mCoverFlow, boolean reflect) {
        mCoverFlow.setAdapter(hotCouponsAdapter);
        // Each rebind jumps back to the first discount.
        mCoverFlow.setSelection(0, true);
        setupListeners(mCoverFlow);
    }

    private void setupListeners(CoverFlow mCoverFlow) {
        mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the discount id is passed on, under the "id" extra that
                // DiscountDetailActivity receives.
                String couponId = discountList.get(position).getId();
                Intent infointent = new Intent(getSelfActivity(), DiscountDetailActivity.class);
                Bundle infob = new Bundle();
                infob.putString("id", couponId);
                infointent.putExtras(infob);
                startActivity(infointent);
            }
        });
        mCoverFlow.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

    }

    @Override
    protected AbstractActivity getSelfActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event){
        // Only the first BACK event exits the app, and returning true consumes it; key repeats
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
