package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.appsflyer.AppsFlyerLib;

import java.util.concurrent.Callable;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void startReachesTheGameAndTheServer() throws Exception {
        final int opens = server().count("open");
        start();
        assertNull(response(19));
        await("open pingback", new Callable<Boolean>() {
            public Boolean call() {
                return server.count("open") == opens + 1;
            }
        });
        System.out.println("check=" + server.count("check_update"));
        for (AppsFlyerLib.Tracked t : AppsFlyerLib.trackedEvents()) System.out.println("AF " + t.name + " " + t.values);
    }
}
