/*
 * Fills a GridView with one row of photo thumbnails, at most maxSize of them. build is the only
 * entry point. The constructor trims the list, attaches an adapter that reads the trimmed list,
 * and sets the column count to maxSize.
 */
package com.galdemex.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdemex.R;
import com.galdemex.logic.model.PhotoInfo;
import com.galdemex.util.ImageloaderUtil;

import java.util.List;

public class OneRowGridView {

    private GridView gridView;
    private Context mContext;
    private OneRowAGridViewAdapter adapter;
    private List<PhotoInfo> photoList;
    private int maxSize;

    private OneRowGridView(GridView gridView, int maxSize, List<PhotoInfo> photoList, Context context) {
        this.gridView = gridView;
        this.mContext = context;
        this.maxSize = maxSize;
        // Shorter lists are used whole; otherwise subList keeps the first maxSize entries.
        // Example: 5 photos with maxSize 3 show 3, and 2 photos with maxSize 3 show 2.
        if (photoList.size() < maxSize) {
            this.photoList = photoList;
        } else {
            this.photoList = photoList.subList(0, maxSize);
        }
        adapter = new OneRowAGridViewAdapter(mContext);
        this.gridView.setAdapter(adapter);
        setGridStyle();
    }

    private void setGridStyle() {
        // The column count is maxSize, not the photo count, so a short list leaves columns empty.
        gridView.setNumColumns(maxSize);
    }

    /**
     * The new object is reachable through the adapter it sets on the grid, so nothing is returned.
     */
    public static void build(GridView gridView, int maxSize, List<PhotoInfo> photoList, Context context) {

        new OneRowGridView(gridView, maxSize, photoList, context);

    }


    private class OneRowAGridViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public OneRowAGridViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(R.layout.photo_item, null);
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.photo_imageview);
            setImageSize(imageView);

            PhotoInfo pi = photoList.get(position);
            ImageloaderUtil.loadCorners(pi.getPhotoPath(), imageView);

            return convertView;
        }

        private void setImageSize(ImageView imageView) {
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay();

            // Each image gets a fixed 60 by 60 size. LayoutParams takes pixels, so the physical
            // size changes with screen density.
            int imageSize = 60;
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    imageSize, imageSize);
            imageView.setLayoutParams(param);

        }

    }

}
