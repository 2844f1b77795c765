// Stand-in for Polidea's android-coverflow (pl.polidea.coverflow): CoverFlow, here a plain Gallery. Of the
// app's CoverFlow attributes (R.styleable.CoverFlow) it reads imageWidth and imageHeight, the size of each
// image; the app draws reflections itself (ReflectingImageLoaderHandler).
package pl.polidea.coverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.galdemex.R;

public class CoverFlow extends Gallery {

	private final int imageWidth;
	private final int imageHeight;

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverFlow);
		imageWidth = a.getDimensionPixelSize(R.styleable.CoverFlow_imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageHeight = a.getDimensionPixelSize(R.styleable.CoverFlow_imageHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
		a.recycle();
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (adapter instanceof AbstractCoverFlowImageAdapter) {
			((AbstractCoverFlowImageAdapter) adapter).setImageSize(imageWidth, imageHeight);
		}
		super.setAdapter(adapter);
	}
}
