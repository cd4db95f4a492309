/*
 * Checks UserDao's limit of five saved accounts, using the controller's instance after start().
 * save fills every other column from the name, and names() sorts the saved names so that storage
 * order does not matter.
 */
package com.garnetix.utils;

import static org.junit.Assert.assertEquals;

import com.cyverex.android.tank.GameTest;
import com.garnetix.engine.controller.GarnetixController;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class UserDaoTest extends GameTest {
    private UserDao dao;

    private void save(String name, String type, long loginTime) {
        // Password, id and token come from the name, and the last argument is 1 in every call.
        dao.saveUser(name, "pw" + name, "id" + name, name, "tok" + name, type, loginTime, 1);
    }

    private List<String> names() {
        String[] n = dao.getAllUsernames();
        // Sorted so the results can be compared with alphabetical lists.
        Arrays.sort(n);
        return Arrays.asList(n);
    }

    /** At most five saved accounts: a new sixth replaces the one logged in earliest; a saved name is updated in place. */
    @Test
    public void keepsFiveAccountsDroppingTheEarliestLogin() throws Exception {
        start();
        dao = GarnetixController.getInstance().userDao;
        for (int i = 1; i <= 5; i++)
            save("user" + i, "garnetix", 1000 + i);
        save("user1", "garnetix_guest", 9000); // saved name: updated, user1 is now the latest login
        assertEquals(Arrays.asList("user1", "user2", "user3", "user4", "user5"), names());
        assertEquals("garnetix_guest", dao.getUserType("user1"));

        // Trace: the login times are user1 9000 and user2 to user5 1002 to 1005, so user2 (1002)
        // goes; for user7 it is user3 (1003).
        save("user6", "garnetix", 9100);
        assertEquals(Arrays.asList("user1", "user3", "user4", "user5", "user6"), names());
        save("user7", "garnetix", 9200);
        assertEquals(Arrays.asList("user1", "user4", "user5", "user6", "user7"), names());

        dao.deleteUser("user5");
        assertEquals(Arrays.asList("user1", "user4", "user6", "user7"), names());
        // A deleted name gives an empty type, not null.
        assertEquals("", dao.getUserType("user5"));
    }
}
