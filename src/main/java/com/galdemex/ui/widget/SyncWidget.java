/*
 * Builds a row of four sync-toggle icons and keeps a 0/1 flag per platform saying whether syncing
 * to it is on. updateSyncStatus runs GetSyncIndexTask with a progress dialog. The task stores its
 * result in syncStatus and passes it to setValues, which colors each icon, sets flags to 1 where a
 * platform is on and attaches the click listeners. onClick then turns a flag off, or turns it on
 * only when syncStatus reports that platform as bound; otherwise it opens SyncActivity.
 * setValues(Map) writes the flags out as request parameters, and getView returns the inflated
 * layout for the host to add.
 */
package com.galdemex.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdemex.R;
import com.galdemex.logic.model.SyncStatus;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.SyncActivity;
import com.galdemex.util.Commons;

import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：微博同步组件
 */

public class SyncWidget implements View.OnClickListener {
    // 页面的 Context
    private Context mContext;

    // Layout加载器
    private final LayoutInflater mInflater;

    // 组件根layout
    private final LinearLayout syncLayout;

    /**
     * Set only from GetSyncIndexTask's result. onClick reads it when an icon whose flag is 0 is
     * tapped, so it must be loaded before then.
     */
    private SyncStatus syncStatus;
    // 新浪微博
    private ImageView sinaView;
    // qq
    private ImageView qqView;
    // 开心
    private ImageView kaixinView;
    // 人人
    private ImageView renrenView;

    // 用于表示是否同步微博
    private int sinaValue = 0;
    /**
     * Each flag is 1 when syncing to that platform is on and 0 when it is off; setValues(Map)
     * sends these values as strings.
     */
    private int qqValue = 0;
    private int renrenValue = 0;
    private int kaixinValue = 0;

    private ProgressDialog progressDialog;

    /**
     * The same object as syncLayout, returned by getView.
     */
    private View self;

    /**
     * 构造方法，通过资源文件，可以加载出布局文件转化成View对象。
     * 
     * @param context
     *            页面的 Context
     */
    public SyncWidget(final Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the widget only appears once the host adds getView() to a
        // container.
        syncLayout = (LinearLayout) mInflater.inflate(R.layout.sync_widget_layout, null);
        sinaView = (ImageView) syncLayout.findViewById(R.id.sync_sina_imageview);
        qqView = (ImageView) syncLayout.findViewById(R.id.sync_qq_imageview);
        kaixinView = (ImageView) syncLayout.findViewById(R.id.sync_kaixin_imageview);
        renrenView = (ImageView) syncLayout.findViewById(R.id.sync_renren_imageview);

        self = syncLayout;
    }

    /**
     * 更新同步图标状态
     */
    public void updateSyncStatus() {
        progressDialog = Commons.getNoTitleProgressDialog(mContext, R.string.PROGRESS_LOADING);
        GetSyncIndexTask task = new GetSyncIndexTask(progressDialog);
        // The task is started with run() on the spot, and the dialog from Commons is passed to its
        // constructor.
        task.run();
    }

    /**
     * 设置同步图片初始值
     * 
     * @param hasSina
     *            新浪微博
     * @param hasQq
     *            qq
     * @param hasKaixin
     *            开心
     * @param hasRenren
     *            人人
     */
    public void setValues(boolean hasSina, boolean hasQq, boolean hasKaixin, boolean hasRenren) {
        // A true argument sets the flag to 1 and shows the colored icon. A false argument only
        // grays the icon and leaves the flag as it was, so a flag set to 1 earlier stays 1.
        if (hasSina) {
            this.sinaValue = 1;
            sinaView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sina));
        } else {
            sinaView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sina_gray));
        }

        if (hasQq) {
            this.qqValue = 1;
            qqView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.qq));
        } else {
            qqView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.qq_gray));
        }

        if (hasKaixin) {
            this.kaixinValue = 1;
            kaixinView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.kaixin));
        } else {
            kaixinView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.kaixin_gray));
        }

        if (hasRenren) {
            this.renrenValue = 1;
            renrenView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.renren));
        } else {
            renrenView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.renren_gray));
        }

        // Listeners are attached only here, so the icons ignore taps until setValues has run once.
        sinaView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        kaixinView.setOnClickListener(this);
        renrenView.setOnClickListener(this);
    }

    /**
     * 控制同步的显示状态
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sync_sina_imageview:
            // Tapping an icon that is on turns it off. Tapping an icon that is off turns it on
            // only if syncStatus reports the platform as bound; otherwise it opens SyncActivity
            // and leaves the flag unchanged. Example: with sinaValue 0, isTsina() false leads to
            // goBind, and isTsina() true sets sinaValue to 1. The other three cases work the same
            // way.
            if (sinaValue == 1) {
                sinaView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sina_gray));
                sinaValue = 0;
            } else {
                if (!syncStatus.isTsina() || sinaValue != 0) {
                    goBind();
                } else {
                    sinaValue = 1;
                    sinaView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sina));
                }
            }
            break;
        case R.id.sync_qq_imageview:
            if (qqValue == 1) {
                qqView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.qq_gray));
                qqValue = 0;
            } else {
                if (!syncStatus.isTqq() || qqValue != 0) {
                    goBind();
                } else {
                    qqValue = 1;
                    qqView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.qq));
                }
            }
            break;
        case R.id.sync_kaixin_imageview:
            if (kaixinValue == 1) {
                kaixinView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.kaixin_gray));
                kaixinValue = 0;
            } else {
                if (!syncStatus.isKaixin001() || kaixinValue != 0) {
                    goBind();
                } else {
                    kaixinValue = 1;
                    kaixinView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.kaixin));
                }
            }
            break;
        case R.id.sync_renren_imageview:
            if (renrenValue == 1) {
                renrenView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.renren_gray));
                renrenValue = 0;
            } else {
                if (!syncStatus.isRenren() || renrenValue != 0) {
                    goBind();
                } else {
                    renrenValue = 1;
                    renrenView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.renren));
                }
            }
            break;
        default:
            break;
        }
    }

    private void goBind() {
        // Started from the widget's Context. The flags are not refreshed when the user comes back
        // unless updateSyncStatus is called again.
        Intent syncintent = new Intent(mContext, SyncActivity.class);
        mContext.startActivity(syncintent);
    }

    /**
     * 将各平台的同步状态写入参数表。
     */
    public void setValues(Map<String, String> retmap) {
        // Overwrites any existing entries under these four keys with "0" or "1".
        retmap.put("tqq", String.valueOf(qqValue));
        retmap.put("tsina", String.valueOf(sinaValue));
        retmap.put("renren", String.valueOf(renrenValue));
        retmap.put("kaixin001", String.valueOf(kaixinValue));
    }

    public View getView() {
        return this.self;
    }

    /**
     * 获取同步图标状态信息.
     */
    private class GetSyncIndexTask extends RunHttpTask<SyncStatus> {

        public GetSyncIndexTask(ProgressDialog progressDialog) {
            super(TaskUrl.getSyncIndex(), progressDialog);
        }

        @Override
        protected Object parseJsonRequest(JSONObject result) {
            // Maps the JSON reply onto SyncStatus, whose booleans onClick checks before turning a
            // flag on.
            return parseObject(result, SyncStatus.class);
        }

        @Override
        protected void handleResultOnUIThread(SyncStatus result) {

            // Runs on the UI thread, so setValues can update the ImageViews here. It also makes
            // syncStatus non-null before any click listener exists.
            syncStatus = result;
            setValues(syncStatus.isTsina(), syncStatus.isTqq(), syncStatus.isKaixin001(), syncStatus.isRenren());

        }

    }

}
