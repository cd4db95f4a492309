/*
 * Drives ModernWar through its lifecycle and checks what reaches the platform: stop and start
 * events, activity results, new intents and focus changes relayed to the plugin callback, and the
 * release on destroy. A handler registered after init collects platform events into events, and
 * count() tallies them by type. A result with Facebook's request code also sets off a failed login
 * that ends on the register screen. Destroying the activity then calls System.exit, which
 * catchExit turns into a recorded status.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.event.Event;
import com.garnetix.event.Handle;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;
import com.peltetra.framework.IActivityCallback;
import com.peltetra.framework.PluginWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class LifecycleTest extends RecordingGameTest {
    /**
     * Copy-on-write because handlers may add events while count() iterates.
     */
    final List<Event> events = new CopyOnWriteArrayList<Event>();

    /**
     * Counts by isInstance, so subclasses of the type count as well.
     */
    private int count(Class<? extends Event> type) {
        int n = 0;
        for (Event e : events) {
            n += type.isInstance(e) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void lifecycleReachesThePlatform() throws Exception {
        start();
        // Waits until init success reaches the analytics plugins, so the platform is up before the
        // handler is registered.
        activated();
        GarnetixPlatform.getInstance().registerEventHandler(new EventHandler() {
            @Handle(ActivityStartEvent.class)
            void start(ActivityStartEvent e) {
                events.add(e);
            }

            @Handle(ActivityStopEvent.class)
            void stop(ActivityStopEvent e) {
                events.add(e);
            }

            @Handle(ActivityResultEvent.class)
            void result(ActivityResultEvent e) {
                events.add(e);
            }

            @Handle(PlatformReleaseEvent.class)
            void release(PlatformReleaseEvent e) {
                events.add(e);
            }
        });
        final List<Object> plugin = new CopyOnWriteArrayList<Object>();
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            public void onNewIntent(Intent intent) {
                plugin.add(intent);
            }

            public void onWindowFocusChanged(boolean hasFocus) {
                plugin.add(hasFocus);
            }
        });
        // The handler sees only events from here on, so the single stop and the single start come
        // from these calls.
        controller.pause().stop();
        assertEquals(1, count(ActivityStopEvent.class));
        controller.restart().resume();
        assertEquals(1, count(ActivityStartEvent.class));
        Intent next = new Intent("t1.NEXT");
        controller.newIntent(next);
        // newIntent replaces the activity's intent with the very object passed.
        assertSame(next, activity.getIntent());
        controller.windowFocusChanged(true);
        // The plugin callback saw the new intent and then the focus change, each once and in that
        // order.
        assertEquals(java.util.Arrays.asList(next, true), plugin);

        Intent data = new Intent().putExtra("k", "v");
        // Each result yields exactly one event, carrying the request code, the result code and the
        // same data intent object.
        shadowOf(activity).callOnActivityResult(4242, Activity.RESULT_OK, data);
        assertEquals(1, count(ActivityResultEvent.class));
        ActivityResultEvent result = (ActivityResultEvent) events.get(events.size() - 1);
        assertEquals(4242, result.getRequestCode());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertSame(data, result.getData());
        // Facebook's own code: GarnetixWrapper leaves it to FacebookWrapper's callback, so it too arrives once
        shadowOf(activity).callOnActivityResult(64206, Activity.RESULT_OK, data);
        assertEquals(2, count(ActivityResultEvent.class));
        assertEquals(64206, ((ActivityResultEvent) events.get(events.size() - 1)).getRequestCode());
        // it carries no token, so the server refuses that Facebook login: three retries, then the register screen
        final Intent[] register = new Intent[1];
        await("the register screen", () -> (register[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("GARNETIX_REGISTER_STAGE", register[0].getStringExtra("IK_REQUEST_STAGE"));

        // Back before a login plugin is chosen: the service handles it and the game keeps running
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // destroy releases the platform, which ends the process
        catchExit();
        // catchExit ran first, so the System.exit the release makes records 0 in exitStatus
        // instead of ending the JVM; RecordingGameTest's restore puts the old security manager
        // back afterwards.
        controller.pause().stop().destroy();
        assertEquals(1, count(PlatformReleaseEvent.class));
        assertEquals(Integer.valueOf(0), exitStatus);
        assertTrue(activity.isDestroyed());
    }
}
