// Stand-in for Polidea's android-coverflow (pl.polidea.coverflow), in the app's modified form:
// AbstractCoverFlowImageAdapter, whose views are ImageViews showing createBitmap(position), which
// loadBitmap(imageView, position) may then fill in.
package pl.polidea.coverflow;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public abstract class AbstractCoverFlowImageAdapter extends BaseAdapter {

	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * The size of each image view, from the CoverFlow's imageWidth and imageHeight.
	 */
	void setImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public Object getItem(int position) {
		return createBitmap(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(parent.getContext());
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageBitmap(createBitmap(position));
		loadBitmap(imageView, position);
		return imageView;
	}

	protected abstract Bitmap createBitmap(int position);

	protected abstract void loadBitmap(ImageView imageView, int position);
}
