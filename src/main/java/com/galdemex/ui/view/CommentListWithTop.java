/*
 * Wraps an inflated comment_list layout and forwards retrieval and the shop detail to the
 * CommentListView inside it. getView returns the root to place on screen, and setShopDetail must
 * be called before doRetrieve.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galdemex.R;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.ui.base.Refreshable;

public class CommentListWithTop implements Refreshable {

	private final View self;
	private CommentListView clistView;
	private LayoutInflater mInflater;
	
	public CommentListWithTop(Context context) {
		mInflater = LayoutInflater.from(context);
		self = mInflater.inflate(R.layout.comment_list, null);
		clistView = (CommentListView) self.findViewById(R.id.comment_listview);
	}
	
	public View getView() {
		return self;
	}

	@Override
	public void doRetrieve() {
		clistView.doRetrieve();
	}
	
	public void setShopDetail(ShopDetail sd) {
		clistView.setShopDetail(sd);
	}
}
