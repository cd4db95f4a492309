/*
 * Checks that SDK and service events reach the tracking libraries under their mapped names and
 * values. After start and activation, three analytics events, a create-order event and a
 * first-purchase call are sent in order. The AppsFlyer events tracked after a baseline index must
 * come in that same order, with the expected revenue, currency and price fields, and the order
 * must also appear in the Facebook event log as initiated checkout.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.manager.TrackManager;
import com.peltetra.framework.java.RSDKAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TrackTest extends RecordingGameTest {
    /**
     * Builds a map from alternating key and value arguments; an odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void sdkEventsReachAppsFlyerUnderTheirTags() throws Exception {
        int opened = AppsFlyerLib.trackedEvents().size();
        start();
        activated();
        tracked("af_open", opened); // the SDK's OPEN, from its own thread: before the events below
        // Baseline taken after af_open, so the list checked below starts with the first analytics
        // event.
        int from = AppsFlyerLib.trackedEvents().size();
        // the service's analytics events, through the Garnetix analytics plugin
        RSDKAnalytics.getInstance().logEvent("700006", "completed_login", map("game_user_id", "7"));
        RSDKAnalytics.getInstance().logEvent("700006", "completed_registration", map("game_user_id", "7"));
        RSDKAnalytics.getInstance().logEvent("700006", "completed_pay", map("currency", "EUR", "price", "4.99"));
        // the SDK's own order event and an additional-manager call
        int fb = AppEventsLogger.loggedEvents().size();
        TrackManager.EventBuilder order = new TrackManager.EventBuilder(TrackManager.CREATE_ORDER);
        order.put("amount", "4.99");
        order.put("currency", "EUR");
        GarnetixPlatform.getInstance().getTrackManager().trackEvent(order);
        AppEventsLogger.Logged checkout = AppEventsLogger.loggedEvents().get(fb);
        assertEquals("fb_mobile_initiated_checkout 4.99 EUR", checkout.name + " " + checkout.valueToSum + " " + checkout.parameters.getString("fb_currency"));
        GarnetixPlatform.getInstance().getAdditionalManager().firstPurchaseTime(activity,
                map("time", "1700000000", "amount_money", "9.5", "currency", "USD"));

        // subList is a view of the live list; copying it fixes the events under check.
        List<AppsFlyerLib.Tracked> got = new ArrayList<AppsFlyerLib.Tracked>(
                AppsFlyerLib.trackedEvents().subList(from, AppsFlyerLib.trackedEvents().size()));
        List<String> names = new ArrayList<String>();
        for (AppsFlyerLib.Tracked t : got) {
            names.add(t.name);
        }
        assertEquals(java.util.Arrays.asList("af_login", "af_complete_registration", "af_purchase", "af_initiated_checkout",
                "first_purchase_time"), names);
        // Index 2 is af_purchase from completed_pay: the price sent as the string 4.99 arrives as
        // a double revenue.
        assertEquals(4.99, got.get(2).values.get(AFInAppEventParameterName.REVENUE));
        assertEquals("EUR", got.get(2).values.get(AFInAppEventParameterName.CURRENCY));
        // Index 4 is first_purchase_time: amount_money 9.5 becomes the float af_price, the time
        // goes to af_content_type and the currency to af_currency.
        assertEquals(9.5f, got.get(4).values.get("af_price"));
        assertEquals("1700000000", got.get(4).values.get("af_content_type"));
        assertEquals("USD", got.get(4).values.get("af_currency"));
    }
}
