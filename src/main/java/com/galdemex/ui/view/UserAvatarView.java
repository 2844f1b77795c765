package com.galdemex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The commenter's photo in a comment row (comment_list_item, id user_photo); the image loader
 * fills it like any ImageView.
 */
public class UserAvatarView extends ImageView {

	/**
	 * Only the XML constructor exists, so this view can be inflated but not built from a Context
	 * alone.
	 */
	public UserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
