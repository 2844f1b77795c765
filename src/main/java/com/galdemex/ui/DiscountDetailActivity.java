/*
 * Shows one discount coupon fetched from the server and lets a logged-in user send it to a phone,
 * collect or uncollect it, and share it through a sync dialog. getExtra reads the coupon id and
 * starts the detail request, and that request's task fills the views found in init, animates them
 * in, and sets the collect button from the coupon's hasStore flag. The shared hasStore field
 * decides both which collect URL is requested and which button style is shown, and it changes only
 * after the server confirms a collect request. Each request builds a new progress dialog, stores
 * it in the single progressDialog field, and registers its task with the task manager.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.logic.model.DiscountCoupon;
import com.galdemex.logic.model.GetDefaultPic;
import com.galdemex.task.AbsHttpAsyncTask.TaskAction;
import com.galdemex.task.AbsHttpTaskHandler;
import com.galdemex.task.HttpProgressAsyncTask;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.base.ElasticScrollView;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.widget.SyncWidget;
import com.galdemex.ui.widget.TopBarWidget;
import com.galdemex.util.Commons;
import com.galdemex.util.DateTimeUtils;
import com.galdemex.util.ImageloaderUtil;
import com.galdemex.util.Intents;
import com.galdemex.util.StringUtils;
import com.galdemex.util.log.ActionLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 对应优惠券信息界面(浏览)
 */
public class DiscountDetailActivity extends TopBarFrame implements View.OnClickListener {
	private ElasticScrollView escrollView;
	private Button downLoadBtn;
	private Button collectBtn;
	/**
	 * Last coupon parsed from a detail response; both the full load and the collect-status refresh
	 * replace it.
	 */
	private DiscountCoupon dc;
	/**
	 * Set only when a user who is not logged in taps the collect button.
	 */
	private boolean hasClickCollect = false;
	private EditText phoneEditText;
	private ProgressDialog progressDialog;
	private Button retweetBtn;
    private AlertDialog retweetDialog;
    /**
     * Created anew each time the share dialog opens and null until then, which is why onRestart
     * checks it before use.
     */
    private SyncWidget syncWidget;
    /**
     * Id sent by every request on this screen; filled from the "id" extra in getExtra.
     */
    private String couponId = null;
    /**
     * Whether the coupon is currently collected, as last reported by the server or confirmed by a
     * collect request; it chooses both the collect or cancel URL and the button background.
     */
    private boolean hasStore = false;
    private Drawable defaultDCAvatar;
    private TextView dcDetailTextView;
	private TextView dcDescTextView;
    private ImageView imageView;
    private TextView periodTextView;
    private LinearLayout discountCouponBg;
    private RelativeLayout discountCouponScrollview;
    /**
     * True when the screen was opened from shop info; in that case the top bar's shop button is
     * not offered.
     */
    private boolean isFromShopInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.discount_detail2);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Re-queries the coupon each time the activity returns to the foreground so the collect
        // button reflects the server state. The sync widget status is refreshed too, but only if
        // the share dialog has been opened.
        getIfCollect(couponId);
        if (syncWidget != null) {
            syncWidget.updateSyncStatus();
        }
    }

    @Override
    protected void initTopBar(TopBarWidget topBar) {
        topBar.setLeftBtnHide().setMiddleTextValue(R.string.TOP_BAR_DISCOUNT_COUPON_INFO);
    }

    @Override
	protected void init() {
        // Binds every view that the result callbacks later write to; these must be bound before
        // any detail response is handled.
        discountCouponScrollview = (RelativeLayout)findViewById(R.id.discount_coupon_scrollview);
		dcDescTextView = (TextView) findViewById(R.id.dc_desc_textview);
		dcDetailTextView = (TextView) findViewById(R.id.dc_detail_textview);
        imageView = (ImageView) findViewById(R.id.dc_photo_imageview);
        // Fallback image handed to the image loader for the coupon picture.
        defaultDCAvatar = getResources().getDrawable(R.drawable.default_dc_pic);
		periodTextView = (TextView) findViewById(R.id.dc_period);
		escrollView = (ElasticScrollView) findViewById(R.id.discount_detail_escrollview);
        discountCouponBg = (LinearLayout) findViewById(R.id.discount_coupon_bg_layout);
		downLoadBtn = (Button) findViewById(R.id.download_discount_coupon_btn);
		collectBtn = (Button) findViewById(R.id.collect_discount_coupon_btn);
		retweetBtn = (Button) findViewById(R.id.retweet_discount_coupon_btn);
        // All three buttons route to onClick, which checks login first.
        downLoadBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        retweetBtn.setOnClickListener(this);
	}

    @Override
    protected void getExtra() {
        // Reads the coupon id and the source flag from the launching intent.
        couponId = getIntent().getStringExtra("id");
        isFromShopInfo = getIntent().getBooleanExtra("EXTRA_IS_FROM_SHOP_INFO", false);
        // Without an id extra a fixed id is used, so a detail request is always made.
        if (couponId == null) {
            couponId = "1328";
        }

        if (couponId != null) {
            getData(couponId);
        }
    }

    /**
     * 获取是否已经收藏优惠券
     *
     * @param couponId 优惠券ID
     */
    private void getIfCollect(String couponId) {
        // Reuses the full detail request, but GetIfCollectTask applies only the hasStore flag from
        // its result.
        GetDiscountCouponDetailHandler handler = new GetDiscountCouponDetailHandler(couponId);
        // Overwrites the shared progressDialog field with a new dialog for this request.
        progressDialog = Commons.getNoTitleProgressDialog(this.getSelfActivity(), R.string.PROGRESS_LOADING);
        GetIfCollectTask task = new GetIfCollectTask(handler, TaskAction.DEFAULT, progressDialog);
        task._execute();
        getTaskManager().addTask(task, "获取是否收藏的最新状态");
    }

    /**
     * Fetches coupon detail by id with a GET and parses the response into a DiscountCoupon; both
     * the initial load and the collect-status refresh use it.
     */
    private class GetDiscountCouponDetailHandler extends AbsHttpTaskHandler {
        private String couponId;

        public GetDiscountCouponDetailHandler(String couponId) {
            this.couponId = couponId;
        }

        @Override
        public String getJSON() {
            String url = TaskUrl.getDiscountCouponDetailUrl(couponId);
            String json = httpGet(url);
            return json;
        }

        @Override
        public Object parseJSON(JSONObject jsonObject) {
            return parseObject(jsonObject, DiscountCoupon.class);
        }
    }

    private class GetIfCollectTask extends HttpProgressAsyncTask {

        public GetIfCollectTask(HttpTaskHandler handler, TaskAction action, ProgressDialog progressDialog) {
            super(handler, action, progressDialog);
        }

        @Override
        protected void onHandlerTaskResult(Object taskResult, TaskAction action) {
            // Keeps the refreshed coupon but updates only the collect button style; the rest of
            // the screen stays as first loaded.
            dc = (DiscountCoupon) taskResult;

            hasStore = dc.isHasStore();
            if (hasStore) {
                collectBtn.setBackgroundResource(R.xml.cancel_collect_discount_coupon_btn);
            } else {
                collectBtn.setBackgroundResource(R.xml.collect_discount_coupon_btn);
            }
        }
    }

    /**
     * 获取优惠券详情
     *
     * @param couponId 优惠券id
     */
    private void getData(String couponId) {
        GetDiscountCouponDetailHandler handler = new GetDiscountCouponDetailHandler(couponId);
        progressDialog = Commons.getNoTitleProgressDialog(this.getSelfActivity(), R.string.PROGRESS_LOADING);
        GetDiscountCouponTask task = new GetDiscountCouponTask(handler, TaskAction.DEFAULT, progressDialog);
        task._execute();
        getTaskManager().addTask(task, "获取优惠券详情");
    }

    private class GetDiscountCouponTask extends HttpProgressAsyncTask {

        public GetDiscountCouponTask(HttpTaskHandler handler, TaskAction action, ProgressDialog progressDialog) {
            super(handler, action, progressDialog);
        }

        @Override
        protected void onHandlerTaskResult(Object taskResult, TaskAction action) {
            // Fills the whole screen from the parsed coupon.
            dc = (DiscountCoupon) taskResult;

            // The top-bar shop button appears only when the coupon lists at least one shop and the
            // screen was not opened from shop info. For example, a null or empty shop list leaves
            // the bar unchanged.
            final List<String> shopList = dc.getShopList();
            if (shopList!=null && !shopList.isEmpty() && !isFromShopInfo) {
                getTopBar().setRightBtnName(R.string.TOP_BAR_SHOP_INFO);
                getTopBar().setRightBtnGoSubShopActivity(dc.getId());
            }

            // The content area is revealed only once the data has arrived.
            discountCouponScrollview.setVisibility(View.VISIBLE);

            //显示优惠券图片与描述
            dcDetailTextView.setText(Commons.suitToLinuxStr(dc.getContent()));
            dcDescTextView.setText(Commons.suitToLinuxStr(dc.getResume()));
            // The expiry line is the localized deadline prefix followed by the period as converted
            // by DateTimeUtils.parseApiDay.
            periodTextView.setText(getResources().getString(R.string.DISCOUNT_COUPON_DEADLINE_TO) + DateTimeUtils.parseApiDay(dc.getPeriod()));
            // Loads the full-size picture, showing a loading background meanwhile and the default
            // coupon drawable as the fallback.
            ImageloaderUtil.loadBigPicture(dc.getPhotoPath_source(), imageView, GetDefaultPic.getImageLoadingBg(), defaultDCAvatar, getSelfActivity());
            // The scroll view and the background layout each get their own animation as they
            // become visible.
            escrollView.setVisibility(View.VISIBLE);
            Animation animation_scroll = AnimationUtils.loadAnimation(getSelfActivity(), R.anim.discount_coupon_detail_scroll);
            escrollView.startAnimation(animation_scroll);

            Animation animation_alpha = AnimationUtils.loadAnimation(getSelfActivity(), R.anim.discount_coupon_detail_alpha);
            discountCouponBg.setVisibility(View.VISIBLE);
            discountCouponBg.startAnimation(animation_alpha);

            //显示是否收藏图标
            hasStore = dc.isHasStore();
            // The button style mirrors hasStore: a collected coupon shows the cancel-collect
            // background and any other coupon shows the collect background.
            if (hasStore) {
                collectBtn.setBackgroundResource(R.xml.cancel_collect_discount_coupon_btn);
            } else {
                collectBtn.setBackgroundResource(R.xml.collect_discount_coupon_btn);
            }
        }
    }

    /**
     * Handles the three action buttons. Without a login none of them performs its action, and a
     * collect tap only records hasClickCollect. With a login, download and share open their
     * dialogs, while collect sends its request directly.
     */
    public void onClick(View v) {
        if (!isLogin()) {
            if (v.getId() == R.id.collect_discount_coupon_btn) {
                hasClickCollect = true;
            }
        } else {
            switch (v.getId()) {
                case R.id.download_discount_coupon_btn:
                    // Calls onCreateDialog directly, and that method builds and shows the dialog
                    // itself.
                    onCreateDialog(R.id.download_discount_coupon_btn);
                    break;
                case R.id.collect_discount_coupon_btn:
                    collectDiscountCoupon();
                    break;
                case R.id.retweet_discount_coupon_btn:
                    onCreateDialog(R.id.retweet_discount_coupon_btn);
                    break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case R.id.download_discount_coupon_btn:
                AlertDialog downloadDialog = getTelPhoneDialog(R.string.DIALOG_TITLE_DOWNLOAD_DISCOUNT_COUPON);
                downloadDialog.show();
                break;
            case R.id.retweet_discount_coupon_btn:
                retweetDialog = getSyncDialog(R.string.DIALOG_TITLE_RETWEET_DISCOUNT_COUPON);
                retweetDialog.show();
                // The widget status can be updated only after getSyncDialog has created the
                // widget.
                syncWidget.updateSyncStatus();
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Creates a new SyncWidget on each call and stores it in syncWidget, then wraps its view in a
     * dialog whose send button starts the share request.
     */
    public AlertDialog getSyncDialog(int titleResourceId) {
        syncWidget = new SyncWidget(this.getSelfActivity());
        View syncView = syncWidget.getView();

        return new AlertDialog.Builder(this.getSelfActivity())
                .setTitle(titleResourceId)
                .setView(syncView)
                .setPositiveButton(R.string.DIALOG_SEND, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        retweetDiscountCoupon();
                    }
                })
                .setNegativeButton(R.string.DIALOG_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked cancel */
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Builds the phone-number dialog. The field is prefilled with the user's phone when user info
     * exists, the address-book icon starts a contacts picker with request code 1, and OK downloads
     * the coupon to whatever number is in the field.
     */
    public AlertDialog getTelPhoneDialog(int titleResourceId) {
        LayoutInflater factory = LayoutInflater.from(getSelfActivity());
        View telPhoneView = factory.inflate(R.layout.dialog_edittext_phone, null);
        // Kept in a field so that onActivityResult can write the picked number into the field of
        // the latest dialog.
        phoneEditText = (EditText) telPhoneView.findViewById(R.id.tel_phone_edittext);
        if (Variable.userInfo != null) {
            phoneEditText.setText(Variable.userInfo.getPhone());
        }

        ImageView button = (ImageView) telPhoneView.findViewById(R.id.tel_book_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getSelfActivity().startActivityForResult(Intents.getContactsIntent(), 1);
            }
        });

        return new AlertDialog.Builder(this.getSelfActivity())
                .setTitle(titleResourceId)
                .setView(telPhoneView)
                .setPositiveButton(R.string.DIALOG_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked OK so do some stuff */
                        downDiscountCoupon(phoneEditText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.DIALOG_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked cancel */
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Request code 1 is the contacts picker started from the phone dialog. The picked number
     * replaces the field text and the cursor moves to its end; for example, an 11-character number
     * puts the cursor at position 11.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                // When no data comes back, the field is left unchanged.
                if (data != null) {
                    String number = Intents.getPhoneNumber(data);
                    phoneEditText.setText(number);
                    phoneEditText.setSelection(number.length());
                }
            }
            break;
        }
    }

    /**
     * Sends the share request with the coupon id. The map is passed to syncWidget.setValues before
     * ShareDiscountCouponTask is built from it.
     */
    private void retweetDiscountCoupon() {
        //转发优惠券
        Map<String, String> retweetParams = new HashMap<String, String>();
        retweetParams.put("couponId", couponId);

        syncWidget.setValues(retweetParams);
        progressDialog = Commons.getNoTitleProgressDialog(this.getSelfActivity(), R.string.PROGRESS_SHARE_COUPON);
        ShareDiscountCouponTask shareTask = new ShareDiscountCouponTask(progressDialog, retweetParams);
        shareTask.run("同步优惠券到其他平台", getTaskManager());
    }


    /**
     * POSTs the coupon id and the given phone number through DownloadDiscountCouponHandler, and
     * the task then toasts success or failure.
     */
    private void downDiscountCoupon(String phoneNumber) {
        DownloadDiscountCouponHandler handler = new DownloadDiscountCouponHandler(phoneNumber);
        progressDialog = Commons.getNoTitleProgressDialog(this.getSelfActivity(), R.string.DOWNLOADING_DISCOUNT_COUPON);
        DownloadDiscountCouponTask task = new DownloadDiscountCouponTask(handler, progressDialog);
        task._execute();
        getTaskManager().addTask(task, "下载优惠券");
    }

    /**
     * Sends a collect or cancel-collect request depending on hasStore, and the same flag picks the
     * progress text.
     */
    private void collectDiscountCoupon() {
        CollectDiscountCouponHandler handler = new CollectDiscountCouponHandler();
        if (hasStore) {
            progressDialog = Commons.getNoTitleProgressDialog(this.getSelfActivity(), R.string.PROGRESS_COLLECT_CANCEL_COUPON);
        } else {
            progressDialog = Commons.getNoTitleProgressDialog(this.getSelfActivity(), R.string.PROGRESS_COLLECT_COUPON);
        }
        CollectDiscountCouponTask task = new CollectDiscountCouponTask(handler, progressDialog);
        task._execute();
        getTaskManager().addTask(task, "收藏优惠券");
    }

    /**
     * Posts the share parameters to the share URL and parses a boolean result. Only a true result
     * logs the action and shows a success toast; a false one shows nothing.
     */
    private class ShareDiscountCouponTask extends RunHttpTask<Boolean> {
        public ShareDiscountCouponTask(ProgressDialog progressDialog, Map<String, String> params) {
            super(TaskUrl.getShareCouponUrl(), progressDialog, params);
        }

        @Override
        protected Object parseJsonRequest(JSONObject jsonObject) {
            return parseBoolean(jsonObject);
        }

        @Override
        protected void handleResultOnUIThread(Boolean result) {
            if (result) {
                ActionLog.SHARE_DISCOUNT_COUPON();
                Toast.makeText(getSelfActivity(), getResources().getString(R.string.PROGRESS_SHARE_COUPON_SUCCESS), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class DownloadDiscountCouponTask extends HttpProgressAsyncTask {

        public DownloadDiscountCouponTask(HttpTaskHandler handler, ProgressDialog progressDialog) {
            super(handler, progressDialog);
        }

        @Override
        protected void onHandlerTaskResult(Object taskResult, TaskAction action) {
            // Unboxes the handler's boolean. Both outcomes are reported with a toast, but only
            // success is logged.
            boolean isSend = (Boolean) taskResult;
            if (isSend) {
                ActionLog.SEND_DISCOUNT_COUPON();
                Toast.makeText(getSelfActivity(), getResources().getString(R.string.DOWNLOAD_DISCOUNT_COUPON_SUCCESS), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getSelfActivity(), getResources().getString(R.string.DOWNLOAD_DISCOUNT_COUPON_FAIL), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class DownloadDiscountCouponHandler extends AbsHttpTaskHandler {
        private String phoneNumber;

        public DownloadDiscountCouponHandler(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public String getJSON() {
            String url = TaskUrl.getDownloadDiscountCouponUrl();
            Map<String, String> params = new HashMap<String, String>();
            // couponId is read from the activity when the request runs, not when the handler is
            // created.
            params.put("couponId", couponId);
            params.put("mobile", phoneNumber);
            String json = httpPost(url, params);
            return json;
        }

        @Override
        public Object parseJSON(JSONObject jsonObject) {
            return parseBoolean(jsonObject);
        }
    }

    /**
     * Chooses its URL from hasStore at request time: false requests collect and true requests
     * cancel.
     */
    private class CollectDiscountCouponHandler extends AbsHttpTaskHandler {

        @Override
        public String getJSON() {
            String url;
            if (hasStore) {
                url = TaskUrl.getCancelCollectDiscountCouponUrl(couponId);
            } else {
                url = TaskUrl.getCollectDiscountCouponUrl(couponId);
            }
            String json = httpGet(url);
            return json;
        }

        @Override
        public Object parseJSON(JSONObject jsonObject) {
            return parseBoolean(jsonObject);
        }
    }

    private class CollectDiscountCouponTask extends HttpProgressAsyncTask {

        public CollectDiscountCouponTask(HttpTaskHandler handler, ProgressDialog progressDialog) {
            super(handler, progressDialog);
        }

        @Override
        protected void onHandlerTaskResult(Object taskResult, TaskAction action) {
            // hasStore flips only when the server returns true. For example, with hasStore false a
            // true result sets it to true and switches the button to the cancel style, while a
            // false result changes nothing and shows no toast.
            boolean isCollect = (Boolean) taskResult;
            if (isCollect) {
                if (hasStore) {
                    ActionLog.NOT_COLLECT_DISCOUNT_COUPON();
                    hasStore = false;
                    Toast.makeText(getSelfActivity(), getResources().getString(R.string.CANCEL_COLLECT_COUPON_COLLECT_SUCCESS), Toast.LENGTH_SHORT).show();
                    collectBtn.setBackgroundResource(R.xml.collect_discount_coupon_btn);
                } else {
                    ActionLog.COLLECT_DISCOUNT_COUPON();
                    hasStore = true;
                    Toast.makeText(getSelfActivity(), getResources().getString(R.string.COLLECT_COUPON_COLLECT_SUCCESS), Toast.LENGTH_SHORT).show();
                    collectBtn.setBackgroundResource(R.xml.cancel_collect_discount_coupon_btn);
                }
            }
        }
    }

    /**
     * 判断店铺列表是否为空,　去掉空项
     *
     * @param phoneNumberList 店铺列表
     * @return true: 店铺列表为空 false: 店铺列表不为空
     */
    private boolean isShopListEmpty(List<String> phoneNumberList) {
        //去掉空项
        for (Iterator<String> iterator = phoneNumberList.iterator(); iterator.hasNext();) {
            // Removes blank entries in place through the iterator, so the caller's list is
            // changed. For example, a list holding one empty string and one shop id ends with just
            // the id, and the method returns false.
            if (StringUtils.isEmpty(iterator.next())) {
                iterator.remove();
            }
        }

        //判断店铺列表是否为空
        if (!phoneNumberList.isEmpty()) {
            return false;
        }
        // Reached only when every entry was blank or the list was empty from the start.
        return true;
    }

}
