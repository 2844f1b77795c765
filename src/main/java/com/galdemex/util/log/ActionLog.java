/*
 * Sends named analytics events through MobclickAgent.onEvent, with one static method per user
 * action. Each method passes the shared application context, an event ID and a fixed label.
 * Several methods share one event ID and differ only in their label, so the ID groups related
 * actions and the label tells them apart; the rest use an ID of their own. Callers need no setup
 * beyond QApplication.mContext being set before this class is first used.
 */
package com.galdemex.util.log;

import android.content.Context;

import com.mobclick.android.MobclickAgent;
import com.galdemex.QApplication;

public final class ActionLog {

	/**
	 * Copied once when the class initializes; because the field is final, a null
	 * QApplication.mContext at that moment stays null for every later event.
	 */
	public static final Context mContext = QApplication.mContext;
	// //////////////////////////////////关注
	public static final void SHOP_FOLLOW() {
		// SHOP_FOLLOW and SHOP_NOT_FOLLOW both report shopAttentionEvent; only the label separates
		// following from unfollowing.
		MobclickAgent.onEvent(mContext, "shopAttentionEvent", "关注商户");
	}

	public static final void SHOP_NOT_FOLLOW() {
		MobclickAgent.onEvent(mContext, "shopAttentionEvent", "取消关注商户");
	}
	

	// ///////////////////////////////////评价
	public static final void SHARE_COMMENT_CLICK() {
		// The three share-comment events each use a different ID, so the click, the successful
		// result and the exit are counted separately.
		MobclickAgent.onEvent(mContext, "shopEvaluateEvent", "点击享评按钮");
	}

	public static final void SHARE_COMMENT() {
		MobclickAgent.onEvent(mContext, "evaluateResultEvent", "享评成功");
	}

	public static final void QUIT_SHARE_COMMENT() {
		MobclickAgent.onEvent(mContext, "evaluateExitEvent", "点击图标退出享评");
	}
	
	
	// ///////////////////////////////////签到
	public static final void SHOP_CHECK_IN() {
		MobclickAgent.onEvent(mContext, "shopSignEvent", "商户签到");
	}
	

	
    // ///////////////////////////////////选择照片
	public static final void SELECT_PHOTO() {
		MobclickAgent.onEvent(mContext, "selectPhotoEvent", "享评选择照片");
	}
	
	// ///////////////////////////////////////商户详情
	public static final void SHOP_DETAIL_CLICK() {
		// Both shop detail methods report shopDetailEvent, so entering the page and fetching its
		// data fall under one ID.
		MobclickAgent.onEvent(mContext, "shopDetailEvent", "进入商户详情");
	}
	
	public static final void GET_SHOP_DETAIL() {
		MobclickAgent.onEvent(mContext, "shopDetailEvent", "获取商户详情");
	}
	
	// ///////////////////////////////////////下载优惠券
	public static final void SEND_DISCOUNT_COUPON() {
		MobclickAgent.onEvent(mContext, "couponDownloadEvent", "发送优惠券至手机");
	}
	
	// ///////////////////////////////////////分享
	public static final void SHARE_DISCOUNT_COUPON() {
		MobclickAgent.onEvent(mContext, "shareEvent", "分享优惠券");
	}
	
	// ///////////////////////////////////////收藏
	public static final void COLLECT_DISCOUNT_COUPON() {
		// Collect and un-collect share collectOperEvent and are told apart by label.
		MobclickAgent.onEvent(mContext, "collectOperEvent", "收藏优惠券");
	}
	
	public static final void NOT_COLLECT_DISCOUNT_COUPON() {
		MobclickAgent.onEvent(mContext, "collectOperEvent", "取消收藏优惠券");
	}
	
	// ////////////////////////////////////////注册
	public static final void REGISTER_CLICK() {
		// Registration uses two IDs, so button clicks and completed registrations are counted
		// independently.
		MobclickAgent.onEvent(mContext, "registerEvent", "用户点击注册按钮");
	}
	
	public static final void USER_REGISTER() {
		MobclickAgent.onEvent(mContext, "registerSucEvent", "用户注册成功");
	}
	
	// ////////////////////////////////////////tab
	public static final void SERACH_TAB_CLICK() {
		// All five tab methods report tabBarEvent; the label names the tab.
		MobclickAgent.onEvent(mContext, "tabBarEvent", "访问搜索");
	}
	
	public static final void AROUND_TAB_CLICK() {
		MobclickAgent.onEvent(mContext, "tabBarEvent", "访问附近");
	}
	
	public static final void HOT_TAB_CLICK() {
		MobclickAgent.onEvent(mContext, "tabBarEvent", "访问热门");
	}
	
	public static final void MY_INFO_TAB_CLICK() {
		MobclickAgent.onEvent(mContext, "tabBarEvent", "访问我的");
	}
	
	public static final void MORE_INFO_TAB_CLICK() {
		MobclickAgent.onEvent(mContext, "tabBarEvent", "访问更多");
	}
	
	// ////////////////////////////////////////保存地点
	public static final void ADDRESS_SAVE_EVENT() {
		MobclickAgent.onEvent(mContext, "addressSaveEvent", "保存地点操作");
	}
	
	// ///////////////////////////////////////常去地添加
	public static final void ADDRESS_OPERATE_EVENT() {
		MobclickAgent.onEvent(mContext, "addressOperateEvent", "常去地添加操作");
	}
	
	// ///////////////////////////////////搜索结果统计
	public static final void SEARCH_RESULT_EVENT_SHOP() {
		// searchResultEvent carries either the shop label or the coupon label.
		MobclickAgent.onEvent(mContext, "searchResultEvent", "搜索结果统计商户");
	}
	
	public static final void SEARCH_RESULT_EVENT_COUPON() {
		MobclickAgent.onEvent(mContext, "searchResultEvent", "搜索结果统计优惠劵");
	}
	
	// ////////////////////////////////////统计商户页面
	public static final void SEARCH_SHOP_ONE_EVENT() {
		MobclickAgent.onEvent(mContext, "searchShopOneEvent", "搜索商户一级页面");
	}
	
	public static final void SEARCH_SHOP_TWO_EVENT() {
		MobclickAgent.onEvent(mContext, "searchShopTwoEvent", "搜索商户一级页面");
	}
	
	// ////////////////////////////////////搜索结果来源统计
	public static final void SEARCH_CHOOSE_KEYWORD() {
		// The four search-source methods share searchChooseEvent; the label records which source
		// produced the results.
		MobclickAgent.onEvent(mContext, "searchChooseEvent", "搜索结果来源关键字");
	}
	
	public static final void SEARCH_CHOOSE_CIRCLE() {
		MobclickAgent.onEvent(mContext, "searchChooseEvent", "搜索结果来源商圈");
	}
	
	public static final void SEARCH_CHOOSE_OFTEN_GOTO() {
		MobclickAgent.onEvent(mContext, "searchChooseEvent", "搜索结果来源常去地");
	}
	
	public static final void SEARCH_CHOOSE_CATEGORY() {
		MobclickAgent.onEvent(mContext, "searchChooseEvent", "搜索结果来源分类");
	}
}
