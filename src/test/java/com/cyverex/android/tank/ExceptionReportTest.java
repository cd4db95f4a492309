/*
 * Feeds an exception straight to the platform's exception manager, used as the uncaught-exception
 * handler, and checks what follows. With debug mode on, it must send an error_report, exit with
 * status 1 and start ExceptionActivity showing the message. With debug mode off, it must still
 * report, skip the exit and pass the same exception to the handler that was the default before.
 * catchExit lets the test see the exit status instead of ending.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.ui.ExceptionActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ExceptionReportTest extends RecordingGameTest {
    @Test
    public void uncaughtExceptionIsReportedAndShownInDebugMode() throws Exception {
        start();
        final int reports = server().count("error_report");
        boolean debug = GarnetixController.debugMode;
        // debugMode is static, so it is restored in finally for the tests that follow.
        GarnetixController.debugMode = true;
        catchExit();
        try {
            IllegalStateException boom = new IllegalStateException("boom in the game");
            try {
                ((Thread.UncaughtExceptionHandler) GarnetixPlatform.getInstance().getExceptionManager())
                        .uncaughtException(Thread.currentThread(), boom);
            } catch (SecurityException exit) {
                // System.exit, caught
            }
            assertEquals(Integer.valueOf(1), exitStatus);
        } finally {
            GarnetixController.debugMode = debug;
        }
        // The report arrives asynchronously, so the test polls until it sees one more error_report
        // than before; reports is final so the anonymous class can read it.
        await("error_report", new Callable<Boolean>() {
            public Boolean call() {
                return server.count("error_report") == reports + 1;
            }
        });
        JSONObject report = server.received("error_report").get(reports);
        // error is the exception's toString, class name then message; stack holds the trace, which
        // includes this test's frame.
        assertEquals("java.lang.IllegalStateException: boom in the game", report.getString("error"));
        assertTrue(report.getString("stack").contains("ExceptionReportTest"));

        // The screen is started from the application, not from the game activity.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), shown.getComponent().getClassName());
        ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class, shown).setup().get();
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        // Depends on the layout: the content view's first child holds the ListView as its own
        // first child.
        ListView list = (ListView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        TextView text = (TextView) list.getAdapter().getView(0, null, list);
        assertTrue(text.getText().toString().contains("boom in the game"));
    }

    @Test
    public void outsideDebugModeThePreviousHandlerGetsTheException() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = new Throwable[1];
        // Set before start() so that it is the default handler when the game sets up its own.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        try {
            start();
            GarnetixController.debugMode = false;
            int reports = server.count("error_report");
            catchExit();
            IllegalStateException boom = new IllegalStateException("boom in release");
            ((Thread.UncaughtExceptionHandler) GarnetixPlatform.getInstance().getExceptionManager())
                    .uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, passedOn[0]);
            // No exit was requested with debug mode off.
            assertNull(exitStatus);
            received("error_report", reports + 1);
        } finally {
            // Restores the JVM-wide default handler for the other tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
