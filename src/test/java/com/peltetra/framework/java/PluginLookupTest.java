/*
 * Checks how RSDKUser and RSDKSocial reach a plugin object added under an id. Functions are called
 * by name, the overload is picked by the type of the RSDKParam's value, and callStringFunction
 * returns the string result. Unknown ids, unknown functions and a throwing function give an empty
 * string or no call, never an exception. The second test checks that results reported before a
 * listener is set are kept and passed on in order when setListener is called.
 */
package com.peltetra.framework.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginLookupTest {
    /** A plugin as the framework reaches it: public functions looked up by name. */
    public static class Plugin {
        /**
         * Each call records its overload and argument, so the test can see which showToolBar ran.
         */
        final List<String> calls = new ArrayList<String>();

        public void showToolBar(int place) {
            calls.add("int " + place);
        }

        public void showToolBar(String params) {
            calls.add("String " + params);
        }

        public String customAction() {
            return "EUR_DE";
        }

        public String broken() {
            // The test expects callStringFunction to return "" here rather than pass this
            // exception on.
            throw new IllegalStateException("plugin fault");
        }
    }

    @Test
    public void functionsAreFoundByNameAndTheParamsOwnType() {
        Plugin plugin = new Plugin();
        RSDKUser user = new RSDKUser();
        user.addPlugin("700003", plugin);
        // An int param reaches showToolBar(int) and a String param reaches showToolBar(String).
        user.callFunction("700003", "showToolBar", new RSDKParam(3));
        user.callFunction("700003", "showToolBar", new RSDKParam("{\"a\":1}"));
        assertEquals("EUR_DE", user.callStringFunction("700003", "customAction"));

        RSDKSocial social = new RSDKSocial();
        social.addPlugin("700003", plugin);
        // RSDKSocial's callFunction takes no plugin id, yet with one plugin added the call reaches
        // it.
        social.callFunction("showToolBar", new RSDKParam(5));
        assertEquals("[int 3, String {\"a\":1}, int 5]", plugin.calls.toString());

        // unknown plugin ids and functions, and a failing function, are logged, not thrown
        user.callFunction("100105", "accountSwitch");
        user.callFunction("700003", "showFriendsList");
        assertEquals("", user.callStringFunction("700003", "broken"));
        assertEquals("", user.callStringFunction("0", "customAction"));
        assertEquals("", user.getUserID("0"));
        assertFalse(user.isFunctionSupported("0", "customAction"));
        // A new RSDKSocial with no plugin added has nowhere to send the call.
        new RSDKSocial().callFunction("setUserId", new RSDKParam("x"));
        // Three: two calls through RSDKUser and one through RSDKSocial; none of the failing calls
        // added one.
        assertEquals(3, plugin.calls.size());
    }

    @Test
    public void resultsWaitForTheListener() {
        final List<String> got = new ArrayList<String>();
        RSDKListener listener = new RSDKListener() {
            public void onCallBack(int code, String msg) {
                got.add(code + ":" + msg);
            }
        };
        RSDKUser user = new RSDKUser();
        user.onResult(0, "INIT_SUCCESS");
        // The listener later records "2:", not "2:null", so the null message is passed on as empty
        // text.
        user.onResult(2, null);
        assertEquals(0, got.size());
        user.setListener(listener);
        // setListener hands over the two kept results in the order they came.
        assertEquals("[0:INIT_SUCCESS, 2:]", got.toString());
        user.onResult(15, "logout success");
        // Once a listener is set, a result reaches it at once.
        assertEquals("[0:INIT_SUCCESS, 2:, 15:logout success]", got.toString());
    }
}
