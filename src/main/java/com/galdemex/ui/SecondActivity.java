/*
 * Builds a test screen with a row of page indicator dots and a button that puts fixed text into a
 * text view. Two setLayoutPageView overloads rebuild the dots, pagenum capped at TOTAL_PAGE
 * decides how many, and one dot is drawn as selected. onCreate uses the overload that takes an
 * index and passes 2.
 */
package com.galdemex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdemex.R;

public class SecondActivity extends Activity {
	
	private TextView textView;
	public static final int WINDOW_WIDTH = 480;
	private LinearLayout pageLayout;
	private ImageView pageImageview;
	public static final int PAGE_WIDTH = 33;
	/**
	 * The first dot's left margin is MARGIN_LEFT + 2, which is 35; every other dot uses 20.
	 */
	public static final int MARGIN_LEFT = 33;
	public static final int TOTAL_PAGE = 10; 
	/**
	 * The dot count is fixed at 10, which equals TOTAL_PAGE, so ten dots are drawn.
	 */
	private int pagenum = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        pageLayout = (LinearLayout)this.findViewById(R.id.pagination);
        // With pagenum 10 and index 2, this produces ten dots with the third one selected. The
        // same layout object is returned and reassigned.
        pageLayout = this.setLayoutPageView(pageLayout,2);
        textView = (TextView)this.findViewById(R.id.text);
        Button b = (Button)this.findViewById(R.id.textbtn);
        b.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				textView.setText("YYYYYYYY");
			}
        	
        });
    }
    // 生成分页指示点（最多10个），第一页为选中状态
    public LinearLayout setLayoutPageView(LinearLayout pageLayout){
    	// If pagenum is 0 or less, the layout is returned untouched and keeps any dots it already
    	// had.
    	if (pagenum > 0) {
			int temppagenum = pagenum;
			if (pagenum > TOTAL_PAGE) {
				temppagenum = TOTAL_PAGE;
			}

			// Old dots are cleared first so that repeated calls replace the row rather than append
			// to it.
			if (pageLayout.getChildCount() > 0) {
				pageLayout.removeAllViews();
			}

			for (int i = 0; i < temppagenum; i++) {
				// pageImageview is overwritten on every pass and ends up holding the last dot.
				pageImageview = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == 0) {
					params.leftMargin = SecondActivity.MARGIN_LEFT + 2;
					pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageselect_new));
				} else {
					params.leftMargin = 20;
					pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageunselect_new));
				}
				pageImageview.setLayoutParams(params);
				pageLayout.addView(pageImageview, i);
			}
			return pageLayout;
		} else {
			return pageLayout;
		}
    }
    // 生成分页指示点（最多10个），curpageindex 对应的页为选中状态
    public LinearLayout setLayoutPageView(LinearLayout pageLayout, int curpageindex){
    	if (pagenum > 0) {
    		int temppagenum = pagenum;
			if (pagenum > TOTAL_PAGE) {
				temppagenum = TOTAL_PAGE;
			}

			if (pageLayout.getChildCount() > 0) {
				pageLayout.removeAllViews();
			}

			for (int i = 0; i < temppagenum; i++) {
				pageImageview = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Index 0 takes the same path as the one-argument overload: the first dot is
				// selected at margin 35, and the others are unselected at 20.
				if (curpageindex == 0) {
					if (i == curpageindex) {
						params.leftMargin = SecondActivity.MARGIN_LEFT + 2;
						pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageselect_new));
					} else {
						params.leftMargin = 20;
						pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageunselect_new));
					}
				} else {
					// For any other index, the first dot stays unselected with margin 35, and only
					// the dot at curpageindex is selected. An index that is negative or at least
					// the dot count leaves every dot unselected.
					if (i == 0) {
						params.leftMargin = SecondActivity.MARGIN_LEFT + 2;
						pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageunselect_new));
					} else {
						if (i == curpageindex) {
							params.leftMargin = 20;
							pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageselect_new));
						} else {
							params.leftMargin = 20;
							pageImageview.setImageDrawable(getResources().getDrawable(R.drawable.pageunselect_new));
						}
					}
				}
				pageImageview.setLayoutParams(params);
				pageLayout.addView(pageImageview, i);
			}
			return pageLayout;
		} else {
			return pageLayout;
		}
    }
    
    
}
