/*
 * Runs customAction with several parms types, plus related service calls. It checks the returned
 * strings, the events the recording plugins received and the activities started. The steps run in
 * order in one test. They start before any login, then log in with type 12 through plugin 700003
 * and as a guest, then run actions that need the logged-in account.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garnetix.ui.origin.OriginalLoginActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class CustomActionTest extends RecordingGameTest {
    /**
     * parms is inserted as raw JSON text, so callers pass an object literal such as {"type":"1"}.
     */
    private String custom(String parms) throws Exception {
        return service.customAction(new JSONObject("{\"parms\":" + parms + "}"), game);
    }

    @Test
    public void customActionsAnswerOrStartTheirScreens() throws Exception {
        initialised();
        // before any login there is no login plugin to ask
        assertEquals("", custom("{\"type\":\"1\"}"));
        assertEquals("", service.getPlatformCustomChannelId());
        // The prefix "gx_" is returned even before any login.
        assertEquals("gx_", service.getPlatformPrefix());

        // type 12 logs in with the plugin it names
        assertEquals("", custom("{\"type\":\"12\",\"login_pluginid\":\"700003\",\"zoneid\":\"s1\"}"));
        next();
        guest();

        assertEquals("", custom("{\"type\":\"2\"}"));
        assertEquals("", custom("{\"type\":\"10\",\"gameid\":\"r1\",\"zoneid\":\"s1\",\"tutorialstep\":\"3\"}"));
        assertEquals("", custom("{\"type\":\"11\",\"gameid\":\"r1\",\"zoneid\":\"s1\"}"));
        // The last two analytics events must be tutorial_step with num_items 3, taken from
        // tutorialstep, then heartbeat with server_id s1, taken from zoneid. Joining them into one
        // string shows all four values when the check fails.
        assertEquals("[tutorial_step, 3, heartbeat, s1]", "[" + analytics.get(analytics.size() - 2)[0] + ", "
                + ((Map<?, ?>) analytics.get(analytics.size() - 2)[1]).get("num_items") + ", "
                + analytics.get(analytics.size() - 1)[0] + ", " + ((Map<?, ?>) analytics.get(analytics.size() - 1)[1]).get("server_id") + "]");
        assertEquals("", service.getPlatformCustomChannelId());
        assertEquals("", service.contactGM(new JSONObject(), game));
        assertEquals("", service.showCustomPanel(new JSONObject("{\"parms\":{\"type\":\"1\"}}"), game));
        service.setAlias(new JSONObject("{\"alias\":\"r1\"}"), game);
        // setAlias reached the push plugin, which recorded "setAlias[r1]".
        assertEquals("setAlias[r1]", push.get(push.size() - 1));

        // the plugin/todo form calls the named plugin's function with the parms
        assertEquals("", custom("{\"type\":\"5\",\"pluginid\":\"700003\",\"todo\":\"bindAccount\"}"));
        idle();
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        // Calling bindAccount as a guest starts OriginalLoginActivity with stage
        // GUEST_2GARNETIX_STAGE.
        assertEquals(OriginalLoginActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("GUEST_2GARNETIX_STAGE", upgrade.getStringExtra("IK_REQUEST_STAGE"));

        service.forceUpdateApp(new JSONObject("{\"updateUrl\":\"market://details?id=com.cyverex.android.tank\"}"), game);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // forceUpdateApp opens the given URL with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.cyverex.android.tank", view.getAction() + " " + view.getData());
    }
}
