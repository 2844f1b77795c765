/*
 * Feeds a grid with one image view per URL in a list, handing each image fetch to ImageLoader
 * along with the loading and failure drawables the caller supplies. The list is the only source
 * for the count, the items and the views, and setPhotoUrls can swap it; positions also serve as
 * item ids.
 */
package com.galdemex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdemex.R;
import com.galdemex.droidfu.imageloader.ImageLoader;

import java.util.List;

public class GridThumbnailAdapter extends BaseAdapter {

    private List<String> mPhotoUrls;
    private Drawable mPlaceholderDrawable;
    private Context mContext;
    private LayoutInflater mInflater;
    private Drawable mLoadingDrawable, mFailDrawable;

    public GridThumbnailAdapter(Context context, List<String> imageUrls, int placeholderRes, Drawable loadingDrawable, Drawable failDrawable) {
        mPhotoUrls = imageUrls;
        mContext = context;
        mPlaceholderDrawable = mContext.getResources().getDrawable(placeholderRes);
        mInflater = LayoutInflater.from(mContext);
        mLoadingDrawable = loadingDrawable;
        mFailDrawable = failDrawable;
    }

    /**
     * Swaps the backing list; getCount, getItem and getView read the new list from their next call
     * on.
     */
    public void setPhotoUrls(List<String> photos) {
        mPhotoUrls = photos;
    }

    @Override
    public int getCount() {
        return mPhotoUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotoUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView im;
        String url = mPhotoUrls.get(position);
        // A recycled cell is reused as it is, and a fresh testimgview layout is inflated only when
        // the grid offers none.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.testimgview, null);
        im = (ImageView) convertView.findViewById(R.id.image);

        // A null entry still yields a cell, but no load starts, so a recycled cell keeps whatever
        // image it last showed.
        if (url != null) {
            ImageLoader.start(url, im, mLoadingDrawable, mFailDrawable);
        }
        return convertView;
    }
}
