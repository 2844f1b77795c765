/*
 * Shows four help pictures in a swipeable ViewFlow, starting at the first, and closes itself when
 * the user swipes left on the last one. HelpAdapter turns each position into a view whose
 * background is the drawable id at that index of helpPics. PreTouch receives touch events before
 * the ViewFlow does. It keeps the down and up coordinates in activity fields so a press and its
 * release can be compared across two separate calls.
 */
package com.galdemex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.galdemex.R;
import com.galdemex.ui.widget.ViewFlow;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AbstractActivity {

    /**
     * Drawable ids of the help pages in display order; its size is the page count the adapter
     * reports, and index 3 is the last page.
     */
    private List<Integer> helpPics;
    private ViewFlow viewFlow;
    private final static int START_INDEX = 0;
    private HelpAdapter adapter;

    /**
     * Touch coordinates shared by successive preOnTouch calls: downX and downY are written on
     * ACTION_DOWN and read when ACTION_UP arrives, together with upX and upY.
     */
    float downX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏访问没有标题栏的资源
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮
        setContentView(R.layout.hot_menu_photo2);

        helpPics = new ArrayList<Integer>();
        helpPics.add(R.drawable.help_1);
        helpPics.add(R.drawable.help_2);
        helpPics.add(R.drawable.help_3);
        helpPics.add(R.drawable.help_4);

        viewFlow = (ViewFlow) findViewById(R.id.shop_photo_view_flow);
        adapter = new HelpAdapter(getSelfActivity());

        // START_INDEX 0 opens the flow on help_1, and the PreTouch hook lets the activity react to
        // swipes before ViewFlow handles them.
        viewFlow.setAdapter(adapter, START_INDEX);
        viewFlow.setPreOnTouchEvent(new PreTouch());

    }

    @Override
    protected AbstractActivity getSelfActivity() {
        return this;
    }

    class DefaultGestureDetector extends GestureDetector.SimpleOnGestureListener {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {// 向左滑动
                Toast.makeText(getSelfActivity(), "向左滑动", Toast.LENGTH_SHORT).show();
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {// 向右滑动
                Toast.makeText(getSelfActivity(), "向右滑动", Toast.LENGTH_SHORT).show();
            }
            return false;
        }

    }


    public class HelpAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        public HelpAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return helpPics.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the drawable id stored at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View helpView = null;
            ImageView helpPic = null;

            // Each call inflates its own help_item view and sets the page's drawable as the
            // ImageView background, so the result depends only on position.
            helpView = mInflater.inflate(R.layout.help_item, null);
            helpPic = (ImageView) helpView.findViewById(R.id.help_imageview);
            helpPic.setBackgroundResource(helpPics.get(position));
            return helpView;
        }
    }

    private class PreTouch implements ViewFlow.PreOnTouchEvent {

        @Override
        public void preOnTouch(MotionEvent ev, int currentAdapterIndex) {
            // Swipe handling applies only on the last of the four pages; on other pages this hook
            // does nothing and ViewFlow handles the gesture as usual.
            if (currentAdapterIndex == 3) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stored in fields because the matching ACTION_UP comes in a later call.
                        downX = ev.getX();
                        downY = ev.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = ev.getX();
                        upY = ev.getY();
                        // A zero down coordinate is treated as no recorded press, so a release is
                        // ignored unless a down at a nonzero point came first.
                        if ((downX != 0) && (downY != 0)) {
                            //left and right
                            if (downX > upX) {
                                // A leftward swipe that moves further across than up or down ends
                                // the help screen. For example, down at (500, 300) and up at (200,
                                // 320): 500 > 200 and 20 < 300, so finish() runs.
                                if (Math.abs(upY - downY) < Math.abs(downX - upX)) {
                                    finish();
                                }
                            }
                            if (downX < upX) {
                                if (Math.abs(upY - downY) < Math.abs(downX - upX)) {
                                }
                            }
                            //up and down
                            if (downY < upY) {
                                if (Math.abs(upX - downX) < Math.abs(upY - downY)) {
                                }

                            }
                            if (downY > upY) {
                                if (Math.abs(upX - downX) < Math.abs(upY - downY)) {
                                }
                            }
                        }

                        break;
                }
            }

        }
    }


    float upX;
    float downY;
    float upY;

}
