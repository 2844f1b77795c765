/*
 * Shows a shop or coupon search result list, chosen by the "type" intent extra, filtered by a
 * category spinner, an area spinner and an optional sort dialog. onCreate reads the type, the ids
 * and the two lists from the intent. init then picks the visible spinner row and list view, builds
 * the spinner wrappers, preselects one spinner from the incoming id and fetches once. Each later
 * change, whether a spinner's onReady callback or a sort dialog choice, goes through getListData.
 * getListData rebuilds a SearchParams from the current spinner and sort state and hands it to
 * whichever list view the type selected. The two nested list view classes differ only in the URL
 * they build.
 */
package com.galdemex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdemex.R;
import com.galdemex.logic.model.Category;
import com.galdemex.logic.model.Circle;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.SearchParams;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.spinner.ChannelSpinner;
import com.galdemex.ui.spinner.CircleSpinner;
import com.galdemex.ui.view.BaseDiscountCouponListView;
import com.galdemex.ui.view.BaseShopListView;
import com.galdemex.ui.view.SortAlertDialog;
import com.galdemex.ui.view.SpinnerListener;
import com.galdemex.util.Dialogs;
import com.galdemex.util.StringUtils;

import java.util.ArrayList;

public class SearchMainSecondActivity extends AbstractActivity {
    private LinearLayout shopSecondLayout;
    private LinearLayout couponSecondLayout;
    private TextView search_second_result_title_textview;
    private ListView search_second_listview;
    private Spinner search_second_area_spinner;
    private Spinner search_second_type_spinner;

    private BaseShopListView shopListView;
    private BaseDiscountCouponListView couponsListView;

    /**
     * Holds "searchshop" or "searchcoupon"; the type decides which list view exists and which
     * spinner pair is used.
     */
    private String type;
    private String categoryId;
    private String areaId;

    /**
     * These empty lists are replaced in onCreate by the intent's extras.
     * getParcelableArrayListExtra returns null when the extra is absent.
     */
    private ArrayList<Category> categoryList = new ArrayList<Category>();
    private ArrayList<Circle> circleList = new ArrayList<Circle>();

    private ChannelSpinner channelSpinner;
    private CircleSpinner circleSpinner;
    private Button sortButton;
    private SortAlertDialog sortDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        categoryId = getIntent().getStringExtra("categoryId");
        areaId = getIntent().getStringExtra("areaId");
        categoryList = getIntent().getParcelableArrayListExtra("categoryList");
        circleList = getIntent().getParcelableArrayListExtra("circleList");
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.search_second);
        init();
    }

    private void init() {
        shopSecondLayout = (LinearLayout) findViewById(R.id.shop_spinner);
        couponSecondLayout = (LinearLayout) findViewById(R.id.coupon_spinner);
        search_second_result_title_textview = (TextView) findViewById(R.id.search_second_result_title_textview);
        search_second_listview = (ListView) findViewById(R.id.search_second_listview);
        // The shop row and the coupon row each hold their own pair of spinners, so the spinner ids
        // looked up here differ by branch.
        if (isSearchShopList()) {
            search_second_result_title_textview.setText("搜索商户");
            shopSecondLayout.setVisibility(View.VISIBLE);
            couponSecondLayout.setVisibility(View.GONE);
            search_second_area_spinner = (Spinner) findViewById(R.id.search_second_area_spinner);
            search_second_type_spinner = (Spinner) findViewById(R.id.search_second_type_spinner);
            shopListView = new SearchShopListView(search_second_listview, this.getSelfActivity());
        } else if (isSearchCouponsList()) {
            search_second_result_title_textview.setText("搜索优惠劵");
            shopSecondLayout.setVisibility(View.GONE);
            couponSecondLayout.setVisibility(View.VISIBLE);
            search_second_area_spinner = (Spinner) findViewById(R.id.search_second_area_spinner1);
            search_second_type_spinner = (Spinner) findViewById(R.id.search_second_type_spinner1);
            couponsListView = new SearchCouponsListView(search_second_listview, this.getSelfActivity());
        }

        // Both spinners share one listener, so a ready event from either spinner triggers a new
        // fetch.
        channelSpinner = new ChannelSpinner(search_second_type_spinner, spinnerListener, categoryList, getSelfActivity());
        circleSpinner = new CircleSpinner(search_second_area_spinner, spinnerListener, circleList, getSelfActivity());

        // Only one incoming id is applied. For example, categoryId "12" with an empty areaId
        // positions the category spinner on "12", and the area spinner keeps its default.
        if (isFromCategory()) {
            channelSpinner.setPosition(categoryId);
        }
        if (isFromCircle()) {
            circleSpinner.setPosition(areaId);
        }

        sortButton = (Button) findViewById(R.id.search_second_sort_type_btn);
        sortButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created on the first tap and reused afterwards, so its sort choice
                // persists between openings. Choosing an option refetches the list.
                if (sortDialog == null) {
                    sortDialog = new SortAlertDialog(getSelfActivity(), new Dialogs.Listener() {
                        @Override
                        public void handler(DialogInterface dialog, int which) {
                            getListData();
                        }
                    });
                }
                sortDialog.showDialog();
            }
        });

        // The first fetch uses whatever the spinners hold after the setPosition calls, with no
        // sort because sortDialog is still null.
        getListData();
    }

    /**
     * As a field initializer, this listener exists before init passes it to the spinner wrappers.
     */
    private SpinnerListener spinnerListener = new SpinnerListener() {
        @Override
        public void onReady() {
            getListData();
        }
    };

    private boolean isSearchShopList() {
        return "searchshop".equals(type);
    }

    private boolean isSearchCouponsList() {
        return "searchcoupon".equals(type);
    }

    /**
     * A request counts as coming from a category when it carries no area id; isFromCircle is the
     * mirror case.
     */
    private boolean isFromCategory() {
        return StringUtils.isEmpty(areaId);
    }

    private boolean isFromCircle() {
        return StringUtils.isEmpty(categoryId);
    }

    private void getListData() {
        // Each call builds a fresh SearchParams, so sort and orderBy keep SearchParams' defaults
        // until the sort dialog has been created.
        SearchParams params = new SearchParams();
        params.category = channelSpinner.getSpinnerId();
        params.categoryLevel = channelSpinner.getSpinnerLevel();
        params.area = circleSpinner.getSpinnerId();
        params.areaType = circleSpinner.getSpinnerLevel();
        if (sortDialog != null) {
            params.sort = sortDialog.getSort();
            params.orderBy = sortDialog.getOrderBy();
        }

        // At most one of these branches runs, because type can equal only one of the two strings.
        if (isSearchShopList()) {
            shopListView.setParams(params);
            shopListView.doRetrieve();
        }
        if (isSearchCouponsList()) {
            couponsListView.setParams(params);
            couponsListView.doRetrieve();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back closes only this results screen, while the landing screen exits the app on
            // back.
            getSelfActivity().finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected AbstractActivity getSelfActivity() {
        return this;
    }

    /**
     * This class gives the shared shop list behaviour the search-shop URL for the given params and
     * page.
     */
    public static class SearchShopListView extends BaseShopListView {
        public SearchShopListView(ListView listView, Context context) {
            super(listView, context);
        }

        @Override
        public String makeUrl(SearchParams params, PageInfo pageInfo) {
            return TaskUrl.getSearchShopListUrl(params, pageInfo);
        }
    }

    /**
     * This class gives the shared coupon list behaviour the search-coupons URL for the given
     * params and page.
     */
    public static class SearchCouponsListView extends BaseDiscountCouponListView {
        public SearchCouponsListView(ListView listView, Context context) {
            super(listView, context);
        }

        @Override
        public String makeUrl(SearchParams params, PageInfo pageInfo) {
            return TaskUrl.getSearchCouponsListUrl(params, pageInfo);
        }
    }
}
