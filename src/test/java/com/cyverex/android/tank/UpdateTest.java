/*
 * Tests the forced-update path, with the server offering a version one above the installed
 * versionCode. On start a version dialog appears; confirming it finishes the game activity and
 * starts DownloadService with the version's URL, code, name, description and size, and the service
 * downloads the file and opens the package installer on it. A cut download stops the service
 * without the installer, a restart without an intent stops at once, and both cancelling the dialog
 * and a check that fails with no network finish the activity. The server's version setting is
 * cleared in finally so that later tests see no update.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.garnetix.R;
import com.garnetix.service.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends GameTest {
    /**
     * Polls until the newest alert dialog is showing with this string resource as its message,
     * then returns that dialog; comparing the text keeps an older dialog from passing.
     */
    private AlertDialog versionDialog(final int message) throws Exception {
        final String text = activity.getString(message);
        await("dialog " + text, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private int versionCode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Read from the package manager so the offered version is always one ahead of the build's
        // own versionCode.
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    @Test
    public void updateStartsTheDownloadOfTheNewVersion() throws Exception {
        // code is one above the installed version; for example, installed 5 gives 6 and the
        // version name 2.0.6.
        final int code = versionCode() + 1, downloads = server().count("download");
        byte[] apk = "new version apk".getBytes("UTF-8");
        server.setLatestVersion(code, "2.0." + code, "Bug fixes", apk);
        try {
            start();
            click(versionDialog(R.string.garnetix_checkverison_check_message).getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(activity.isFinishing());
            // getNextStartedService consumes the intent, which is used again below to build and
            // run the service by hand.
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
            assertTrue(start.getStringExtra("download_url").endsWith("/download/update-" + code + ".apk"));
            assertEquals(String.valueOf(code), start.getStringExtra("version_code"));
            assertEquals("2.0." + code, start.getStringExtra("version_name"));
            assertEquals("Bug fixes", start.getStringExtra("description"));
            // size is the byte length of the payload given to the server, passed as a string.
            assertEquals(String.valueOf(apk.length), start.getStringExtra("size"));

            Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
            await("the install screen for the downloaded file", new Callable<Boolean>() {
                public Boolean call() {
                    Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                    // The installer is started with ACTION_VIEW; peeking leaves the intent for
                    // getNextStartedActivity below.
                    return i != null && Intent.ACTION_VIEW.equals(i.getAction());
                }
            });
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file the install intent points to must hold exactly the bytes the server served.
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
            assertEquals(downloads + 1, server.count("download"));
        } finally {
            server.clearLatestVersion();
        }
    }

    @Test
    public void aCutDownloadIsNotInstalledAndARestartWithoutIntentStops() throws Exception {
        server().setLatestVersion(versionCode() + 1, "2.0", "", "new version apk".getBytes("UTF-8"));
        server.setDownloadCut(true);
        try {
            start();
            click(versionDialog(R.string.garnetix_checkverison_check_message).getButton(DialogInterface.BUTTON_POSITIVE));
            final DownloadService download = Robolectric.buildService(DownloadService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
            await("the download to end", new Callable<Boolean>() {
                public Boolean call() {
                    // The service stopping itself marks the end of the download attempt.
                    return shadowOf(download).isStoppedBySelf();
                }
            });
            // No activity was started, so the incomplete file is not offered to the installer.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            server.setDownloadCut(false);
            server.clearLatestVersion();
        }
        // a sticky restart by the system brings no intent: the service stops itself
        DownloadService restarted = Robolectric.buildService(DownloadService.class).create().get();
        // A null intent, as a sticky restart delivers, with start id 2.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void cancelAndAFailedCheckEndTheGame() throws Exception {
        // No payload is given, because this test never downloads.
        server().setLatestVersion(versionCode() + 1, "2.0", "", null);
        try {
            start();
            click(versionDialog(R.string.garnetix_checkverison_check_message).getButton(DialogInterface.BUTTON_NEGATIVE));
            assertTrue(activity.isFinishing());
        } finally {
            server.clearLatestVersion();
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the version check fails, and the failure dialog's positive button
        // ends the game as well.
        shadowOf(cm).setActiveNetworkInfo(null);
        newProcess();
        open();
        click(versionDialog(R.string.garnetix_checkverison_faile_mesage).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
