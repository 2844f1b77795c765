/*
 * Keyword search entry screen. It lists stored past searches, and tapping one copies it into the
 * edit box. The search button sends type, distance and the keyword to
 * PeripherySearchResultActivity, saves the keyword to history and closes this screen. The delete
 * row erases all stored history and hides the list.
 */
package com.galdemex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galdemex.R;
import com.galdemex.logic.model.SearchedInfo;
import com.galdemex.service.adapter.DbAdapterFactory;
import com.galdemex.util.log.ActionLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 周边搜索首页
 */
public class PeripherySearchActivity extends AbstractActivity implements View.OnClickListener {

	/**
	 * Copied unchanged from the "type" extra and forwarded with each search.
	 */
	private String type = "";
	/**
	 * The search radius sent with every search: the caller's "distance" extra, else 5000.
	 */
	private int distance = 5000;
    private SearchedInfo searchedInfo;
    private Button periphery_search_top_btn;
    private EditText periphery_search_edit;
    private ListView periphery_search_info_listview;
    private View periphery_search_delete_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The caller must supply extras, since getExtras() is dereferenced without a check.
		type = this.getIntent().getExtras().getString("type");
		distance = this.getIntent().getExtras().getInt("distance", distance);
		// requestWindowFeature has to come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        //保持屏幕为亮屏状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        searchedInfo = new SearchedInfo();
		setContentView(R.layout.periphery_search);
		init();
	}


	private void init() {
		
		periphery_search_top_btn = (Button)findViewById(R.id.periphery_search_top_btn);
		periphery_search_top_btn.setOnClickListener(this);
		
		periphery_search_edit = (EditText)findViewById(R.id.periphery_search_edit);
		
		periphery_search_info_listview = (ListView) findViewById(R.id.periphery_search_info_listview);
		// Each stored record becomes a map under the key "content", which SimpleAdapter binds to
		// search_shop_item_textview.
		List<SearchedInfo> list = DbAdapterFactory.getSearchedInfoDbAdapter().findAllInfo();
		ArrayList<Map<String,String>> listItems = new ArrayList<Map<String,String>>();
		for (int i = 0; i < list.size(); i++) {
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("content", list.get(i).getContent());
			listItems.add(map);
		}
		// With no history, no adapter or click listener is set and the list stays empty.
		if(listItems == null || listItems.size() == 0) {
			
		} else {
		  SimpleAdapter historyAdapter = new SimpleAdapter(this,
	                 listItems,
	                 R.layout.search_history_item,
	                 new String[] {"content"},
	                 new int[] {R.id.search_shop_item_textview});
			periphery_search_info_listview.setAdapter(historyAdapter);
			
            periphery_search_info_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				// The item is the map built above; a tap only fills the edit box and does not
    				// start a search.
    				HashMap<String, String> map=(HashMap<String, String>) parent.getItemAtPosition(position);
    		        String content = map.get("content");
    				periphery_search_edit.setText(content);					
    			}
    		});
		}
		
		periphery_search_delete_layout = findViewById(R.id.periphery_search_delete_layout);
		periphery_search_delete_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Erases every stored search. The list is hidden rather than emptied, and it stays
				// hidden until the screen is created again.
				DbAdapterFactory.getSearchedInfoDbAdapter().deleteAllInfo();
				periphery_search_info_listview.setVisibility(View.GONE);
			}
		});
		
	}


	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}


	public void onClick(View v) {
		Bundle b ;
		Intent intent;
		
		switch(v.getId()) {
		case R.id.periphery_search_top_btn :
			String info = periphery_search_edit.getText().toString();
			// Empty text shows a prompt and keeps the user on this screen.
			if(info != null && !"".equals(info)) {
				intent = new Intent(this, PeripherySearchResultActivity.class);
				b = new Bundle();
				b.putString("type", type);
				b.putInt("distance", distance);
				b.putString("info", info);
				intent.putExtras(b);
				startActivity(intent);
				ActionLog.SEARCH_CHOOSE_KEYWORD();
				// The same SearchedInfo instance gets the new keyword on each search before it is
				// stored.
				searchedInfo.setContent(info);
				DbAdapterFactory.getSearchedInfoDbAdapter().addSearchedInfo(searchedInfo);
				// Finishing here means back from the results skips this screen.
				finish();
			} else {
				tip("请输入搜索信息");
			}
			break;
		}
		
	}
}
