package com.cyverex.android.tank;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;
import com.garnetix.ui.origin.PrivacyDialog;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
    protected static StandInServer server;
    /** Each response the game received: {code, data}. */
    protected final List<Object[]> responses = new CopyOnWriteArrayList<Object[]>();
    protected final ActionListener game = new ActionListener() {
        @Override
        public void callback(int code, JSONObject data) {
            responses.add(new Object[]{code, data});
        }
    };
    protected ActivityController<ModernWar> controller;
    protected ModernWar activity;

    protected static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start();
        }
        return server;
    }

    /** Opens the launcher with every permission granted; the privacy dialog is left open. */
    protected PlatformService open() {
        server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC);
        GameAPI.setListener(game);
        controller = Robolectric.buildActivity(ModernWar.class).setup();
        activity = controller.get();
        idle();
        return GameAPI.getService();
    }

    /** Opens the launcher and agrees to the privacy dialog. */
    protected PlatformService start() throws Exception {
        PlatformService service = open();
        showing(PrivacyDialog.class).findViewById(com.garnetix.R.id.privace_ok).performClick();
        idle();
        return service;
    }

    /** The dialog of this class that is showing. */
    protected static <T extends Dialog> T showing(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    /** Runs what is posted to the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds; fails after thirty seconds. */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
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
        return (JSONObject) find(code)[1];
    }

    private Object[] find(int code) {
        for (Object[] r : responses) {
            if ((Integer) r[0] == code) {
                return r;
            }
        }
        return null;
    }

    protected View click(View view) {
        assertTrue(view.performClick());
        idle();
        return view;
    }
}
