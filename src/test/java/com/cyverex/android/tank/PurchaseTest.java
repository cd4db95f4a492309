/*
 * Checks purchases end to end against the server: a guest buys an item, and the PaymentActivity it
 * opens is followed through the pay page's app link. An unpaid order leaves the item without an
 * order, while an order marked paid is set on the item, tracked by AppsFlyer and updated on the
 * server. payScreen and followPayPage share the pay field, so each purchase calls them in that
 * order. A second test builds the pay screen from only an order id.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.cyverex.gameapi.util.StoreItem;
import com.garnetix.R;
import com.garnetix.network.UpdateOrderRequest;
import com.garnetix.ui.payment.PaymentActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PurchaseTest extends GameTest {
    /**
     * Set by payScreen and read by followPayPage.
     */
    private PaymentActivity pay;

    /** The pay screen the purchase opened; returns its order id. */
    private String payScreen() throws Exception {
        // Peek while polling so the intent stays for getNextStartedActivity below.
        await("pay screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        return intent.getStringExtra("order_id");
    }

    /** The WebView loads the pay page from the stand-in and follows the app link on it. */
    private void followPayPage(String orderId) throws Exception {
        WebView web = (WebView) pay.findViewById(R.id.garnetix_payment_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must be on an https pay host and end with the select path for this order
        // id.
        assertTrue(url, url.startsWith("https://pay.") && url.endsWith("/mobile/pay/select?sid=" + orderId));
        // Fetches the page over HTTP from the server, so the link comes from what the server
        // actually serves.
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes next() return the whole stream as a single token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // Takes the first href with this scheme; handing it to the WebViewClient, as the WebView
        // would on a tap, must end the payment and finish the pay screen.
        Matcher link = Pattern.compile("href=\"(movgasdk://[^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        idle();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unpaidOrderCancelsAndOnlyAPaidOrderSucceeds() throws Exception {
        String pid = guestLogin();
        StoreItem item = new StoreItem(new JSONObject().put("id", "gold_60").put("name", "60 Gold").put("price", "0.99")
                .put("currency", "USD").put("goldnum", "60").put("zoneid", "s1").put("gameid", "r1").put("username", "Ann").put("pid", pid));
        service.purchase(item, game);
        String unpaid = payScreen();
        JSONObject order = server.order(unpaid).params;
        assertEquals(pid, server.order(unpaid).userId);
        assertEquals("gold_60 0.99 USD r1 s1", order.getString("product_id") + " " + order.getString("amount") + " "
                + order.getString("currency") + " " + order.getString("game_user_id") + " " + order.getString("server_id"));
        // goldnum 60 arrives as 60.00 in game_coin_amount, next to the item's username.
        assertEquals("60.00 Ann", order.getString("game_coin_amount") + " " + order.getString("game_user_name"));
        followPayPage(unpaid);
        // After the unpaid order, the item's order is still empty.
        assertEquals("", item.getOrder());

        // the cancel reached the service's listener, which ended that payment: a new one starts
        final int tracked = AppsFlyerLib.trackedEvents().size();
        service.purchase(item, game);
        String paid = payScreen();
        assertTrue(paid + " after " + unpaid, !paid.equals(unpaid));
        // Marked paid on the server before the page is followed, so the link's outcome is the paid
        // one.
        assertTrue(server.markPaid(paid));
        followPayPage(paid);
        assertEquals(paid, item.getOrder());
        AppsFlyerLib.Tracked purchase = AppsFlyerLib.trackedEvents().get(tracked);
        // The expected string is built from the double 0.99, so the tracked revenue must print the
        // same way.
        assertEquals("af_purchase " + 0.99 + " USD", purchase.name + " " + purchase.values.get("af_revenue") + " " + purchase.values.get("af_currency"));
        // The order's status turns to SUCCESS only later, so it is awaited rather than asserted.
        await("update_order", () -> server.order(paid).status == UpdateOrderRequest.SUCCESS);
    }

    /** Opened without the static request (as in a restored process), the pay screen still loads the order's page. */
    @Test
    public void payScreenOpensWithoutItsStaticRequest() throws Exception {
        // Cleared so the screen has only the order_id extra to go on; the loaded URL must still
        // end with that order's select path.
        PaymentActivity.paymentRequest = null;
        pay = Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("order_id", "o1")).setup().get();
        WebView web = (WebView) pay.findViewById(R.id.garnetix_payment_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/mobile/pay/select?sid=o1"));
    }
}
