/*
 * Tests turning a logged-in guest into a full account. bindAccount opens the upgrade chooser,
 * choosing the account option shows the form, and submitting it sends guest_upgrade with the
 * guest's id and login token. Afterwards the server account has the new type, name, encrypted
 * password and email, the device keeps one saved user of the new type, and the game gets 9013.
 * Closing the chooser answers 13 with code 1, and an unticked agreement stops the request with a
 * toast.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.EncryptUtil;
import com.garnetix.utils.UserDao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

public class UpgradeTest extends GameTest {
    /**
     * Set by chooser from guestLogin; the tests read the server account by it.
     */
    private String guestId;

    /** A guest logged in; the game asks to bind and the upgrade chooser opens. */
    private OriginalLoginActivity chooser() throws Exception {
        guestId = guestLogin();
        // Cleared after the login so the checks read only the answers to the bind.
        responses.clear();
        service.bindAccount(new JSONObject(), game);
        // Idling lets the chooser activity start before next() fetches it.
        idle();
        return next();
    }

    private OriginalLoginActivity upgradeForm(String name, String password, String email) throws Exception {
        OriginalLoginActivity s = chooser();
        tap(R.id.garnetix_bind_garnetix);
        type(R.id.guest_upgrade_username_edittext, name);
        type(R.id.guest_upgrade_password_edittext, password);
        type(R.id.guest_upgrade_email_edittext, email);
        return s;
    }

    /** bindAccount -> chooser -> Garnetix -> guest_upgrade: the guest becomes the account, the game gets 9013. */
    @Test
    public void guestUpgradesToAGarnetixAccount() throws Exception {
        String name = fresh("upg");
        OriginalLoginActivity s = upgradeForm(name, "secret12", name + "@mail.example");
        int upgrades = server.count("guest_upgrade");
        tap(R.id.guest_upgrade_upgrade_btn);

        response(9013);
        JSONObject sent = server.received("guest_upgrade").get(upgrades);
        assertEquals(guestId, sent.getString("user_id"));
        // The token sent must be the one the server holds for the guest.
        assertEquals(server.user(guestId).loginToken, sent.getString("login_token"));
        StandInServer.Account a = server.user(guestId);
        assertEquals("garnetix", a.type);
        assertEquals(name, a.username);
        // The server keeps EncryptUtil.encryptString of the plain password, the same value the
        // client computes.
        assertEquals(EncryptUtil.encryptString("secret12"), a.passwordMd5);
        assertEquals(name + "@mail.example", a.email);
        UserDao dao = GarnetixController.getInstance().userDao;
        // Only the new name is saved on the device; no guest row remains beside it.
        assertEquals(Arrays.asList(name), Arrays.asList(dao.getAllUsernames()));
        assertEquals("garnetix", dao.getUserType(name));
    }

    /** Closing the upgrade chooser: the game gets 13 with code 1 and the guest stays a guest. */
    @Test
    public void closingTheChooserTellsTheGameCancel() throws Exception {
        OriginalLoginActivity s = chooser();
        tap(R.id.choose_upgrade_stage_close_btn);

        assertEquals(1, response(13).getInt("code"));
        assertEquals("garnetix_guest", server.user(guestId).type);
    }

    /** An unticked agreement blocks the upgrade: nothing is sent. */
    @Test
    public void untickedAgreementBlocksTheUpgrade() throws Exception {
        OriginalLoginActivity s = upgradeForm("valid123", "secret12", "x@mail.example");
        int upgrades = server.count("guest_upgrade");
        tap(R.id.guest_upgrade_rules_layout); // untick the agreement
        tap(R.id.guest_upgrade_upgrade_btn);
        assertEquals(s.getString(R.string.garnetix_please_accept_agreement), ShadowToast.getTextOfLatestToast());
        // A short wait so that any request the tap still sent would be counted.
        Thread.sleep(300);
        assertEquals(upgrades, server.count("guest_upgrade"));
        // The form stays open so the agreement can be ticked.
        assertFalse(s.isFinishing());
    }
}
