/*
 * Shows the detail page for one shop: it loads the shop record by id, fills the header, scores,
 * address, phone and optional sections, and wires the actions that open other screens. onCreate
 * starts GetShopInfoTask. Its UI-thread handler stores the result in extraShopDetail and records
 * the visit in the viewed-shop database. It then starts the hot-menu, coupon, comment and feeds
 * tasks that the record's flags call for, and each task fills its own section with its first item
 * and the server's total count. The check-in, comment and follow buttons get their listener only
 * inside that handler, and hasFollowed, shared by the follow task, the onRestart refresh and the
 * button background, decides whether a follow request follows or unfollows.
 */
package com.galdemex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdemex.R;
import com.galdemex.logic.model.DiscountCoupon;
import com.galdemex.logic.model.Feeds;
import com.galdemex.logic.model.ListShopInfo;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.PhotoInfo;
import com.galdemex.logic.model.SearchParams;
import com.galdemex.logic.model.ShareComment;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.service.adapter.DbAdapterFactory;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.RunHttpTaskNoApiException;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.widget.HotMenuTextView;
import com.galdemex.ui.widget.PerCapitaTextView;
import com.galdemex.ui.widget.TasteTextView;
import com.galdemex.ui.widget.TextArrowsView;
import com.galdemex.ui.widget.TopBarWidget;
import com.galdemex.util.Commons;
import com.galdemex.util.DateTimeUtils;
import com.galdemex.util.FastJsonUtil;
import com.galdemex.util.ImageloaderUtil;
import com.galdemex.util.Intents;
import com.galdemex.util.StringUtils;
import com.galdemex.util.log.ActionLog;
import com.galdemex.util.log.ELog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for the check-in, comment and follow buttons only; every other
 * clickable section gets its own anonymous listener.
 */
public class ShopInfoActivity2 extends TopBarFrame implements OnClickListener {
	/**
	 * getExtra reads the shop id under this key, and bindShopPhotoImage passes the id to the photo
	 * wall under the same literal key.
	 */
	public static final String EXTRA_CID = "id";
	/**
	 * Key for the brand id that is passed to SubShopListActivity when the shop has branches.
	 */
	public static final String EXTRA_BRANCH_ID = "EXTRA_BRANCH_ID";
	public static final String EXTRA_IS_FROM_SHOP_INFO = "EXTRA_IS_FROM_SHOP_INFO";
	/**
	 * Key under which the loaded ShopDetail is handed to each follow-on screen and put into the
	 * search-around dialog bundle.
	 */
	public static final String EXTRA_SHOP_DETAIL = "EXTRA_SHOP_DETAIL";
	public static final String EXTRA_SEARCH_RANGE = "EXTRA_SEARCH_RANGE";
	/**
	 * Each of these values is both the position of an item in the search-around dialog and the
	 * EXTRA_SEARCH_RANGE value sent on. Position 0 is preselected when the dialog opens.
	 */
	public static final int SEARCH_AROUND_SHOP_INDEX = 0;
	public static final int SEARCH_OTHER_SHOP_INDEX = 1;
	public static final String EXTRA_TITLE_BAR_NAME = "EXTRA_TITLE_BAR_NAME";

	/**
	 * Dialog id handled by onCreateDialog. Any other id yields null.
	 */
	private static final int SEARCH_AROUND_SHOP_ALERTDIALOG = 0;
	/**
	 * Request code for ShareCommentActivity. A RESULT_OK answer makes onActivityResult reload the
	 * latest comment.
	 */
	private static final int HAS_COMMENTED_REQUESTCODE = 1;

	/**
	 * Stays null until GetShopInfoTask delivers a result. The buttons and sections that read it
	 * are wired only after that point.
	 */
	private ShopDetail extraShopDetail;
	/**
	 * Goes into the URL of every request this screen makes, including follow-state, comments,
	 * feeds and hot menu.
	 */
	private String extraShopId;
	
	private RelativeLayout shopDetailLayout;
	private ImageView shopPhoto;
	private RatingBar levelRB;
	private TextView perCapitaText;
	private TextView serviceText;
	private TextView tasteText;
	private TextView environmentText;
	private TextView tasteTextView;
	private TextView perCapitaTextView;
	private TextView hotMenuTextView;
	private TextView shopAddressText;
	private TextView shopTelText;
	private TextView shopDescText;
	private TextView hotMenuSize;
	private TextView userCommentSize;
	private TextView discountCouponSize;
	private TextView shopFeedsSize;
	private TextView picNumText;
	private TextView tags;


	private Button checkInBtn;
	private Button commentBtn;
	private Button followBtn;
	
	private LinearLayout shopAddressLayout;
	private LinearLayout shopTelLayout;
	private LinearLayout userCommentLayout;
	private LinearLayout discountCouponLayout;
	private LinearLayout shopDescLayout;
	private LinearLayout hotMenuLayout;
	private LinearLayout shopFeedsLayout;
	private LinearLayout shopOtherLayout;
	private LinearLayout shopMoreInfoLayout;

	private TextArrowsView otherShopArrow;
	private TextArrowsView trafficAndTimeArrow;
	
	/**
	 * Each task field is replaced by a new instance whenever that request is started again.
	 */
	private GetShopInfoTask getShopInfoTask = null;
	private GetHotMenuTask getHotMenuTask = null;
	private GetDiscountCouponTask getDiscountCouponTask = null;
	private GetCommentTask getCommentTask = null;
	private GetFeedsTask getFeedsTask = null;
	/**
	 * Reassigned right before every task that shows progress. The task constructors take the
	 * dialog as it is at that moment, so it must be set first.
	 */
	private ProgressDialog progressDialog;

	private ImageView userPhoto;
	private TextView userName;
	private TextView commentDate;
	private TextView commentContent;
	
	/**
	 * Current follow state. It is set from the loaded detail, flipped after a successful follow
	 * request, and read when the next follow request is built.
	 */
	private boolean hasFollowed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail2);
		ActionLog.SHOP_DETAIL_CLICK();
		// Starts the main detail request. Every other section's request is started from that
		// request's result.
		getData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to this screen, re-reads the shop only to refresh the follow flag and button.
		if (extraShopId != null) {
			getIfFollow(extraShopId);
		}
	}

	private void getIfFollow(String extraShopId) {
		// Fetches the same detail URL as the main load, but with no progress dialog. Only the
		// follow flag is used from the result.
		GetIfFollowTask getIfFollowTask = new GetIfFollowTask();
		getIfFollowTask.run();
	}

	@Override
	protected void init() {

		shopDetailLayout = (RelativeLayout) findViewById(R.id.shop_detail_layout);
		shopPhoto = (ImageView) findViewById(R.id.shop_photo_imageview);
		levelRB = (RatingBar) findViewById(R.id.level_ratingBar);
		perCapitaText = (TextView) findViewById(R.id.per_capita_textview);
		serviceText = (TextView) findViewById(R.id.service_textview);
		tasteText = (TextView) findViewById(R.id.taste_textview);
		environmentText = (TextView) findViewById(R.id.environment_textview);
		tasteTextView = (TextView) findViewById(R.id.taste_textview_title);
		perCapitaTextView = (TextView) findViewById(R.id.per_capita_textview_title);
		hotMenuTextView = (TextView) findViewById(R.id.hot_menu_textview_title);
		shopAddressText = (TextView) findViewById(R.id.shop_address_arrowsview);
		shopTelText = (TextView) findViewById(R.id.shop_tel_arrowsview);
		shopDescText = (TextView) findViewById(R.id.shop_desc_textview);
		hotMenuSize = (TextView) findViewById(R.id.hot_menu_size_textview);
		userCommentSize = (TextView) findViewById(R.id.user_comment_size_textview);
		discountCouponSize = (TextView) findViewById(R.id.discount_coupon_size_textview);
		shopFeedsSize = (TextView) findViewById(R.id.shop_feeds_size_textview);

		checkInBtn = (Button) findViewById(R.id.user_check_in_btn);
		commentBtn = (Button) findViewById(R.id.user_comment_btn);
		followBtn = (Button) findViewById(R.id.user_follow_btn);

		shopAddressLayout = (LinearLayout) findViewById(R.id.shop_address_linearLayout);
		shopTelLayout = (LinearLayout) findViewById(R.id.shop_tel_linearLayout);
		userCommentLayout = (LinearLayout) findViewById(R.id.user_comment_layout);
		discountCouponLayout = (LinearLayout) findViewById(R.id.discount_coupon_layout);
		shopDescLayout = (LinearLayout) findViewById(R.id.shop_desc_layout);
		hotMenuLayout = (LinearLayout) findViewById(R.id.hot_menu_layout);
		shopFeedsLayout = (LinearLayout) findViewById(R.id.shop_feeds_layout);
		shopOtherLayout = (LinearLayout) findViewById(R.id.other_shop_layout);
		shopMoreInfoLayout = (LinearLayout) findViewById(R.id.more_info_layout);

		otherShopArrow = (TextArrowsView) findViewById(R.id.other_shop_arrowsview);
		trafficAndTimeArrow = (TextArrowsView) findViewById(R.id.time_park_traffic_arrowsview);
		
		// 看看大家都怎么说?
		userPhoto = (ImageView) findViewById(R.id.comment_user_photo);
		userName = (TextView) findViewById(R.id.comment_user_name);
		commentDate = (TextView) findViewById(R.id.comment_date);
		commentContent = (TextView) findViewById(R.id.comment_content);
		picNumText = (TextView) findViewById(R.id.shop_pic_num_textview);
		tags = (TextView) findViewById(R.id.shop_tags);
		
	}
	
	@Override
	protected void initTopBar(TopBarWidget topBar) {
		// Both side buttons are hidden. The middle title is filled with the shop name once the
		// detail arrives.
		topBar//
				.setLeftBtnHide()//
				.setRightBtnHide()//
		;
	}

	@Override
	protected void getExtra() {
		extraShopId = getIntent().getStringExtra(EXTRA_CID);
		// When the intent carries no id, a fixed id is used, so extraShopId is not null after this
		// method runs.
		if(extraShopId == null){
			extraShopId = "3992990105";
		}
	}
	
	private void getData() {
		// The dialog has to exist before the task is built, because GetShopInfoTask's constructor
		// passes this field to its base class.
		progressDialog = Commons.getNoTitleProgressDialog(getSelfActivity(), R.string.PROGRESS_LOADING);
		getShopInfoTask = new GetShopInfoTask();
		getShopInfoTask.run("获取商户详情", getTaskManager());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case HAS_COMMENTED_REQUESTCODE:
			if (resultCode == Activity.RESULT_OK) {
				// Reloads the latest comment. Its result handler makes the comment section visible
				// even if the shop had no comments before.
				getCommentTask = new GetCommentTask();
				getCommentTask.run("获取评论列表", getTaskManager());
			}
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		// Only SEARCH_AROUND_SHOP_ALERTDIALOG builds a dialog. Every other id returns null.
		Dialog dialog = null;
		switch (id) {
		case SEARCH_AROUND_SHOP_ALERTDIALOG:
			dialog = getSerachAroundDialog(bundle);
			break;
		}
		return dialog;
	}

	public AlertDialog getSerachAroundDialog(Bundle bundle) {
		// One listener serves both the list items and the two buttons. Its index starts at
		// SEARCH_AROUND_SHOP_INDEX to match the item preselected here.
		SearchAroundOnclick searchAroundOnclick = new SearchAroundOnclick(
				SEARCH_AROUND_SHOP_INDEX, bundle);
		return new AlertDialog.Builder(getSelfActivity())//
				.setTitle(getResources().getString(
						R.string.DIALOG_TITLE_SERACH_SHOP_AROUND))
				.setSingleChoiceItems(R.array.SEARCH_AROUND_SHOP_DIALOG_CHOISE,
						SEARCH_AROUND_SHOP_INDEX, searchAroundOnclick)
				.setPositiveButton(R.string.DIALOG_OK, searchAroundOnclick)
				.setNegativeButton(R.string.DIALOG_CANCEL, searchAroundOnclick)
				.create();
	}
	
	@Override
	public void onClick(View v) {
		// Every button action needs a logged-in user; otherwise isLogin shows the login prompt. The buttons
		// only get this listener once the shop detail has loaded, so extraShopDetail is set by the
		// time any of them is clicked.
		if (!isLogin()) {
			return;
		}
		switch (v.getId()) {
		case R.id.user_check_in_btn:
			// Check-in parameters come from the loaded detail's coordinates and shop id.
			Map<String, String> params = new HashMap<String, String>();
			params.put("lat", extraShopDetail.getLat());
			params.put("lng", extraShopDetail.getLng());
			params.put("shopid", extraShopDetail.getCid());
			params.put("device", "1");
			progressDialog = Commons.getNoTitleProgressDialog(
					getSelfActivity(), R.string.PROGRESS_SHOP_CHECK_IN);
			UserCheckInTask userCheckInTask = new UserCheckInTask(
					progressDialog, params);
			userCheckInTask.run("用户签到任务", getTaskManager());
			break;
		case R.id.user_comment_btn:
			ActionLog.SHARE_COMMENT_CLICK();
			Intent intent = new Intent(getSelfActivity(),
					ShareCommentActivity.class);
			// The detail goes to the comment screen, and the started-for-result call lets
			// onActivityResult refresh the comment preview.
			intent.putExtra(EXTRA_SHOP_DETAIL, extraShopDetail);
			startActivityForResult(intent, HAS_COMMENTED_REQUESTCODE);
			break;
		case R.id.user_follow_btn:
			// Only the progress text depends on hasFollowed here. Whether the request follows or
			// unfollows is decided in UserFollowTask's constructor from the same flag.
			if (hasFollowed) {
				progressDialog = Commons.getNoTitleProgressDialog(
						getSelfActivity(),
						R.string.PROGRESS_SHOP_FOLLOW_CANCEL);
			} else {
				progressDialog = Commons.getNoTitleProgressDialog(
						getSelfActivity(), R.string.PROGRESS_SHOP_FOLLOW);
			}
			UserFollowTask userFollowTask = new UserFollowTask(progressDialog);
			userFollowTask.run("用户关注/取消关注任务", getTaskManager());
			break;
		}
	}

	private void setFeedsLayoutVisible() {
		// Testing for GONE makes the section show and its listener attach once, even though both
		// the main result and GetFeedsTask call this.
		if(shopFeedsLayout.getVisibility() == View.GONE){
			setLayoutVisible(shopFeedsLayout);
			//设置动态点击事件
			shopFeedsLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getSelfActivity(), ShopFeedsListActivity.class);
					intent.putExtra(EXTRA_SHOP_DETAIL, extraShopDetail);
					intent.putExtra(ShopFeedsListActivity.EXTRA_FROM_WHICH, ShopFeedsListActivity.SHOP_INFO_DETAIL_INTENT);
					startActivity(intent);
				};
			});
		}
	}
	
	private void setCommentLayoutVisible() {
		// Same once-only guard as the feeds section. It runs from the main result and again from
		// each comment result.
		if (userCommentLayout.getVisibility() == View.GONE) {
			setLayoutVisible(userCommentLayout);
			//设置评论点击事件
			userCommentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getSelfActivity(), ShareCommentListActivity.class);
					intent.putExtra(EXTRA_SHOP_DETAIL, extraShopDetail);
					startActivity(intent);
				}
			});
		}
	}

	// 设置条数
	private void setSize(TextView textView, int count) {
		// Wraps the count in parentheses with a unit suffix. For example, 12 gives "( 12张 )". It
		// is used for the hot-menu and coupon counts.
		textView.setText("( " + String.valueOf(count) + "张 )");
	}

	private void setCount(TextView textView, int count) {
		// Same format with a different unit suffix, used for the comment and feed counts.
		textView.setText("( " + String.valueOf(count) + "条 )");
	}

	private void setLayoutVisible(LinearLayout layout) {
		layout.setVisibility(View.VISIBLE);
	}
	
	private String getOffPoint(String score){
		// Drops everything from the first dot onward. For example, "8.5" becomes "8", while "9"
		// and an empty string come back unchanged.
		int pointIndex = score.indexOf(".");
		if(pointIndex > -1){
			return score.substring(0, pointIndex);
		}
		return score;
	}
	
	private class GetIfFollowTask extends RunHttpTask<ShopDetail> {
		public GetIfFollowTask() {
			// Reads extraShopId when the task is constructed, so the id must already be set.
			super(TaskUrl.getShopDetailUrl(extraShopId));
		}

		@Override
		protected ShopDetail parseJsonRequest(JSONObject jsonObject) {
			return (ShopDetail) parseObject(jsonObject, ShopDetail.class);
		}

		@Override
		protected void handleResultOnUIThread(ShopDetail detail) {
			// Overwrites the local follow state with the server's value, then repaints the button
			// to match.
			hasFollowed = detail.isHasCare();
			setFollowBtnBackground(hasFollowed);
		}
	}
	
	private void setFollowBtnBackground(boolean hasCare){
		// Followed shops show the cancel-follow background. Unfollowed shops show the follow
		// background.
		if (hasCare) {
			followBtn.setBackgroundResource(R.xml.shop_follow_cancel_btn);
		} else {
			followBtn.setBackgroundResource(R.xml.shop_follow_btn);
		}
	}
	
	private class GetShopInfoTask extends RunHttpTask<ShopDetail> {
		public GetShopInfoTask() {
			// Reads the progressDialog field that getData has just assigned.
			super(TaskUrl.getShopDetailUrl(extraShopId), progressDialog);
		}

		@Override
		protected ShopDetail parseJsonRequest(JSONObject jsonObject) {
			return (ShopDetail) parseObject(jsonObject, ShopDetail.class);
		}
		
		private void setShopAddressOnclick(final ShopDetail sd){
			shopAddressLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ELog.d("获取商户地址经纬度:"+sd.getLat()+",经度:"+sd.getLng());
					// The map screen opens only when Commons.getFirstWord of neither latitude nor
					// longitude equals "0". Otherwise a no-location toast is shown.
					if (!"0".equals(Commons.getFirstWord(sd.getLat()))&&!"0".equals(Commons.getFirstWord(sd.getLng()))) {
						ShopDetail.startShopLocationActivity(sd,getSelfActivity());
					} else {
						Toast.makeText(getSelfActivity(), R.string.SHOP_INFO_HAS_NO_LOCATION, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		private void setShopTelOnclick(final String tel){
			shopTelLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// tel has already been cut to the part before the first semicolon by the
					// result handler.
					startActivity(Intents.getCallPhoneIntent(tel));
				}
			});
		}

		@Override
		protected void handleResultOnUIThread(final ShopDetail sd) {
			
			// The visit is stored first. extraShopDetail is then assigned before any button that
			// reads it gets a listener.
			addViewedShop(sd);
			// 保存商户详情,传给各列表界面
			extraShopDetail = sd;
			getTopBar().setMiddleTextValue(sd.getName());
			
			// 获取商户图片数
			
			String picNum = sd.getPicNum();
			// picNum is parsed as an integer. A count of zero leaves the picture label unchanged
			// and the photo unclickable.
			if (Integer.valueOf(picNum)>0) {
				picNumText.setVisibility(View.VISIBLE);
				picNumText.setText(picNum + "张图片");
				// 绑定图片点击事件
				bindShopPhotoImage(sd);
			}

			// 该商户是否已经关注
			followBtn.setOnClickListener(ShopInfoActivity2.this);
			// The initial follow state comes from this detail. Later changes come from
			// UserFollowTask or the onRestart refresh.
			hasFollowed = sd.isHasCare();
			ELog.d("是否关注了该商户:" + hasFollowed);
			setFollowBtnBackground(hasFollowed);

			commentBtn.setOnClickListener(ShopInfoActivity2.this);
			
			checkInBtn.setOnClickListener(ShopInfoActivity2.this);

			String tag = "";
			// The first category's name selects the headings for taste, per-capita and hot menu.
			// Without a category, tag stays empty, and the hot-menu screen's title is empty too.
			if(!sd.getCategory().isEmpty()){
				String hotMenuTitle = sd.getCategory().get(0).getName();
				if(StringUtils.isNotEmpty(hotMenuTitle)){
					tasteTextView.setText(TasteTextView.getText(hotMenuTitle,getSelfActivity()));
					perCapitaTextView.setText(PerCapitaTextView.getText(hotMenuTitle,getSelfActivity()));
					tag = HotMenuTextView.getText(hotMenuTitle,getSelfActivity());
					hotMenuTextView.setText(tag);
				}
			}
			
			//加载商户头像
			Drawable shopLoadingDrawable = Commons.getDefaultListPhoto();
			// The same default drawable is used while loading and on failure.
			ImageloaderUtil.load(sd.getPhoto(),shopPhoto,shopLoadingDrawable, shopLoadingDrawable);
			// 星级/人均/口味/环境/服务/标签
	
			levelRB.setRating(Float.valueOf(sd.getLevel()));
			// Taste, environment and service scores are shown without their fractional part via
			// getOffPoint. Cost is shown as given.
			perCapitaText.setText(sd.getCost());
			tasteText.setText(getOffPoint(sd.getTaste()));
			environmentText.setText(getOffPoint(sd.getCondition()));
			serviceText.setText(getOffPoint(sd.getService()));
			// Uses the tags when Commons.dotToBlank leaves any text. Otherwise it falls back to
			// the second category name plus the circle name, and only when both are present.
			String tagInfo = Commons.dotToBlank(sd.getTags()); 
			if(StringUtils.isNotEmpty(tagInfo)){
				tags.setText(tagInfo);
			} else {
				if(sd.getCategroyName(1)!=null&&sd.getCircle()!=null){
					tags.setText(sd.getCategroyName(1) + " " + sd.getCircle().getName());
				}
			}


			// 商户地址
			shopAddressText.setText(sd.getAddress());
			// 设置地址地图点击跳转事件
			setShopAddressOnclick(sd);

			// 商户电话
			String tel = handleTel(sd.getTel());
			// The display keeps both numbers that handleTel leaves. For example, "12345 67890" is
			// shown as "12345;67890", and the dialer gets "12345".
			shopTelText.setText(tel);
			// 设置电话即点即拨功能
			if (!StringUtils.isEmpty(tel)) {
				// Only the text before the first semicolon is dialled.
				int index = tel.indexOf(";");
				if (index > -1) {
					tel = tel.substring(0, index);
				}
				setShopTelOnclick(tel);
			} else {
				shopTelText.setText(R.string.SHOP_INFO_HAS_NO_TEL);
			}

			// 其他分店
			if (sd.isHasBranch()) {
				// The branch section stays hidden unless the detail reports branches.
				setLayoutVisible(shopOtherLayout);
				otherShopArrow
						.setTitle(R.string.SHOP_INFO_OTHER_SUB_SHOPS);
				otherShopArrow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getSelfActivity(),
								SubShopListActivity.class);
						// The brand id travels under the branch-id key, together with the full
						// detail.
						intent.putExtra(EXTRA_BRANCH_ID, sd.getBrandId());
						intent.putExtra(EXTRA_SHOP_DETAIL, sd);
						startActivity(intent);
					}
				});
			}
			
			// 交通/营业时间/停车详情
			if (sd.isHasMoreInfo()) {
				// The traffic, hours and parking section appears only when the detail says there
				// is more information.
				setLayoutVisible(shopMoreInfoLayout);
				trafficAndTimeArrow
						.setTitle(R.string.SHOP_INFO_TRAFFIC_TIME_PARKING);
				trafficAndTimeArrow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getSelfActivity(),
								ShopTimeParkTrafficActivity.class);
						intent.putExtra(EXTRA_SHOP_DETAIL, sd);
						startActivity(intent);
					}
				});
			}

			// 周边商家
			TextArrowsView shopAroundArrow = (TextArrowsView) findViewById(R.id.shop_around_arrowsview);
			// The around-shop entry is always wired, unlike the optional sections above it.
			shopAroundArrow.setTitle(R.string.TOP_BAR_SHOP_AROUND);
			shopAroundArrow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable(EXTRA_SHOP_DETAIL, sd);
					// onCreateDialog is called directly, so each click builds a new dialog with a
					// fresh listener and a bundle holding this detail.
					onCreateDialog(SEARCH_AROUND_SHOP_ALERTDIALOG, bundle).show();
				}
			});

			// 商户介绍
			String shopDesc = sd.getDescription();
			// The description section stays hidden when the text is empty or when
			// Commons.theOnlyWord of it equals the literal checked below.
			if (!StringUtils.isEmpty(shopDesc)) {
				//去掉无 判断
				if("无".equals(Commons.theOnlyWord(shopDesc))){
					//do nothing
				} else {
					setLayoutVisible(shopDescLayout);
					shopDescText.setText(shopDesc);
				}
			}

			// Copies the heading into a final local so the hot-menu listener below can capture it.
			final String title = tag;
			// 该商户是否有推荐菜
			if (sd.isHasFavoriteMenu()) {
				// The hot-menu section is shown and wired before its pictures load. GetHotMenuTask
				// then fills up to four slots.
				setLayoutVisible(hotMenuLayout);
				// 推荐菜
				hotMenuLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getSelfActivity(),
								HotMenuGridActivity.class);
						intent.putExtra(EXTRA_SHOP_DETAIL, extraShopDetail);
						intent.putExtra(EXTRA_TITLE_BAR_NAME, title);
						startActivity(intent);
					}
				});
				getHotMenuTask = new GetHotMenuTask();
				getHotMenuTask.run("获取人气菜单", getTaskManager());
			}

			// 该商户是否有优惠券
			if (sd.isHasCoupon()) {
				// The coupon query combines the brand id from the detail with this screen's shop
				// id.
				SearchParams searchParams = new SearchParams();
				searchParams.brandId = sd.getBrandId();
				searchParams.shopId = extraShopId;
				getDiscountCouponTask = new GetDiscountCouponTask(searchParams);
				getDiscountCouponTask.run("获取优惠券列表", getTaskManager());
			}

			// 该商户是否有分享评论
			if (sd.isHasComment()) {
				// The comment section is made visible right away. GetCommentTask later fills in
				// the preview and the count.
				setCommentLayoutVisible();
				getCommentTask = new GetCommentTask();
				getCommentTask.run("获取评论列表", getTaskManager());
			}

			// 该商户是否有商户动态
			if (sd.isHasFeed()) {
				// Same pattern for feeds: the section is shown first, then the newest feed is
				// fetched.
				setFeedsLayoutVisible();
				getFeedsTask = new GetFeedsTask();
				getFeedsTask.run("获取商户动态", getTaskManager());
			}
			
			//设置布局为可见
			shopDetailLayout.setVisibility(View.VISIBLE);
		}

		private String handleTel(String tel) {
			// Turns each whitespace character into a semicolon, then keeps only the first
			// semicolon and drops the rest. For example, "010 1234 5678" becomes "010;1234;5678"
			// and then "010;12345678".
			String newTelStr = tel.replaceAll("\\s", "\\;");

			StringBuilder sb = new StringBuilder();
			int semicolons = 0;
			for (int i = 0; i < newTelStr.length(); i++) {
				Character word = newTelStr.charAt(i);
				if (word.equals(';')) {
					semicolons++;
					// Each semicolon after the first is skipped, and the digits around it are
					// joined.
					if (semicolons < 2) {
						sb.append(word);
					}
				} else {
					sb.append(word);
				}
			}
			return sb.toString();
		}
		
		private void bindShopPhotoImage(final ShopDetail sd) {
			shopPhoto.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getSelfActivity(), ShopPhotoWallActivity.class);
					// Uses the literal "id", which is the same key as EXTRA_CID.
					intent.putExtra("id", sd.getCid());
					startActivity(intent);
				}
			});
		}
	}

	private class GetHotMenuTask extends
			RunHttpTask<List<PhotoInfo>> {
		public GetHotMenuTask() {
			// Asks for four items, which matches the four picture slots filled below.
			super(TaskUrl.getFavoriteMenuUrl(extraShopId,PageInfo.limit(4)));
		}

		@Override
		protected List<PhotoInfo> parseJsonRequest(
				JSONObject jsonObject) {
			return parseArray(jsonObject, PhotoInfo.class);
		}

		@Override
		protected void handleResultOnUIThread(
				List<PhotoInfo> result) {
			if (!result.isEmpty()) {
				// The count shown is the page info's total, not the number of items returned.
				setSize(hotMenuSize, getPageInfo().getTotal());
				List<ImageView> imageViewList = new ArrayList<ImageView>();
				List<FrameLayout> frameLayoutList = new ArrayList<FrameLayout>();
				imageViewList
						.add((ImageView) findViewById(R.id.hot_menu_pic1));
				imageViewList
						.add((ImageView) findViewById(R.id.hot_menu_pic2));
				imageViewList
						.add((ImageView) findViewById(R.id.hot_menu_pic3));
				imageViewList
						.add((ImageView) findViewById(R.id.hot_menu_pic4));
				frameLayoutList.add((FrameLayout) findViewById(R.id.hot_menu_pic_fra1));
				frameLayoutList.add((FrameLayout) findViewById(R.id.hot_menu_pic_fra2));
				frameLayoutList.add((FrameLayout) findViewById(R.id.hot_menu_pic_fra3));
				frameLayoutList.add((FrameLayout) findViewById(R.id.hot_menu_pic_fra4));
				// Caps the loop at four slots. With 2 results, max is 2, so only the first two
				// frames are made visible and the other two are left as they were.
				int max = 4;
				if(result.size()<max){
					max = result.size();
				}
				for (int i = 0; i < max; i++) {
					frameLayoutList.get(i).setVisibility(View.VISIBLE);
					
					Drawable loadingDrawable = Commons.getDefaultHotMenuPhoto();
					ImageloaderUtil.loadCorners(result.get(i).getPhotoPath(),imageViewList.get(i), loadingDrawable, loadingDrawable);
				}
			}
		}
	}

	private class GetDiscountCouponTask extends
			RunHttpTaskNoApiException<List<DiscountCoupon>> {
		public GetDiscountCouponTask(SearchParams searchParams) {
			// Only one coupon is requested, because the section previews just the first one.
			super(TaskUrl.getDiscountCouponListUrl(searchParams,PageInfo.limit(1)));
		}

		@Override
		protected List<DiscountCoupon> parseJsonRequest(
				JSONObject jsonObject) {
			return parseArray(jsonObject, DiscountCoupon.class);
		}

		@Override
		protected void handleResultOnUIThread(
				final List<DiscountCoupon> result) {
			// An empty list leaves the coupon section hidden and unclickable.
			if (!result.isEmpty()) {
				setLayoutVisible(discountCouponLayout);
				// 优惠信息点击事件
				discountCouponLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getSelfActivity(),
								DiscountDetailListActivity.class);
						intent.putExtra(EXTRA_SHOP_DETAIL, extraShopDetail);
						intent.putExtra(EXTRA_IS_FROM_SHOP_INFO, true);
						startActivity(intent);
					}
				});
				setDiscountValues(result);
			}
		}

		private void setDiscountValues(List<DiscountCoupon> list) {
			// Only the first coupon is shown. The size label carries the server's total.
			final DiscountCoupon dc = list.get(0);
			setSize(discountCouponSize, getPageInfo().getTotal());
			ImageView discountCouponPhoto = (ImageView) findViewById(R.id.discount_coupon_photo);
			
			Drawable discountPhotoLoadingDrawable = Commons.getDefaultListPhoto();
			ImageloaderUtil.loadCorners(dc.getPhotoPath(),
					discountCouponPhoto, discountPhotoLoadingDrawable, discountPhotoLoadingDrawable);
			
			TextView discountCouponName = (TextView) findViewById(R.id.discount_coupon_name);
			discountCouponName.setText(dc.getName());
			TextView discountCouponSubTitle = (TextView) findViewById(R.id.discount_sub_title);
			discountCouponSubTitle.setText(dc.getSubTitle());
			TextView discountCouponTime = (TextView) findViewById(R.id.discount_coupon_time);
			discountCouponTime.setText(DateTimeUtils.parseApiDay(dc.getPeriod()));
		}
	}

	private class GetCommentTask extends RunHttpTask<List<ShareComment>> {
		public GetCommentTask() {
			// One comment is requested, and it fills the preview block.
			super(TaskUrl.getCommentListUrl(extraShopId,PageInfo.limit(1)));
		}

		@Override
		protected List<ShareComment> parseJsonRequest(
				JSONObject jsonObject) {
			return parseArray(jsonObject, ShareComment.class);
		}

		@Override
		protected void handleResultOnUIThread(
				List<ShareComment> result) {
			if (!result.isEmpty()) {
				// Shows the section through the once-only guard, so the repeated load after a new
				// comment does not add a second listener.
				setCommentLayoutVisible();
				setCount(userCommentSize, getPageInfo().getTotal());
				ShareComment sc = result.get(0);
				userPhoto = (ImageView) findViewById(R.id.comment_user_photo);
				Drawable userPhotoLoadingDrawable = Commons.getDefaultUserPhoto();
				ImageloaderUtil.loadCorners(sc.getUserPhotoPath(), userPhoto, userPhotoLoadingDrawable,userPhotoLoadingDrawable, 10);
				userName = (TextView) findViewById(R.id.comment_user_name);
				userName.setText(sc.getName());
				commentDate = (TextView) findViewById(R.id.comment_date);
				commentDate.setText(DateTimeUtils.parseApiTime(sc.getTime()));
				commentContent = (TextView) findViewById(R.id.comment_content);
				commentContent.setText(sc.getContent());
				RatingBar userLevelRB = (RatingBar) findViewById(R.id.comment_level_ratingBar);
				// The rating is parsed from the comment's level string with Float.valueOf.
				userLevelRB.setRating(Float.valueOf(sc.getLevel()));
				TextView perCapita = (TextView) findViewById(R.id.comment_per_capita);
				perCapita.setText(sc.getCost());
			}
		}
	}

	private class UserFollowTask extends RunHttpTask<Boolean> {
		public UserFollowTask(ProgressDialog progressDialog) {
			// hasFollowed is read here, at construction time, to choose the follow or unfollow
			// URL. For example, when it is false, the request follows the shop.
			super(TaskUrl.getFollowShopUrl(extraShopId, hasFollowed),
					progressDialog);
		}

		@Override
		protected Object parseJsonRequest(JSONObject jsonObject) {
			return parseBoolean(jsonObject);
		}

		@Override
		protected void handleResultOnUIThread(Boolean result) {
			// A false result leaves hasFollowed and the button as they were.
			if (result) {
				if (hasFollowed) {
					Toast.makeText(getApplicationContext(), getApplicationContext()
							.getString(R.string.SHOP_NOT_FOLLOW_SUCCESS), Toast.LENGTH_SHORT).show();
					ActionLog.SHOP_NOT_FOLLOW();
				} else {
					Toast.makeText(getApplicationContext(), getApplicationContext().getString(
							R.string.SHOP_FOLLOW_SUCCESS), Toast.LENGTH_SHORT).show();
					ActionLog.SHOP_FOLLOW();
				}
				// The flag is flipped only after the success toast is chosen, because that choice
				// depends on the state from before the request.
				hasFollowed = !hasFollowed;
				setFollowBtnBackground(hasFollowed);
			}
		}
	}

	private class UserCheckInTask extends RunHttpTask<Boolean> {
		public UserCheckInTask(ProgressDialog progressDialog,
				Map<String, String> params) {
			// The map built in onClick is passed along with the check-in URL and the progress
			// dialog.
			super(TaskUrl.getCheckInUrl(), progressDialog, params);
		}

		@Override
		protected Object parseJsonRequest(JSONObject jsonObject) {
			return parseBoolean(jsonObject);
		}

		@Override
		protected void handleResultOnUIThread(Boolean result) {
			// Each outcome shows a toast, but only a success is logged.
			if (result) {
				ActionLog.SHOP_CHECK_IN();
				Toast.makeText(getSelfActivity(), getResources().getString(
						R.string.SHOP_INFO_CHECK_IN_SUCCESS), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getSelfActivity(), getResources().getString(
						R.string.SHOP_INFO_CHECK_IN_FAIL), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class GetFeedsTask extends RunHttpTask<List<Feeds>> {

		public GetFeedsTask() {
			// One feed is requested for the preview block.
			super(TaskUrl.getFeedsListUrl(extraShopId,PageInfo.limit(1)));
		}

		@Override
		protected Object parseJsonRequest(JSONObject jsonObject) {
			return parseArray(jsonObject, Feeds.class);
		}

		@Override
		protected void handleResultOnUIThread(List<Feeds> result) {
			// An empty list leaves the feeds section in whatever state the main result put it.
			if (result.size() > 0) {
				setFeedsLayoutVisible();
				setCount(shopFeedsSize, getPageInfo().getTotal());
				Feeds feeds = result.get(0);
				TextView shopFeedsName = (TextView) findViewById(R.id.shop_name);
				shopFeedsName.setText(feeds.getShopName());
				TextView shopFeedsDate = (TextView) findViewById(R.id.feeds_date);
				shopFeedsDate.setText(DateTimeUtils.parseApiTime(feeds.getTime()));
				TextView shopFeedsContent = (TextView) findViewById(R.id.feeds_content);
				shopFeedsContent.setText(feeds.getContent());
			}
		}
	}

	private class SearchAroundOnclick implements
			DialogInterface.OnClickListener {
		/**
		 * Remembers the last selected list position. The positive button reads it when it builds
		 * the search intent.
		 */
		private int index;
		private Bundle bundle;

		public SearchAroundOnclick(int index, Bundle bundle) {
			this.index = index;
			this.bundle = bundle;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// List items report their position (0 or 1), while the buttons report
			// Dialog.BUTTON_POSITIVE or Dialog.BUTTON_NEGATIVE, which are negative constants. That
			// lets one switch tell them apart.
			switch (which) {
			case SEARCH_AROUND_SHOP_INDEX:
				index = SEARCH_AROUND_SHOP_INDEX;
				break;
			case SEARCH_OTHER_SHOP_INDEX:
				index = SEARCH_OTHER_SHOP_INDEX;
				break;
			case Dialog.BUTTON_POSITIVE:
				Intent intent = new Intent(getSelfActivity(),
						SearchShopAroundActivity.class);
				// Only the two known indexes set a range. Since index starts at one of them, the
				// extra is set in practice.
				if (index == SEARCH_AROUND_SHOP_INDEX) {
					intent.putExtra(EXTRA_SEARCH_RANGE, SEARCH_AROUND_SHOP_INDEX);
				} else if (index == SEARCH_OTHER_SHOP_INDEX) {
					intent.putExtra(EXTRA_SEARCH_RANGE, SEARCH_OTHER_SHOP_INDEX);
				}
				// The shop detail is read from the Bundle passed to onCreateDialog. If that bundle has
				// no detail, an empty extra is sent on.
				intent.putExtra(EXTRA_SHOP_DETAIL,
						bundle.getSerializable(EXTRA_SHOP_DETAIL));
				startActivity(intent);
				break;
			case Dialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	}
	
	/**
	 * Copies the fields a shop list needs into a ListShopInfo, stamps it with the current time,
	 * and stores it through the viewed-shop database adapter. It is called on every successful
	 * detail load.
	 */
	private void addViewedShop(ShopDetail detail){
		ListShopInfo item = new ListShopInfo();
		item.setAddress(detail.getAddress());
		item.setTags(detail.getTags());
		item.setCost(detail.getCost());
		item.setDistance(detail.getDistance());
		// The coupon flag is stored as the text "true" or "false".
		item.setHasCoupon(String.valueOf(detail.isHasCoupon()));
		item.setName(detail.getName());
		item.setPhotoPath(detail.getPhoto());
		item.setShopid(detail.getCid());
		item.setLevel(detail.getLevel());
		List<ShopDetail.Category> categories = detail.getCategory();
		// The category list is stored as a JSON string produced by FastJsonUtil.
		String category = FastJsonUtil.toJson(categories);
		item.setCategory(category);
		Date date = new Date();
		item.setTime(date);
		DbAdapterFactory.getViewedShopDbAdapter().addShopInfo(item);
	}
}
