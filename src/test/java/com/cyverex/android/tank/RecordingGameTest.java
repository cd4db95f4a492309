/*
 * Extends GameTest with recorders for the tests that need them. Before each test an analytics
 * plugin and a push plugin are added under the key recorder through RSDKBase's addPlugin; after it
 * both are removed from the plugins maps, so the recorded lists belong to one test. catchExit
 * installs a SecurityManager that turns System.exit into an exception and keeps the status, and
 * restore puts the previous manager back. activated and tracked use GameTest.await to poll for the
 * analytics event activated_app and for a named AppsFlyer event.
 */
package com.cyverex.android.tank;

import com.appsflyer.AppsFlyerLib;
import com.peltetra.framework.InterfaceAnalytics;
import com.peltetra.framework.InterfacePush;
import com.peltetra.framework.java.RSDKAnalytics;
import com.peltetra.framework.java.RSDKBase;
import com.peltetra.framework.java.RSDKPush;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Catches System.exit, records the analytics events the service logs, and awaits AppsFlyer events. */
public abstract class RecordingGameTest extends GameTest {
    /** Analytics events a recording plugin received: {name, params}. */
    protected final List<Object[]> analytics = new CopyOnWriteArrayList<Object[]>();
    /**
     * Keeps the event name and the params map as given, in call order.
     */
    private final InterfaceAnalytics recorder = new InterfaceAnalytics() {
        public void logEvent(String eventName, Map<String, String> params) {
            analytics.add(new Object[]{eventName, params});
        }
    };
    /** Calls a recording push plugin received, e.g. "startPush" or "setAlias[r1]". */
    protected final List<String> push = new CopyOnWriteArrayList<String>();
    /**
     * A dynamic proxy records every InterfacePush call; Arrays.toString produces the bracketed
     * arguments, and a call without arguments has a null array, giving just the method name.
     */
    private final Object pushRecorder = Proxy.newProxyInstance(InterfacePush.class.getClassLoader(),
            new Class<?>[]{InterfacePush.class}, (p, m, a) -> {
                push.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                return null;
            });
    /** The status System.exit was called with while exits were caught, or null. */
    protected volatile Integer exitStatus;
    /**
     * The manager in place before catchExit, null if there was none; restore compares against it.
     */
    private SecurityManager previous;

    @Before
    public void recordAnalytics() {
        // addPlugin is invoked reflectively as declared on RSDKBase, with Object as its second
        // parameter type.
        ReflectionHelpers.callInstanceMethod(RSDKBase.class, RSDKAnalytics.getInstance(), "addPlugin",
                ClassParameter.from(String.class, "recorder"), ClassParameter.from(Object.class, recorder));
        ReflectionHelpers.callInstanceMethod(RSDKBase.class, RSDKPush.getInstance(), "addPlugin",
                ClassParameter.from(String.class, "recorder"), ClassParameter.from(Object.class, pushRecorder));
    }

    /** From now on System.exit records its status and throws instead of ending the JVM. */
    @SuppressWarnings("removal")
    protected void catchExit() {
        previous = System.getSecurityManager();
        // Both checkPermission overloads allow everything, so only exit is intercepted and restore
        // is still allowed to set the manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                // The status is stored first; throwing then stops System.exit before the JVM
                // halts.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    @SuppressWarnings("removal")
    public void restore() {
        // Resets only when catchExit changed the manager.
        if (System.getSecurityManager() != previous) {
            System.setSecurityManager(previous);
        }
        // Removes by the same key addPlugin used, so the next test adds a new recorder.
        ReflectionHelpers.<Map<?, ?>>getField(RSDKAnalytics.getInstance(), "plugins").remove("recorder");
        ReflectionHelpers.<Map<?, ?>>getField(RSDKPush.getInstance(), "plugins").remove("recorder");
    }

    /** Waits for init success to reach the plugin system (analytics event activated_app); returns {name, params}. */
    protected Object[] activated() throws Exception {
        final Object[][] found = new Object[1][];
        await("activated_app", new Callable<Boolean>() {
            public Boolean call() {
                // Scans every entry on each poll, so the last activated_app found is the one
                // returned.
                for (Object[] e : analytics) {
                    if ("activated_app".equals(e[0])) {
                        found[0] = e;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits for AppsFlyer to track this event after the first from events. */
    protected static void tracked(final String name, final int from) throws Exception {
        await(name, new Callable<Boolean>() {
            public Boolean call() {
                // Copied before slicing, so events tracked meanwhile cannot disturb the view; from
                // is an index, so from 3 skips the first three events.
                List<AppsFlyerLib.Tracked> all = new ArrayList<AppsFlyerLib.Tracked>(AppsFlyerLib.trackedEvents());
                for (AppsFlyerLib.Tracked t : all.subList(from, all.size())) {
                    if (name.equals(t.name)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
