/*
 * Runs one scripted game session under Robolectric against a StandInServer and prints each
 * response the game receives and each screen or dialog that opens. The steps run in a fixed order:
 * open and accept the privacy dialog, log in as a guest, report the role, call a custom action,
 * start and abandon a purchase, then log out. Each step waits on the server's per-endpoint request
 * counts or on a started activity before going on. The pid returned by guest() is carried into the
 * role report and the store item. Responses gathered in the inherited responses list are printed
 * in batches by print().
 */
package com.cyverex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cyverex.android.tank.GameTest;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.StoreItem;
import com.garnetix.R;
import com.garnetix.ui.origin.PrivacyDialog;
import com.garnetix.ui.payment.PaymentActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The game's part for one short session, run by the README's start command: the launcher opens under Robolectric
 * against the stand-in server, and the game calls the platform service through GameAPI the way the Lua game does.
 * Each response the game receives and each screen or dialog that opens is printed.
 */
public class GameSessionExample extends GameTest {
    /**
     * Index of the next entry of responses to print; print() moves it forward so each response is
     * printed exactly once across batches.
     */
    private int printed;

    @Test
    public void session() throws Exception {
        StandInServer server = server();
        server.setDefaultRegion("EUR", "DE");
        System.out.println("stand-in server on 127.0.0.1:" + server.port());

        PlatformService service = open();
        screen(activity);
        dialogs();
        System.out.println("player: agrees to the privacy terms");
        // The open pingback is awaited only after this click, so a passing wait shows the launch
        // went on past the privacy dialog.
        showing(PrivacyDialog.class).findViewById(R.id.privace_ok).performClick();
        idle();
        waitFor("the open pingback", server, "open");
        print();

        System.out.println("game: login");
        service.login(new JSONObject("{\"zoneid\":\"1\"}"), game);
        screen(next());
        System.out.println("player: plays as a guest");
        // This pid is reused below in both the role report and the purchase item, so the guest
        // login has to come first.
        String pid = guest();
        print();

        System.out.println("game: gameLoginCallback (role report)");
        service.gameLoginCallback(new JSONObject().put("pid", pid).put("gameid", "r1")
                .put("username", "Ann").put("userlv", "3").put("zoneid", "1").put("zonename", "Zone 1").put("isnew", "0"));
        // Both server endpoints are awaited before idling, so the custom action runs after the
        // role and additional info requests have reached the server.
        waitFor("the role at the server", server, "set_game_info");
        waitFor("the additional info", server, "get_additional_userinfos");
        idle();
        // customAction returns its result directly, so it is printed here instead of through
        // print().
        System.out.println("game: customAction type 1 -> " + service.customAction(new JSONObject("{\"parms\":{\"type\":\"1\"}}"), game));

        System.out.println("game: purchase gold_60");
        StoreItem item = new StoreItem(new JSONObject().put("id", "gold_60").put("name", "60 Gold").put("price", "0.99")
                .put("currency", "EUR").put("goldnum", "60").put("zoneid", "1").put("gameid", "r1").put("username", "Ann")
                .put("pid", pid));
        service.purchase(item, game);
        // Waits for the PaymentActivity intent that purchase makes the game activity start, then
        // builds and opens that activity.
        Activity pay = started(PaymentActivity.class);
        System.out.println("player: leaves the pay page without paying");
        pay.onBackPressed();
        idle();
        // The server's last order is the one this purchase created; the item's order stays ""
        // unless setOrder was called on it.
        System.out.println("order " + server.orders().get(server.orders().size() - 1).orderId + " paid: "
                + server.orders().get(server.orders().size() - 1).paid + ", the game's item order: '" + item.getOrder() + "'");

        System.out.println("game: logout");
        service.logout(new JSONObject(), game);
        response(9013);
        print();
        // Stopped only after the final print, so late logout responses are still collected first.
        server.stop();
        System.out.println("session over");
    }

    /** Waits for the next activity the game activity starts, opens it and prints it. */
    private Activity started(Class<? extends Activity> type) throws Exception {
        // A one-element array lets the anonymous Callable hand the found intent back out, since a
        // captured local must be final.
        final Intent[] intent = new Intent[1];
        await(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each polling call sees
                // a started activity only once, and the wait ends at the first non-null one.
                return (intent[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        // setup() takes the activity through create, start and resume before it is returned.
        Activity found = Robolectric.buildActivity(type, intent[0]).setup().get();
        idle();
        screen(found);
        return found;
    }

    /** Waits for the first request to this endpoint of the stand-in server. */
    private void waitFor(String what, final StandInServer server, final String endpoint) throws Exception {
        // The count is cumulative, so a request that came before this call already ends the wait
        // at once.
        await(what, new Callable<Boolean>() {
            public Boolean call() {
                return server.count(endpoint) > 0;
            }
        });
    }

    private void screen(Activity shown) {
        System.out.println("screen: " + shown.getClass().getSimpleName());
    }

    private void dialogs() {
        // getShownDialogs lists every dialog shown so far, so isShowing keeps only those still
        // open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog: " + dialog.getClass().getSimpleName());
            }
        }
    }

    private void print() {
        for (; printed < responses.size(); printed++) {
            // Each entry is an array whose element 0 is printed before element 1.
            System.out.println("game receives: " + responses.get(printed)[0] + " " + responses.get(printed)[1]);
        }
    }
}
