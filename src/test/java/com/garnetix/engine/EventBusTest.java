/*
 * Checks that EventManager delivers each event to every registered handler whose @Handle method
 * names that event's class, in registration order. It also checks that a handler marked
 * OnceEventHandler is dropped after its first delivery and that unregister stops delivery to that
 * handler. Events that no handler names, and posts made after release, add nothing and throw
 * nothing. Every handler appends to the shared got list, and the test compares that list's order.
 */
package com.garnetix.engine;

import static org.junit.Assert.assertEquals;

import com.garnetix.engine.manager.impl.EventManager;
import com.garnetix.event.Event;
import com.garnetix.event.Handle;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.OnceEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    /**
     * Shared by every handler below, so one list records the order of delivery across all of them.
     */
    final List<String> got = new ArrayList<String>();

    class Starts implements EventHandler {
        @Handle(ActivityStartEvent.class)
        private void start(ActivityStartEvent e) {
            // getClass() gives the runtime class, so the one inherited handler writes Starts,
            // StartsAndStops or Once.
            got.add("start:" + getClass().getSimpleName());
        }
    }

    /** Inherits the start handler and adds its own stop handler. */
    class StartsAndStops extends Starts {
        @Handle(ActivityStopEvent.class)
        void stop(ActivityStopEvent e) {
            got.add("stop");
        }
    }

    /**
     * Differs from Starts only by the OnceEventHandler marker; the test expects it to get the
     * first start event and no later one.
     */
    class Once extends Starts implements OnceEventHandler {
    }

    @Test
    public void deliversByEventClassAndDropsOneShotHandlers() {
        EventManager bus = new EventManager();
        Starts starts = new Starts();
        bus.register(starts);
        bus.register(new StartsAndStops());
        bus.register(new Once());
        bus.post(new ActivityStartEvent());
        // Only StartsAndStops has a stop handler, which gives the single "stop" entry.
        bus.dispatch(new ActivityStopEvent());
        bus.post(new ActivityStartEvent()); // the one-shot handler is gone
        bus.unregister(starts);
        bus.post(new ActivityStartEvent());
        bus.post(new Event() {
        }); // nobody handles it
        // Trace: the first start gives three entries in registration order, then stop; the second
        // start gives two because Once is gone; after unregistering starts one is left; the
        // anonymous event adds none, for seven in all.
        assertEquals(java.util.Arrays.asList("start:Starts", "start:StartsAndStops", "start:Once", "stop",
                "start:Starts", "start:StartsAndStops", "start:StartsAndStops"), got);
        bus.release();
        bus.post(new ActivityStartEvent()); // released: nothing delivered, nothing thrown
        assertEquals(7, got.size());
    }
}
