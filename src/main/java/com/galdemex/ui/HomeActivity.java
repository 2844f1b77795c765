/*
 * Hosts the app's main screen as a TabActivity with seven tabs, each a separate activity tagged by
 * its TabInfo name, and a radio group picks which one shows. The search and nearby buttons each
 * stand for two tabs, and the one shown is the variant QApplication's TabBarInfo currently holds.
 * SetTabReceiver updates that choice and switches tabs when its broadcast arrives. A second
 * broadcast finishes the screen and clears application state. Each resume refreshes the city
 * title, or sends the user to pick a city when none is saved.
 */
package com.galdemex.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.TabBarInfo.TabInfo;
import com.galdemex.util.log.ActionLog;

public class HomeActivity extends TabActivity {
    public static final String EXIT_APP_ACTION = "EXIT_APP_ACTION";
    public static final String SET_TAB_ACTION = "SET_TAB_ACTION";
    public static final String EXTRA_TAB_INFO = "EXTRA_TAB_INFO";

    private IntentFilter exitAppFilter = new IntentFilter(EXIT_APP_ACTION);
    private ExitAppReceiver exitAppReceiver = new ExitAppReceiver();

    private IntentFilter setTabFilter = new IntentFilter(SET_TAB_ACTION);
    private SetTabReceiver setTabReceiver = new SetTabReceiver();

    private RadioGroup radioGroup;
    private LinearLayout titlelayout;
    private TextView cityTitle;
    private ImageView hotIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏访问没有标题栏的资源
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮
        setContentView(R.layout.home);

        // The receivers are registered here and unregistered in onDestroy, so their broadcasts
        // reach this screen only while it exists.
        registerReceiver(exitAppReceiver, exitAppFilter);
        registerReceiver(setTabReceiver, setTabFilter);
        titlelayout = (LinearLayout) findViewById(R.id.home_title);
        cityTitle = (TextView) findViewById(R.id.home_top_textview);
        hotIndex = (ImageView) findViewById(R.id.hot_index);

        // Tabs are added before the radio listener is attached, so any checked change finds its
        // tag already in the TabHost.
        initTabHost();
        radioGroup = (RadioGroup)findViewById(R.id.main_radio);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    //search
                    case R.id.radio_button1:
                        // Search shows whichever search tab TabBarInfo holds; SetTabReceiver sets
                        // it to SEARCH_COUPONS or SEARCH_SHOP, and nearby works the same way with
                        // its two tabs.
                        ActionLog.SERACH_TAB_CLICK();
                        titlelayout.setVisibility(View.GONE);
                        setCurrentTab(QApplication.getTabBarInfo().getSearchSelected());
                        break;
                    //nearby
                    case R.id.radio_button2:
                        ActionLog.AROUND_TAB_CLICK();
                        titlelayout.setVisibility(View.GONE);
                        setCurrentTab(QApplication.getTabBarInfo().getNearbySelected());
                        break;
                    case R.id.radio_button3:
                        ActionLog.HOT_TAB_CLICK();
                        // Only the hot tab shows the city title bar; every other button hides it.
                        titlelayout.setVisibility(View.VISIBLE);
                        setCurrentTab(TabInfo.HOT_COUPONS);
                        break;
                    case R.id.radio_button0:
                        ActionLog.MY_INFO_TAB_CLICK();
                        titlelayout.setVisibility(View.GONE);
                        setCurrentTab(TabInfo.MY_PAGE);
                        break;

                    case R.id.radio_button4:
                        ActionLog.MORE_INFO_TAB_CLICK();
                        titlelayout.setVisibility(View.GONE);
                        setCurrentTab(TabInfo.MORE_PAGE);
                        break;
                    default:
                        break;
                }
            }
        });

        // exitApp/quitApp's CLEAR_TOP restart comes after EXIT_APP_ACTION went out: it closes itself.
        if (getIntent().getBooleanExtra("EXTRA_EXIT_APP", false)) finish();
    }

    private void initTabHost() {
        // Tags are the TabInfo names, and setCurrentTab looks tabs up by that same name, so a
        // TabInfo not added here cannot be switched to.
        addTab(TabInfo.HOT_COUPONS);
        addTab(TabInfo.NEARBY_COUPONS);
        addTab(TabInfo.NEARBY_SHOP);
        addTab(TabInfo.SEARCH_COUPONS);
        addTab(TabInfo.SEARCH_SHOP);
        addTab(TabInfo.MORE_PAGE);
        addTab(TabInfo.MY_PAGE);
    }

    private void addTab(TabInfo tabInfo) {
        TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tabInfo.getName()).setIndicator(tabInfo.getName());
        // Each tab runs the activity class that TabInfo.getContent returns, started inside the
        // TabHost.
        tabSpec.setContent(new Intent(HomeActivity.this, tabInfo.getContent()));
        getTabHost().addTab(tabSpec);
    }

    public void setCurrentTab(TabInfo tabInfo) {
        getTabHost().setCurrentTabByTag(tabInfo.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a saved city the user is sent to ChooseCityActivity; on returning, onResume runs
        // again and fills in the title.
        if (!QApplication.savedValue.hasCityInfo()) {
            Intent intent = new Intent(HomeActivity.this, ChooseCityActivity.class);
            startActivity(intent);
        } else {
            String cityStationName =  QApplication.savedValue.getCityInfo().getName();
            // Every 市 in the city name becomes 站, so "XX市" ends up shown as "享乐 - XX站".
            cityStationName = cityStationName.replace("市", "站");
            cityTitle.setText("享乐" + " - "+ cityStationName);
            // Listeners are set again on every resume, each replacing the previous one, and both
            // the title and the hot index icon open city selection.
            cityTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HomeActivity.this, ChooseCityActivity.class));
                }});
            hotIndex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HomeActivity.this, ChooseCityActivity.class));
                }});
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(exitAppReceiver);
        unregisterReceiver(setTabReceiver);
    }

    private class ExitAppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes this screen, then asks QApplication to clear its state.
            finish();
            ((QApplication)getApplication()).clear();
        }

    }

    private class SetTabReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The tab to show arrives as a serializable TabInfo extra under EXTRA_TAB_INFO.
            TabInfo info = (TabInfo) intent.getSerializableExtra(EXTRA_TAB_INFO);
            // Nearby and search variants are stored in TabBarInfo so their radio buttons later
            // reopen the same variant; any other TabInfo is switched to without being stored.
            if (TabInfo.NEARBY_COUPONS.equals(info)) {
                QApplication.getTabBarInfo().setNearbySelected(TabInfo.NEARBY_COUPONS);
            }
            if (TabInfo.NEARBY_SHOP.equals(info)) {
                QApplication.getTabBarInfo().setNearbySelected(TabInfo.NEARBY_SHOP);
            }
            if (TabInfo.SEARCH_COUPONS.equals(info)) {
                QApplication.getTabBarInfo().setSearchSelected(TabInfo.SEARCH_COUPONS);
            }
            if (TabInfo.SEARCH_SHOP.equals(info)) {
                QApplication.getTabBarInfo().setSearchSelected(TabInfo.SEARCH_SHOP);
            }
            setCurrentTab(info);
        }

    }
}
