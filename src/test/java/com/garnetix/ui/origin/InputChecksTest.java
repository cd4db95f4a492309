/*
 * Drives the login and register screens through GameTest helpers (type, tap, screen, server).
 * refused checks local refusals: the expected toast is shown, the test server's request count for
 * the endpoint is unchanged, and the screen stays open. shown checks server refusals: exactly one
 * more request reaches the server, and then the toast shows UserSession's message for the code.
 * The fields keep their text between calls, so each step types only what changes.
 */
package com.garnetix.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyverex.android.tank.GameTest;
import com.garnetix.R;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.utils.GarnetixString;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The login and register screens: what they refuse before sending, and the server's refusals shown. */
public class InputChecksTest extends GameTest {
    /** Enters the values, presses the button and expects this message with no request sent. */
    private void refused(int button, String endpoint, String message, String... fields) throws Exception {
        int sent = server.count(endpoint);
        // fields alternate a view id (a decimal string, see id()) and its text, so the array needs
        // an even length.
        for (int i = 0; i < fields.length; i += 2) {
            type(Integer.parseInt(fields[i]), fields[i + 1]);
        }
        tap(button);
        // A null constant would pass the next check whenever no toast was shown, since both sides
        // would be null.
        assertNotNull(message);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // An unchanged count means the tap sent nothing to this endpoint.
        assertEquals(sent, server.count(endpoint));
        assertFalse(screen.isFinishing());
    }

    /**
     * Lets int view ids pass through refused's String varargs; refused parses them back.
     */
    private static String id(int id) {
        return String.valueOf(id);
    }

    @Test
    public void badInputShowsItsMessageAndTheScreenStays() throws Exception {
        server();
        login();
        tap(string(R.string.garnetix_movgalogin_text));
        String name = id(R.id.login_username_edittext), pass = id(R.id.login_password_edittext);
        // Trace: a name of only spaces counts as blank; "abcd" (four letters) is refused while
        // "abcde" passes on to the password check; "se cret" is refused for its space; an empty
        // password gives password_blank.
        refused(R.id.login_login_btn, "login", GarnetixString.username_blank, name, "  ", pass, "secret1");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_username_alert).getVisibility());
        refused(R.id.login_login_btn, "login", GarnetixString.username_format_incorrect, name, "abcd");
        refused(R.id.login_login_btn, "login", GarnetixString.password_format_incorrect, name, "abcde", pass, "se cret");
        refused(R.id.login_login_btn, "login", GarnetixString.password_blank, pass, "");

        tap(R.id.login_to_register_btn);
        String rName = id(R.id.register_username_edittext), rPass = id(R.id.register_password_edittext),
                rMail = id(R.id.register_email_edittext);
        // a@mail is refused even though the name and password are valid; the next line shows that
        // a plus sign in a@b-style addresses is refused as well.
        refused(R.id.register_register_btn, "register", GarnetixString.email_format_incorrect,
                rName, "abcde", rPass, "secret1", rMail, "a@mail");
        refused(R.id.register_register_btn, "register", GarnetixString.email_format_incorrect, rMail, "a+b@mail.example");
        refused(R.id.register_register_btn, "register", GarnetixString.email_blank, rMail, "");
    }

    /** Presses the button and waits for the server's refusal as the user sees it. */
    private void shown(int button, String endpoint, final int code) throws Exception {
        int sent = server.count(endpoint);
        tap(button);
        received(endpoint, sent + 1);
        // The answer comes after the tap returns, so the toast is polled with await instead of
        // read at once.
        await("message " + code, () -> UserSession.getErrorMessage(code).equals(ShadowToast.getTextOfLatestToast()));
        // For example, code -104 must give a message ending in "(-104)".
        assertTrue(UserSession.getErrorMessage(code).endsWith("(" + code + ")"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serverRefusalsShowTheirMessage() throws Exception {
        // One saved account with password secret1; its name is reused below for a wrong password
        // and for a taken name.
        StandInServer.Account user = server().addUser(fresh("err"), "secret1", "");
        login();
        tap(string(R.string.garnetix_movgalogin_text));
        type(R.id.login_username_edittext, fresh("none"));
        type(R.id.login_password_edittext, "secret1");
        // -103 follows an unknown name, -104 a wrong password for a known name, and -107
        // registering a name already taken.
        shown(R.id.login_login_btn, "login", -103);
        type(R.id.login_username_edittext, user.username);
        type(R.id.login_password_edittext, "secret2");
        shown(R.id.login_login_btn, "login", -104);

        tap(R.id.login_to_register_btn);
        type(R.id.register_username_edittext, user.username);
        type(R.id.register_password_edittext, "secret1");
        type(R.id.register_email_edittext, fresh("err") + "@mail.example");
        shown(R.id.register_register_btn, "register", -107);
        // No recorded response may have 13 as its first element; the assertion message ties that
        // value to a login that reaches the game.
        for (Object[] r : responses) {
            assertNotEquals("no login reaches the game", 13, r[0]);
        }
    }
}
