/*
 * Wraps the shared ImageLoader with a fixed start-up configuration and load helpers that differ
 * only in the handler they give to ImageLoader.start. Plain loads hand the ImageView straight to
 * the loader. The other helpers wrap it in a handler subclass that acts on the finished bitmap:
 * CornersHandler rounds it through Drawables.getCornersBitmap, ProgressHandler hides a progress
 * bar, and BigPictureHandler shows the bitmap itself and makes the view open it in a
 * BigPictureDialog. All helpers are static and share the one loader set up by init with 10 threads
 * and 1 HTTP retry.
 */
package com.galdemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galdemex.QApplication;
import com.galdemex.droidfu.imageloader.ImageLoader;
import com.galdemex.droidfu.imageloader.ImageLoaderHandler;
import com.galdemex.ui.base.BigPictureDialog;

/**
 * 基于 {@link ImageLoader}的扩展
 */
public class ImageloaderUtil {

    /**
     * 线程 默认值
     */
    private final static int DEFAULT_THREAD_NUMBERS = 10;

    private final static int DEFAULT_HTTP_RETRY_TIMES = 1;

    /**
     * Angle used by CornersHandler when a loadCorners overload without an angle argument was
     * called.
     */
    private final static int DEFAULT_CORNERS_ANGLE = 30;

    public static final void init() {
        ImageLoader.initialize(QApplication.mContext,
                DEFAULT_THREAD_NUMBERS,
                DEFAULT_HTTP_RETRY_TIMES);
    }

    public static void load(String imageUrl, final ImageView imageView) {
        ImageLoader.start(imageUrl, imageView);
    }

    public static void load(final String imageUrl, final ImageView imageView,
                            final Drawable onLoadingDrawable, Drawable errorDrawable) {
        ImageLoader.start(imageUrl, imageView, onLoadingDrawable, errorDrawable);
    }

    public static void load(String imageUrl, ImageLoaderHandler handler, Drawable onLoading, Drawable errorDrawable) {
        ImageLoader.start(imageUrl, handler, onLoading, errorDrawable);
    }

    /**
     * Overloads without an angle leave the handler's angle null, so the default is filled in only
     * when the bitmap arrives.
     */
    public static void loadCorners(final String imageUrl, final ImageView imageView) {
        ImageLoader.start(imageUrl, new CornersHandler(imageView, imageUrl));
    }

    public static void loadCorners(final String imageUrl, final ImageView imageView,
                                   final Drawable onLoadingDrawable, Drawable errorDrawable) {
        // Each corner overload differs only in which CornersHandler constructor it uses; the
        // loading and error drawables also still go to the loader itself.
        ImageLoader.start(imageUrl, new CornersHandler(imageView, imageUrl, errorDrawable),
                onLoadingDrawable, errorDrawable);
    }

    public static void loadCorners(final String imageUrl, final ImageView imageView, int cornersAngle) {
        ImageLoader.start(imageUrl, new CornersHandler(imageView, imageUrl, cornersAngle));
    }

    public static void loadCorners(final String imageUrl, final ImageView imageView,
                                   final Drawable onLoadingDrawable, Drawable errorDrawable, int cornersAngle) {
        ImageLoader.start(imageUrl, new CornersHandler(imageView, imageUrl, errorDrawable, cornersAngle),
                onLoadingDrawable, errorDrawable);
    }

    /**
     * No loading drawable is passed, so the caller's ProgressBar serves as the loading indicator
     * until ProgressHandler hides it.
     */
    public static void loadByProgress(final String imageUrl, final ImageView imageView, Drawable errorDrawable, ProgressBar progressBar) {
        ImageLoader.start(imageUrl, new ProgressHandler(imageView, imageUrl, errorDrawable, progressBar), null, errorDrawable);
    }

    public static void loadBigPicture(String imageUrl, ImageView imageView,
                                      Drawable onLoadingDrawable, Drawable errorDrawable, Context context) {
        // The view shows the bitmap the loader delivers; the dialog later reads the image back
        // from the cache by the same URL.
        ImageLoader.start(imageUrl, new BigPictureHandler(imageView, imageUrl, errorDrawable, context), onLoadingDrawable, errorDrawable);
    }

    private static class CornersHandler extends ImageLoaderHandler {
        /**
         * Null means no angle was given; handleImageLoaded replaces it with DEFAULT_CORNERS_ANGLE
         * on the first result, so loadCorners(url, view) ends up rounding with 30.
         */
        private Integer angle = null;

        public CornersHandler(ImageView imageView, String imageUrl) {
            super(imageView, imageUrl);
        }

        public CornersHandler(ImageView imageView, String imageUrl, int angle) {
            super(imageView, imageUrl);
            this.angle = angle;
        }

        public CornersHandler(ImageView imageView, String imageUrl, Drawable errorDrawable) {
            super(imageView, imageUrl, errorDrawable);
        }

        public CornersHandler(ImageView imageView, String imageUrl, Drawable errorDrawable, int angle) {
            super(imageView, imageUrl, errorDrawable);
            this.angle = angle;
        }

        @Override
        protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
            if (angle == null) {
                /** 设置默认角度 */
                angle = DEFAULT_CORNERS_ANGLE;
            }
            // A null bitmap is passed on unchanged, as there is nothing to round.
            if (bitmap != null) {
                bitmap = Drawables.getCornersBitmap(bitmap, angle);
            }
            return super.handleImageLoaded(bitmap, msg);
        }
    }

    private static class ProgressHandler extends ImageLoaderHandler {
        private ProgressBar progressBar;

        public ProgressHandler(ImageView imageView, String url, Drawable errorDrawable, ProgressBar progressBar) {
            super(imageView, url, errorDrawable);
            this.progressBar = progressBar;
        }

        @Override
        protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
            // INVISIBLE rather than GONE keeps the bar's layout space, so nearby views do not
            // shift when the image arrives; the bar is hidden whether or not a bitmap came back.
            progressBar.setVisibility(View.INVISIBLE);
            return super.handleImageLoaded(bitmap, msg);
        }
    }

    /**
     * 加载大图的处理器
     */
    static class BigPictureHandler extends ImageLoaderHandler {
        /**
         * Kept here as well as in the base class because handleImageLoaded replaces the base
         * display step and needs the view, URL and error drawable itself.
         */
        private ImageView imageView;

        String imageUrl;

        private Drawable errorDrawable;

        /**
         * Used only to build the BigPictureDialog when the view is clicked.
         */
        Context mContext;

        public BigPictureHandler(ImageView imageView, String imageUrl, Drawable errorDrawable, Context context) {
            super(imageView, imageUrl, errorDrawable);
            this.imageView = imageView;
            this.imageUrl = imageUrl;
            this.errorDrawable = errorDrawable;
            this.mContext = context;
        }

        /**
         * Unlike the other handlers, this never calls the base handleImageLoaded, so the view is
         * updated only by the code below.
         */
        @Override
        protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
            // check if the image view is still bound to this task
            boolean handled = false;
            // The tag is cast to String, so the view's tag must be a String or null. When it does
            // not match, the result is dropped and false is returned.
            String tag = (String) imageView.getTag();
            if (imageUrl.equals(tag)) {
                handled = true;
                // The cache is checked up front because the click listener reads the image back
                // from it, so a loader without a cache is treated as a setup error.
                if (ImageLoader.getImageCache() == null) {
                    throw new IllegalStateException("BigPictureHandler handleImageLoaded imageCache must not be null!");
                }

                if (bitmap != null) {
                    // The listener captures imageUrl, so each click re-reads the cached bitmap
                    // instead of holding the one delivered here.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 从缓存中读取大图，不使用内存缓存
                            Bitmap bitmap = ImageLoader.getImageCache().getBitmap(imageUrl, false);
                            new BigPictureDialog(mContext, bitmap).show();
                        }
                    });
                } else {
                    // With no bitmap the error drawable must be a BitmapDrawable, since its bitmap
                    // is what the view shows. The click listener is removed so the placeholder
                    // does not open the dialog.
                    bitmap = ((BitmapDrawable) errorDrawable).getBitmap();
                    imageView.setOnClickListener(null);
                }
                imageView.setImageBitmap(bitmap);
            }
            return handled;
        }
    }

}
