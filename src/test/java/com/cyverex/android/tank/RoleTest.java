/*
 * Checks what becomes of the role data the game reports. gameLoginCallback and getRayUserLvUp
 * store the role name on the server under zone s1 and role r1, the region set on the server comes
 * back through customAction type 1, and the login and level-up reach AppsFlyer and the analytics
 * recorder. A second test slows the event-bus registration of an additional-info handler to show
 * that the answer still reaches it.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.EventBus;
import com.garnetix.event.handler.AdditionalHandler;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

public class RoleTest extends RecordingGameTest {
    /**
     * Set from guestLogin before awaitRole reads the server account by it.
     */
    private String pid;

    private void awaitRole(final String name) throws Exception {
        await("role " + name + " stored", new Callable<Boolean>() {
            public Boolean call() {
                // The server account keeps roles under a zone/role key, here s1/r1, so the wait
                // ends once the latest name has been stored there.
                return name.equals(server.user(pid).roles.get("s1/r1"));
            }
        });
    }

    @Test
    public void roleReachesTheServerAndRegionAnswersTheGame() throws Exception {
        server().setDefaultRegion("EUR", "DE");
        pid = guestLogin();
        // Baseline index: the first event tracked after it must be the login.
        final int tracked = AppsFlyerLib.trackedEvents().size();
        service.gameLoginCallback(new JSONObject().put("pid", pid).put("gameid", "r1").put("username", "Ann")
                .put("userlv", "3").put("zoneid", "s1").put("zonename", "S1").put("isnew", "0").put("regDay", "20240101"));
        awaitRole("Ann");
        // Polled because customAction only returns the region after the server has answered;
        // region EUR with country DE reads back as EUR_DE.
        await("region", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "EUR_DE".equals(service.customAction(new JSONObject("{\"parms\":{\"type\":\"1\"}}"), game));
            }
        });
        // the additional-info request is signed once and keeps the version params
        JSONObject asked = server.received("get_additional_userinfos").get(server.count("get_additional_userinfos") - 1);
        // Compared as one string so that a failure shows both values: the request has no a
        // parameter, and its sdk_version equals the controller constant.
        assertEquals("false " + GarnetixController.sdkVersion, asked.has("a") + " " + asked.optString("sdk_version"));
        // completed_login -> analytics plugin -> TrackManager LOGIN -> AppsFlyer
        assertEquals("af_login", AppsFlyerLib.trackedEvents().get(tracked).name);

        service.getRayUserLvUp(new JSONObject().put("pid", pid).put("gameid", "r1").put("username", "Ann B")
                .put("userlv", "4").put("zoneid", "s1").put("zonename", "S1"));
        awaitRole("Ann B");
        // analytics holds each recorded call as an array whose first element is the event name and
        // whose second is a parameter map; the last one must be user_update with level 4 from the
        // level-up.
        Object[] update = analytics.get(analytics.size() - 1);
        assertEquals("user_update 4", update[0] + " " + ((java.util.Map<?, ?>) update[1]).get("level"));
    }

    /** The additional info reaches its handler even when the server answers before the caller registers it. */
    @Test
    public void additionalInfoReachesASlowCaller() throws Exception {
        guestLogin();
        final EventBus bus = GarnetixController.getInstance().eventBus;
        // Wraps the real bus in a dynamic proxy that passes every call on to the saved bus, but
        // sleeps 1.5 s before registering an AdditionalHandler, so the server's answer can arrive
        // before the handler is registered.
        GarnetixController.getInstance().eventBus = (EventBus) Proxy.newProxyInstance(EventBus.class.getClassLoader(),
                new Class<?>[]{EventBus.class}, (p, m, a) -> {
                    // a[0] is only read when there are arguments; calls without any go straight
                    // through.
                    if (a != null && a[0] instanceof AdditionalHandler) {
                        Thread.sleep(1500); // the caller's thread is slow to register
                    }
                    return m.invoke(bus, a);
                });
        // A one-element array lets the anonymous handler store the result that the await below
        // polls.
        final String[] got = new String[1];
        GarnetixPlatform.getInstance().getAdditionalManager().requestAdditional(activity, new AdditionalHandler() {
            protected void getAdditionalSuccess(String data) {
                got[0] = data;
            }

            protected void getAdditionalFailed() {
            }

            protected void onCancel() {
            }
        });
        await("additional info", () -> got[0] != null);
    }
}
