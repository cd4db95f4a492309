/*
 * Sends the SDK's tracking events to AppsFlyer and, for some of them, to the Facebook app events
 * logger. The constructor registers an event-bus handler that initialises AppsFlyer with the
 * configured appToken and starts tracking whenever an activity start event resolves an activity.
 * It then builds the tag map from the same parameter map. trackEvent sends each event under its
 * configured tag, reshapes params for the two first-purchase events, reports VERIFIED_ORDER data
 * as af_purchase, and adds Facebook events for order creation, registration and order
 * cancellation.
 */
package com.garnetix.engine.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.TrackManager;
import com.garnetix.utils.Logger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerTracker implements Tracker {

	/**
	 * Maps each internal event name to its configured tag and is filled once in the constructor; a
	 * key absent from paramMap stores a null tag.
	 */
	private Map<String, String> appsFlayerTagMap;

	public AppsFlyerTracker(final Map<String, String> paramMap) {
		GarnetixController.getInstance().eventBus.register(new EventHandler() {

			// start session
			@Handle(ActivityStartEvent.class)
			private void onActivityStart(ActivityStartEvent event) {
				// Falls back to the controller's activity context, then to its plain context,
				// casting either one to Activity.
				Activity activity = GarnetixController.getInstance().activityTracker.getCurrentActivity();
				if (activity == null) {
					Context activityContext = GarnetixController.getInstance().getActivityContext();
					activity = activityContext == null ? (Activity) GarnetixController.getInstance().getContext() : (Activity) activityContext;
				}

				if (activity != null) {
					Log.d("AppFlyer SDK Version ", AppsFlyerLib.getInstance().getSdkVersion());
					Application activityApplication = activity.getApplication();

					// All four callbacks are empty, so conversion and attribution results are
					// received but not used.
					AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
						@Override
						public final void onInstallConversionDataLoaded(Map<String, String> conversionData) {

						}

						@Override
						public final void onInstallConversionFailure(String errorMessage) {

						}

						@Override
						public final void onAppOpenAttribution(Map<String, String> conversionData) {

						}

						@Override
						public final void onAttributionFailure(String errorMessage) {

						}
					};
					// Runs on each activity start that yields an activity, with the appToken entry
					// of the constructor's map and the activity's application.
					AppsFlyerLib.getInstance().init(paramMap.get("appToken"), conversionListener, activityApplication.getApplicationContext());
					AppsFlyerLib.getInstance().startTracking(activityApplication);
				}
			}

			@Handle(ActivityStopEvent.class)
			private void onActivityStop(ActivityStopEvent event) {
			}
		});

		appsFlayerTagMap = new HashMap<>();
		appsFlayerTagMap.put("OPEN", paramMap.get("open_tag"));
		appsFlayerTagMap.put("LOGIN", paramMap.get("login_tag"));
		appsFlayerTagMap.put("LOGIN_TP", paramMap.get("tp_login_tag"));
		appsFlayerTagMap.put("REGISTER", paramMap.get("register_tag"));
		appsFlayerTagMap.put("CREATE_ORDER", paramMap.get("create_order_tag"));
		appsFlayerTagMap.put("FINISH_ORDER", paramMap.get("finish_order_tag"));
		appsFlayerTagMap.put("COMPLETED_TUTORIAL", paramMap.get("completed_tutorial_tag"));
		appsFlayerTagMap.put("FIRST_PURCHASE_USERINFO", paramMap.get("first_purchase_userInfo_tag"));
		appsFlayerTagMap.put("FIRST_PURCHASE_TIME", paramMap.get("first_purchase_time_tag"));
	}

	@Override
	public void trackEvent(TrackManager.EventBuilder eventBuilder) {
		Context applicationContext = GarnetixController.getInstance().getContext();
		AppsFlyerLib instance = AppsFlyerLib.getInstance();
		Map<String, Object> eventValue = new HashMap<>();

		// VERIFIED_ORDER skips the tag map; the two FIRST_PURCHASE events copy only recognised
		// params; every other name goes out under its tag with no values.
		if (eventBuilder.eventName.equals("VERIFIED_ORDER")) {
			getPriceSendTrack(eventBuilder, applicationContext);
		} else if (eventBuilder.eventName.equals("FIRST_PURCHASE_TIME")) {
			// Example: time "3", amount_money "4.99", currency "USD" and an unrelated key give
			// af_content_type "3", af_price 4.99f and af_currency "USD"; the unrelated key is
			// dropped.
			Map<String, String> data = eventBuilder.params;
			Map<String,Object> con=new HashMap<>();
			Set<String> set = data.keySet();
			for (String s:set) {
				if(s.equals("time")){
					con.put("af_content_type",data.get(s));
				}
				if(s.equals("amount_money")){
					con.put("af_price",Float.valueOf(data.get(s)));
				}
				if(s.equals("currency")){
					con.put("af_currency",data.get(s));
				}
			}
			instance.trackEvent(applicationContext, appsFlayerTagMap.get(eventBuilder.eventName), con);
		}else if(eventBuilder.eventName.equals("FIRST_PURCHASE_USERINFO")){
			// Levels go through Integer.valueOf, so user_level "12" becomes af_num_adults 12,
			// while legion_state and power stay strings.
			Map<String, String> data = eventBuilder.params;
			Map<String,Object> con=new HashMap<>();
			Set<String> set = data.keySet();
			for (String s:set) {
				if(s.equals("user_level")){
					con.put("af_num_adults",Integer.valueOf(data.get(s)));
				}
				if(s.equals("command_level")){
					con.put("af_num_children",Integer.valueOf(data.get(s)));
				}
				if(s.equals("achieved_level")){
					con.put("af_num_infants",Integer.valueOf(data.get(s)));
				}
				if(s.equals("legion_state")){
					con.put("af_class",data.get(s));
				}
				if(s.equals("power")){
					con.put("af_search_string",data.get(s));
				}

			}
			instance.trackEvent(applicationContext, appsFlayerTagMap.get(eventBuilder.eventName), con);

		} else {
			// A name with no tag entry, such as CANCLE_ORDER, is sent with a null tag.
			instance.trackEvent(applicationContext, appsFlayerTagMap.get(eventBuilder.eventName), eventValue);
		}
		// These checks run after the AppsFlyer call, so CREATE_ORDER, REGISTER and CANCLE_ORDER
		// reach both AppsFlyer and Facebook.
		if (eventBuilder.eventName.equals("CREATE_ORDER")){
			trackInitiatedCheckout(eventBuilder,applicationContext);
		}
		if (eventBuilder.eventName.equals("REGISTER")){
			trackRegistSucess(applicationContext);
		}
		if (eventBuilder.eventName.equals("CANCLE_ORDER")){
			trackCanclePurchase(applicationContext);
		}
	}

	/**处理调用服务器的接口获取到的支付信息*/
	private void getPriceSendTrack(TrackManager.EventBuilder enventBuilder, Context applicationContext) {
		// The data param must be JSON such as {"currency":"usd","amount":"9.99"}, which gives
		// af_purchase with revenue 9.99 and currency "usd", then a Facebook purchase of 9.99 USD.
		String stringJsonObject = enventBuilder.params.get("data");
		Logger.logInfo("apps--------------flyer-----stringJsonObject----"+stringJsonObject);
		try {
			JSONObject jsonObject = new JSONObject(stringJsonObject);
			String currency = jsonObject.getString("currency");
			String money = jsonObject.getString("amount");

			Map<String, Object> eventValue = new HashMap<>();
			eventValue.put(AFInAppEventParameterName.REVENUE, Double.parseDouble(money));
			eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
			AppsFlyerLib.getInstance().trackEvent(applicationContext, "af_purchase", eventValue);

			trackFbPurchase(applicationContext,currency,money);
		} catch (JSONException e) {
			// Bad JSON or a missing currency or amount key lands here: the message goes to stderr
			// and neither purchase is sent.
			System.err.println(e.getMessage());
		}
	}
	//--------------------------追踪FaceBook---------------------------------
	/**初始支付的事件*/
	public void trackInitiatedCheckout(TrackManager.EventBuilder eventBuilder ,Context context) {

		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle params = new Bundle();
		// Item count and the payment-info flag are fixed at 1; currency and amount come from the
		// CREATE_ORDER params.
		params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
		params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, eventBuilder.params.get("currency"));
		logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, Double.parseDouble(eventBuilder.params.get("amount")), params);

	}

	/**应用内支付的事件*/
	private void trackFbPurchase(Context context,String currency,String money) {
		AppEventsLogger logger = AppEventsLogger.newLogger(context);

		try {
			// Currency.getInstance needs an uppercase ISO 4217 code, so "usd" becomes "USD"; any
			// exception, such as an unknown code, is caught and the purchase is not logged.
			String currencyUpperCast = currency.toUpperCase();
			logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(money)), Currency.getInstance(currencyUpperCast));
		} catch (Exception e) {
		}
	}

	/**支付取消的事件*/
	private void trackCanclePurchase(Context context) {
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		// Uses this literal name rather than a Facebook constant.
		logger.logEvent("fb_mobile_purchase_cancle");
	}

	/**注册成功的事件*/
	private void trackRegistSucess(Context context) {
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
	}
}
