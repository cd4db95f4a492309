/*
 * Base class for the Robolectric tests that run the game launcher against a local server. Each
 * test first resets the SDK's static state in newProcess, then climbs a ladder of helpers: open
 * builds ModernWar, start agrees to the privacy dialog, initialised waits for init, login asks the
 * service to log in and opens the screen next() catches, and guest finishes a guest login. Every
 * callback the game gets passes through the game listener into responses, which response() polls
 * while idling the main looper. The static server is shared by all tests in the JVM, while
 * controller, activity, service and screen are set by earlier helpers and read by later ones.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;
import com.facebook.FacebookActivity;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.controller.AppConfig;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.ui.origin.PrivacyDialog;
import com.peltetra.framework.GarnetixWrapper;
import com.peltetra.framework.PluginWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * Does the host's and the game's part for the job tests: one stand-in server for the whole run, the
 * launcher opened under Robolectric, every response the game receives recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Static, so one server lives for the whole JVM run; only server() creates it, so helpers that
     * read the field directly, such as received(), need server() or open() to have run first.
     */
    protected static StandInServer server;
    /** Each response the game received: {code, data}. */
    protected final List<Object[]> responses = new CopyOnWriteArrayList<Object[]>();
    /**
     * Passed both to GameAPI.setListener and to each service call, so every callback the game
     * would get lands in responses.
     */
    protected final ActionListener game = new ActionListener() {
        @Override
        public void callback(int code, JSONObject data) {
            // Boxes the code as an Integer in slot 0 and the data in slot 1; find() unboxes slot 0
            // and response() returns slot 1.
            responses.add(new Object[]{code, data});
        }
    };
    /**
     * Set by open(); tests drive the game activity's lifecycle through it, and activity is the
     * ModernWar it built.
     */
    protected ActivityController<ModernWar> controller;
    protected ModernWar activity;
    /** The service open() returned. */
    protected PlatformService service;
    /** The login screen next() opened last. */
    protected OriginalLoginActivity screen;

    /**
     * Synchronized so concurrent first calls start only one server; every later call returns the
     * same instance.
     */
    protected static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start();
        }
        return server;
    }

    /**
     * The SDK's once-per-process state as a new process has it (Robolectric keeps statics from test to test), so the
     * next open() is a first start: privacy dialog, SDK init, bound to this test's activity.
     */
    @Before
    public void newProcess() {
        // Clearing these GarnetixWrapper flags makes the next init and login run again, as on a
        // first start.
        for (String flag : new String[]{"hasInit", "mIsInited", "sIsLogined"}) {
            ReflectionHelpers.setStaticField(GarnetixWrapper.class, flag, false);
        }
        // Drops callbacks that earlier tests registered, so they no longer receive this test's
        // events.
        ReflectionHelpers.<List<?>>getStaticField(PluginWrapper.class, "sCallbacks").clear();
        // Dropping the platform and controller singletons makes the next launch build new ones;
        // sandbox also goes back to false.
        GarnetixApplication.garnetixPlatformInstance = null;
        GarnetixApplication.setGarnetixControllerInstance(null);
        AppConfig.sandbox = false;
        FacebookActivity.reset();
    }

    /** Opens the launcher with every permission granted; the privacy dialog is left open. */
    protected PlatformService open() {
        server();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so its permission checks find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC);
        // Set before the activity is built, so callbacks sent during the launch are recorded too.
        GameAPI.setListener(game);
        // setup() runs create, start, postCreate, resume and visible; idle() then runs what the
        // launch posted to the main looper.
        controller = Robolectric.buildActivity(ModernWar.class).setup();
        activity = controller.get();
        idle();
        // Also stores the service in the field, where login() and the tests pick it up.
        return service = GameAPI.getService();
    }

    /** Opens the launcher and agrees to the privacy dialog. */
    protected PlatformService start() throws Exception {
        PlatformService service = open();
        // showing() throws an AssertionError if no PrivacyDialog is up; idle() then runs whatever
        // the click posted.
        showing(PrivacyDialog.class).findViewById(com.garnetix.R.id.privace_ok).performClick();
        idle();
        return service;
    }

    /** The dialog of this class that is showing. */
    protected static <T extends Dialog> T showing(Class<T> type) {
        // Scans every dialog Robolectric recorded as shown and returns the first of this type that
        // is still showing, so an earlier, dismissed dialog of the same class is skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    /** Runs what is posted to the main thread. */
    protected static void idle() {
        // Runs only the tasks already queued on the main looper; work on other threads is not
        // waited for, which is why await() loops.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds; fails after thirty seconds. */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        // Each pass checks the condition first, so a condition that already holds returns without
        // idling. Otherwise it asserts the deadline, idles the main looper and sleeps 20 ms so
        // background threads can post results; a response arriving after one second takes about
        // fifty passes.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** The first response with this code, waiting for it. */
    protected JSONObject response(final int code) throws Exception {
        await("response " + code, new Callable<Boolean>() {
            public Boolean call() {
                return find(code) != null;
            }
        });
        // find() runs again after the wait and returns the same earliest entry, because the list
        // is only appended to meanwhile.
        return (JSONObject) find(code)[1];
    }

    /**
     * Scans linearly from the oldest entry, so when a code repeats the first response wins;
     * returns null when none has arrived.
     */
    private Object[] find(int code) {
        for (Object[] r : responses) {
            if ((Integer) r[0] == code) {
                return r;
            }
        }
        return null;
    }

    /**
     * Asserts that a click listener actually ran (performClick returns false otherwise), then
     * idles so the click's posted work is done before the caller goes on; returns the view.
     */
    protected View click(View view) {
        assertTrue(view.performClick());
        idle();
        return view;
    }

    /** Starts the game and waits for the SDK's init. */
    protected PlatformService initialised() throws Exception {
        // Polling isInited with idles in between lets init finish wherever it runs; returns the
        // service field that open() set.
        start();
        await("init", new Callable<Boolean>() {
            public Boolean call() {
                return GarnetixWrapper.isInited();
            }
        });
        return service;
    }

    /** The game, initialised, asks to log in: the choose-login screen. */
    protected OriginalLoginActivity login() throws Exception {
        initialised();
        // The SDK answers by starting OriginalLoginActivity from the game activity, which next()
        // waits for and builds.
        service.login(new JSONObject(), game);
        return next();
    }

    /** The player takes guest on the login screen; the game gets 13 with code 0. Returns the pid. */
    protected String guest() throws Exception {
        // Picks the guest option by its label in the test locale; the login result comes back as
        // response 13, whose data holds the pid.
        tap(string(com.garnetix.R.string.garnetix_guestlogin_text));
        JSONObject login = response(13);
        assertEquals(0, login.getInt("code"));
        return login.getJSONObject("data").getString("pid");
    }

    /** The game logs in as a guest; returns the pid. */
    protected String guestLogin() throws Exception {
        login();
        return guest();
    }

    /** Opens the login screen the SDK starts next from the game activity. */
    protected OriginalLoginActivity next() throws Exception {
        // A one-element array lets the anonymous Callable hand the captured intent out; the
        // callable both polls and stores.
        final Intent[] next = new Intent[1];
        await("a login screen", new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so each call of next() sees a later
                // start.
                return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        assertEquals(OriginalLoginActivity.class.getName(), next[0].getComponent().getClassName());
        // Robolectric does not launch started activities itself, so the screen is built from the
        // captured intent and kept in screen for tap() and type().
        screen = Robolectric.buildActivity(OriginalLoginActivity.class, next[0]).setup().get();
        idle();
        return screen;
    }

    /**
     * Taps by view id on the current login screen, idling afterwards through click().
     */
    protected void tap(int id) {
        click(screen.findViewById(id));
    }

    /** Clicks the view on the login screen that shows this text, or the row holding it. */
    protected void tap(String text) {
        // Searches the whole window from the decor view, so text inside any fragment of the screen
        // counts.
        View v = labelled(screen.getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        // A label often has no listener of its own; walking up to the nearest ancestor that has
        // one clicks the enclosing row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    /**
     * Depth-first in child order, so the first matching TextView wins; contentEquals compares the
     * text even when getText returns a Spanned rather than a String.
     */
    private static View labelled(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = labelled(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    protected void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Resolves the string in the test's configuration, so taps match the label text of that
     * locale.
     */
    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for the server to have received this many requests at the endpoint. */
    protected static void received(final String endpoint, final int n) throws Exception {
        // Uses at-least rather than exactly, so callers pass a count read before the action plus
        // one and requests from earlier tests do not matter.
        await(n + " " + endpoint, new Callable<Boolean>() {
            public Boolean call() {
                return server.count(endpoint) >= n;
            }
        });
    }

    /** A fresh name the server does not know. */
    protected static String fresh(String prefix) {
        // Appends System.nanoTime in base 36; for example, prefix rst with time 36 gives rst10,
        // and later calls differ as nanoTime moves on.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /** The Facebook stand-in answers each screen the caller started for a result; returns the "kind" of each, in order. */
    protected List<String> facebookAnswers(Activity caller) {
        // Kinds come back in the order the screens were started.
        List<String> kinds = new ArrayList<String>();
        // Takes each pending for-result start in order; starts of other activities are consumed
        // and skipped. Each FacebookActivity is built, its result code and intent are fed back to
        // the caller's onActivityResult, and the idle lets any follow-up start join the queue,
        // which the loop then answers as well.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent().getClassName().equals(FacebookActivity.class.getName())) {
                Activity fb = Robolectric.buildActivity(FacebookActivity.class, next.intent).setup().get();
                kinds.add(next.intent.getStringExtra("kind"));
                shadowOf(caller).receiveResult(next.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
                idle();
            }
        }
        return kinds;
    }
}
