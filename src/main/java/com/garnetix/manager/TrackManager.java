/*
 * Declares the tracking service as a union of the lifecycle and Tracker contracts, and gathers the
 * event names and parameter keys that callers use when recording events. EventBuilder collects an
 * event name and string parameters through chained put calls, and holds no logic beyond filling
 * its public fields. The upper-case constants are event names and the lower-case ones are keys for
 * the builder's params map.
 */
package com.garnetix.manager;

import com.garnetix.engine.manager.ManagerLifecycle;
import com.garnetix.engine.track.Tracker;
import com.garnetix.utils.NotProguard;

import java.util.HashMap;
import java.util.Map;

/**
 * 追踪事件统计服务
 * 
 */

public interface TrackManager extends ManagerLifecycle, Tracker, NotProguard {

	/**
	 * Public mutable fields let the tracker read eventName and params directly. params starts
	 * empty so put works on a freshly built instance.
	 */
	final static class EventBuilder {
		public String eventName;
		public Map<String, String> params = new HashMap<String, String>();

		public EventBuilder() {
		}

		/**
		 * Returns the same builder so calls chain, e.g. new EventBuilder(OPEN).put(user_level,
		 * "3"). A repeated key replaces the earlier value, as HashMap.put does.
		 */
		public final EventBuilder put(String key, String value) {
			params.put(key, value);
			return this;
		}

		public EventBuilder(String eventName) {
			this();
			this.eventName = eventName;
		}

		/**
		 * A null argument is ignored, so params never becomes null. A non-null map is stored
		 * itself, so later put calls write into the caller's map.
		 */
		public final void setParams(Map<String, String> params) {
			if (null != params) {
				this.params = params;
			}
		}
	};
	
	/**
	 * The string values are what get sent, and they mix upper-case and lower-case forms. Renaming
	 * a constant leaves the event unchanged, but editing its string changes the event name.
	 */
	public static final String LOGIN="LOGIN";
	public static final String REGISTER="REGISTER";
	public static final String LOGIN_TP="LOGIN_TP";
	public static final String OPEN="OPEN";
	public static final String CREATE_ORDER="CREATE_ORDER";//创建订单
	public static final String VERIFIED_ORDER="VERIFIED_ORDER";//完成支付订单
	public static final String FINISH_ORDER="FINISH_ORDER";
	public static final String CANCLE_ORDER="CANCLE_ORDER";//取消交易
	public static final String COMMAND_LEVEL_EIGHT="COMMAND_LEVEL_EIGHT";//8级军令
    
	public static final String ACHIEVED_LEVEL_EIGHTY="ACHIEVED_LEVEL_EIGHTY";//角色达到80级
	public static final String COMPLETED_TUTORIAL="COMPLETED_TUTORIAL";//完成新手教程
    public static final String USER_LEVEL_SEVEN="USER_LEVEL_SEVEN";//用户达到7级
    public static final String USER_LEVEL_ELEVEN="USER_LEVEL_ELEVEN";//用户达到11级
    
	public static final String FIRST_PURCHASE_USERINFO="FIRST_PURCHASE_USERINFO";//用户首次购买商品信息
	public static final String FIRST_PURCHASE_TIME="FIRST_PURCHASE_TIME";//用户首次购买时间
	
	public static final String USER_LEVEL_THREE="user_level_three";
	public static final String USER_LEVEL_TEN="user_level_ten";
	public static final String USER_LEVEL_FIFTEEN="user_level_fifteen";
	public static final String USER_GROUP_MISSION_TIMES_TAG="user_group_mission_times_tag";

	
	public static final String COMPLETED_STORY_TAG="completed_story_tag";
	public static final String USER_LEVEL_TAG="user_level_tag";
	public static final String USER_FIRST_GROUP_MISSION_TAG="user_first_group_mission_tag";

	/**
	 * Parameter keys for EventBuilder.params; the field named current holds the string "currency".
	 */
	public final static String teamCount = "count";// 编组数量
	public final static String power = "power";// 角色当前战斗力
	public final static String user_level = "user_level";// 用户等级
	public final static String isPaid = "isPaid";// 是否进行过充值
	public final static String current = "currency";// 当前拥有元宝
	public final static String petriDishLevel = "petriDishLevel";
	public final static String amount_money = "amount_money";// 充值总额
	public final static String time = "time";// 时间
	
	public final static String command_level = "command_level";
	public final static String legion_state = "legion_state";
	public final static String epidemicState = "epidemicState";
	public final static String achieved_level = "achieved_level";
}
