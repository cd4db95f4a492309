package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.EncryptUtil;
import com.garnetix.utils.UserDao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

public class SwitchAccountTest extends GameTest {
    /** The account as an earlier session saved it on the device (its login the latest). */
    private static void saved(String name, String storedPassword, StandInServer.Account a) {
        GarnetixController.getInstance().resourceHelper.saveUser(name, storedPassword, a.userId, name, a.loginToken, "garnetix",
                3000L, 1);
    }

    /** The player takes guest on the choose-login screen, then the loading dialog's switch button: the switch screen. */
    private OriginalLoginActivity switchScreen() throws Exception {
        tap(string(R.string.garnetix_guestlogin_text));
        Dialog loading = ShadowDialog.getLatestDialog();
        click(loading.findViewById(R.id.garnetix_loginloading_switch_btn));
        return next();
    }

    /** Guest login's loading dialog -> switch -> the saved account on the switch screen -> login as it. */
    @Test
    public void switchScreenLogsInAsASavedAccount() throws Exception {
        String name = fresh("switch");
        StandInServer.Account saved = server().addUser(name, "secret12", "");
        int guests = server.count("guest_login"), logins = server.count("login");
        login();
        saved(name, "secret12", saved);
        OriginalLoginActivity switchScreen = switchScreen();
        assertEquals(name, ((TextView) switchScreen.findViewById(R.id.touris_login_username_edittext)).getText().toString());
        tap(R.id.garnetix_fragment_tourist_login);

        JSONObject login = response(13);
        assertEquals(0, login.getInt("code"));
        assertEquals(saved.userId, login.getJSONObject("data").getString("pid"));
        JSONObject sent = server.received("login").get(logins);
        assertEquals(name, sent.getString("username"));
        assertEquals(EncryptUtil.encryptString("secret12"), sent.getString("password"));
        assertEquals(guests, server.count("guest_login"));
    }

    /** The dropdown lists the other saved accounts; only Garnetix accounts can be deleted, guests cannot. */
    @Test
    public void dropdownDeletesOnlyGarnetixAccounts() throws Exception {
        String name = fresh("latest");
        StandInServer.Account saved = server().addUser(name, "secret12", "");
        login();
        UserDao dao = GarnetixController.getInstance().resourceHelper;
        dao.saveUser("guestrow1", "pw111", "g1", "guestrow1", "t1", "garnetix_guest", 1000L, 1);
        dao.saveUser("account2", "pw222", "a2", "account2", "t2", "garnetix", 2000L, 1);
        saved(name, "secret12", saved);
        OriginalLoginActivity s = switchScreen();
        assertEquals(name, ((TextView) s.findViewById(R.id.touris_login_username_edittext)).getText().toString());

        tap(R.id.tourist_login_username_clear);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        View delete = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String shown = ((TextView) row.findViewById(R.id.dropdown_textview)).getText().toString();
            int visibility = row.findViewById(R.id.dropdown_delete).getVisibility();
            assertEquals(shown, "account2".equals(shown) ? View.VISIBLE : View.GONE, visibility);
            if (visibility == View.VISIBLE)
                delete = row.findViewById(R.id.dropdown_delete);
        }
        click(delete);
        assertEquals(Arrays.asList("guestrow1", name), sorted(dao.getAllUsernames()));
    }

    private static List<String> sorted(String[] a) {
        Arrays.sort(a);
        return Arrays.asList(a);
    }

    /** A saved password the server no longer takes (-104): the game is not told, the password login screen follows. */
    @Test
    public void staleSavedPasswordLeadsToThePasswordScreen() throws Exception {
        String name = fresh("stale");
        StandInServer.Account saved = server().addUser(name, "secret12", "");
        int logins = server.count("login");
        login();
        saved(name, "oldpass1", saved);
        final OriginalLoginActivity switchScreen = switchScreen();
        responses.clear();
        tap(R.id.garnetix_fragment_tourist_login);
        received("login", logins + 1);
        await("the password login screen", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return switchScreen.findViewById(R.id.login_login_btn) != null;
            }
        });
        assertEquals(0, responses.size());
    }
}
