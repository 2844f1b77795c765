/*
 * Header view for a comment list: it inflates its layout into itself, shows a shop's name, cost
 * and level, and starts ShareCommentActivity from its button. init runs from both constructors, so
 * the child views exist before setValues is called.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdemex.R;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.ui.ShareCommentActivity;

public class CommentListHead extends RelativeLayout {
	private Context mContext;
	private View self;
	private LayoutInflater mInflater;
	private TextView shopNameText;
	private TextView perCostText;
	private RatingBar ratingBar;
	private Button commentBtn;
	
	public CommentListHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommentListHead(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Inflating with this as the root adds the layout as children, which is why the
		// findViewById calls below find these ids.
		self = mInflater.inflate(R.layout.discount_coupon_list_header, this);
		shopNameText = (TextView)findViewById(R.id.shop_name);
		perCostText = (TextView)findViewById(R.id.per_capita_textview);
		ratingBar = (RatingBar)findViewById(R.id.level_ratingBar);
		commentBtn = (Button)findViewById(R.id.comment_btn);
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras, so the started activity is not told which shop the
				// header shows.
				Intent intent = new Intent(mContext,ShareCommentActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Needs a non-null ShopDetail; the level goes through Float.valueOf before reaching the rating
	 * bar.
	 */
	public void setValues(ShopDetail sd){
		shopNameText.setText(sd.getName());
		perCostText.setText(sd.getCost());
		ratingBar.setRating(Float.valueOf(sd.getLevel()));
	}
}
