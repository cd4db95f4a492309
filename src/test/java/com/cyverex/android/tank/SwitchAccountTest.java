/*
 * Tests the account-switching screens using accounts saved on the device. The tests seed the user
 * store, then drive the screens: guest login followed by the loading dialog's switch button, or a
 * password login followed by logout and a new login request, which opens the saved-accounts
 * screen. They check that another saved account can be picked from the dropdown, that only
 * non-guest rows can be deleted, and that a refused saved password leads to the password screen
 * without telling the game.
 */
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
        // Type garnetix and time 3000, which is above the 1000 and 2000 the dropdown test saves,
        // so this row counts as the latest login and fills the username field.
        GarnetixController.getInstance().userDao.saveUser(name, storedPassword, a.userId, name, a.loginToken, "garnetix",
                3000L, 1);
    }

    /** The player takes guest on the choose-login screen, then the loading dialog's switch button: the switch screen. */
    private OriginalLoginActivity switchScreen() throws Exception {
        tap(string(R.string.garnetix_guestlogin_text));
        // Guest login shows a loading dialog, found as the newest dialog; its switch button opens
        // the screen that next() returns.
        Dialog loading = ShadowDialog.getLatestDialog();
        click(loading.findViewById(R.id.garnetix_loginloading_switch_btn));
        return next();
    }

    /** The player logs in with this account on the login screen now open; the game gets 13 with its pid. */
    private void accountLogin(StandInServer.Account a, String password) throws Exception {
        // Cleared so that response(13) reads this login's answer and not an earlier one.
        responses.clear();
        type(R.id.login_username_edittext, a.username);
        type(R.id.login_password_edittext, password);
        tap(R.id.login_login_btn);
        assertEquals(a.userId, response(13).getJSONObject("data").getString("pid"));
    }

    /** The game logs out, then asks to log in: the stored login is gone, so the saved-accounts screen opens. */
    private OriginalLoginActivity logoutThenLogin() throws Exception {
        service.logout(new JSONObject(), game);
        // Waits for response 9013 after logout before clearing, so the answers to the following
        // login are read on their own.
        response(9013);
        responses.clear();
        service.login(new JSONObject(), game);
        return next();
    }

    /** Two accounts logged in on the screens, logout, login: the saved accounts list both, and the other one logs in. */
    @Test
    public void returningPlayerLogsInAsAnotherSavedAccount() throws Exception {
        StandInServer.Account first = server().addUser(fresh("first"), "secret12", "");
        StandInServer.Account second = server().addUser(fresh("second"), "secret34", "");
        login();
        tap(string(R.string.garnetix_movgalogin_text));
        accountLogin(first, "secret12");
        logoutThenLogin();
        // From the saved-accounts screen this opens the login form, where the second account signs
        // in.
        tap(R.id.touristlogin_garnetix_login);
        accountLogin(second, "secret34");

        OriginalLoginActivity saved = logoutThenLogin();
        TextView username = (TextView) saved.findViewById(R.id.touris_login_username_edittext);
        // The latest login, second, fills the field; the dropdown lists only the other saved
        // accounts, so its single row is first.
        assertEquals(second.username, username.getText().toString());
        tap(R.id.tourist_login_username_clear);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, list.getAdapter().getCount());
        click(list.getAdapter().getView(0, null, list));
        assertEquals(first.username, username.getText().toString());
        // Baseline so the login request sent by the next tap can be read by index.
        int logins = server.count("login");
        tap(R.id.garnetix_fragment_tourist_login);

        JSONObject login = response(13);
        assertEquals(0, login.getInt("code"));
        assertEquals(first.userId, login.getJSONObject("data").getString("pid"));
        assertEquals(first.username, server.received("login").get(logins).getString("username"));
    }

    /** The dropdown lists the other saved accounts; only Garnetix accounts can be deleted, guests cannot. */
    @Test
    public void dropdownDeletesOnlyGarnetixAccounts() throws Exception {
        String name = fresh("latest");
        StandInServer.Account saved = server().addUser(name, "secret12", "");
        login();
        UserDao dao = GarnetixController.getInstance().userDao;
        dao.saveUser("guestrow1", "pw111", "g1", "guestrow1", "t1", "garnetix_guest", 1000L, 1);
        dao.saveUser("account2", "pw222", "a2", "account2", "t2", "garnetix", 2000L, 1);
        saved(name, "secret12", saved);
        OriginalLoginActivity s = switchScreen();
        assertEquals(name, ((TextView) s.findViewById(R.id.touris_login_username_edittext)).getText().toString());

        tap(R.id.tourist_login_username_clear);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Three rows are saved, but the one already shown in the field (the latest, time 3000) is
        // left out, leaving guestrow1 and account2.
        assertEquals(2, list.getAdapter().getCount());
        View delete = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String shown = ((TextView) row.findViewById(R.id.dropdown_textview)).getText().toString();
            int visibility = row.findViewById(R.id.dropdown_delete).getVisibility();
            // The row text serves as the assertion message, so a failure names the row; only the
            // garnetix-type row shows a delete button, while the guest row has it GONE.
            assertEquals(shown, "account2".equals(shown) ? View.VISIBLE : View.GONE, visibility);
            if (visibility == View.VISIBLE)
                delete = row.findViewById(R.id.dropdown_delete);
        }
        click(delete);
        // Deleting account2 leaves the guest and the latest account; the names are sorted so the
        // check does not depend on the order getAllUsernames returns.
        assertEquals(Arrays.asList("guestrow1", name), sorted(dao.getAllUsernames()));
    }

    /**
     * Sorts the given array in place and wraps it in a list, so the caller's array is changed as
     * well.
     */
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
        // The device keeps oldpass1 while the server account has secret12, so the saved login is
        // refused.
        saved(name, "oldpass1", saved);
        final OriginalLoginActivity switchScreen = switchScreen();
        responses.clear();
        tap(R.id.garnetix_fragment_tourist_login);
        // Exactly one login request reaches the server before the screen changes.
        received("login", logins + 1);
        await("the password login screen", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper by 100 ms, so posted and delayed UI work runs
                // before the check.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return switchScreen.findViewById(R.id.login_login_btn) != null;
            }
        });
        // Cleared before the tap and still empty: the refused login is never reported to the game.
        assertEquals(0, responses.size());
    }
}
