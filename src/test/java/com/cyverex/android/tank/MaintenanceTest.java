/*
 * Puts the server into maintenance, starts the game and checks that SystemMaintenanceActivity
 * shows the server's text. A retry click sends exactly one more open request, flagged with
 * maintain 1, and shows the new text; once maintenance ends, retrying closes the screen. The
 * finally block turns maintenance off so other tests on the shared server are unaffected.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.ui.SystemMaintenanceActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MaintenanceTest extends GameTest {
    @Test
    public void maintenanceScreenShowsTheTextAndRetryAsksAgain() throws Exception {
        server().setMaintenance(true, "Back at 10:00 UTC");
        try {
            start();
            await("the maintenance screen", new Callable<Boolean>() {
                public Boolean call() {
                    // Peek rather than get, so polling leaves the intent for the get below; the
                    // start is looked for on the application, not on the game activity.
                    Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                    return i != null && SystemMaintenanceActivity.class.getName().equals(i.getComponent().getClassName());
                }
            });
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            final SystemMaintenanceActivity screen = Robolectric.buildActivity(SystemMaintenanceActivity.class, intent).setup().get();
            final TextView text = screen.findViewById(R.id.mainenance_textview);
            assertEquals("Back at 10:00 UTC", text.getText().toString());

            // Read before the click: opens is the base for the expected increase and also the
            // index of the retry's request in received("open").
            final int opens = server.count("open");
            server.setMaintenance(true, "Back at 11:00 UTC");
            click(screen.findViewById(R.id.mainenance_btn));
            await("the new text", new Callable<Boolean>() {
                public Boolean call() {
                    return "Back at 11:00 UTC".equals(text.getText().toString());
                }
            });
            assertEquals(opens + 1, server.count("open"));
            assertEquals("1", server.received("open").get(opens).getString("maintain"));

            server.setMaintenance(false, "");
            // Clicks on every poll, because the screen only finishes after a retry finds
            // maintenance off.
            await("the screen to close", new Callable<Boolean>() {
                public Boolean call() {
                    screen.findViewById(R.id.mainenance_btn).performClick(); // ignored while a retry runs
                    return screen.isFinishing();
                }
            });
        } finally {
            server.setMaintenance(false, "");
        }
    }
}
