/*
 * Declares one request answered through an AdditionalHandler, plus tracking calls that return
 * nothing. The tutorial and story calls take only the Activity, while the purchase, level and
 * mission calls also pass a string map built by the caller.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.utils.NotProguard;

import java.util.Map;

/**
 * 附加功能服务: the user's additional info (currency, region) and game tracking events.
 */
public interface AdditionalManager extends NotProguard {
	void requestAdditional(Activity activity, AdditionalHandler handler);

	void completedTutorial(Activity activity);

	void completedStory(Activity activity);

	/**
	 * The map's keys and values are chosen by the caller. This interface places no rule on them.
	 */
	void firstPurchaseTime(Activity activity, Map<String, String> parameter);

	void firstPurchaseUserInfo(Activity activity, Map<String, String> parameter);

	void userLevelTrack(Activity activity, Map<String, String> parameter);

	void commandLevelTrack(Activity activity, Map<String, String> parameter);

	void achievedLevelTrack(Activity activity, Map<String, String> parameter);

	void userGroupMissionTimesTrack(Activity activity, Map<String, String> parameter);

	void userFirstGroupMissionTrack(Activity activity, Map<String, String> parameter);
}
