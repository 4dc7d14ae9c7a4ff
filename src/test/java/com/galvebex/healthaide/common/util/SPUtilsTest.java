/*
 * Follows the saved user in SPUtils through a first login, later profile replies and logout.
 * parserProfile with a sess stores the session, user id, club, special user type and tag titles.
 * Later replies without sess, and saveCurrentUser with a reloaded user, change the name but keep
 * the session and club. removeCurrentUser clears the user.
 */
package com.galvebex.healthaide.common.util;

import com.galvebex.healthaide.common.model.ItemUser;
import com.galvebex.healthaide.mine.model.ItemProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Test
    public void laterProfileRepliesKeepTheSessionUntilLogout() throws Exception {
        SPUtils sp = SPUtils.getInstance();
        // users/login-third: ItemProfile.parserProfile saves the profile
        ItemProfile.parserProfile(new JSONObject("{\"sess\":\"s-1\",\"userData\":{\"id\":7,\"nickname\":\"小王\","
                + "\"clubId\":3,\"role\":2,\"specialUserType\":\"coach\",\"tags\":[{\"id\":1,\"title\":\"减脂\"}]}}"));
        assertEquals("s-1", sp.getString("user_sess"));
        assertEquals(7, sp.getInt("userid"));
        assertEquals(3, sp.getCurrentClubId());
        assertEquals("coach", sp.getString("specialUserType"));
        // Tags are stored by their title. With the single tag given, the stored string is that one
        // title.
        assertEquals("减脂", sp.getString("user_tags"));

        // a profile reload (no sess) and users/load-profile leave the session and the club alone
        ItemProfile.parserProfile(new JSONObject("{\"userData\":{\"id\":7,\"nickname\":\"老王\",\"clubId\":3}}"));
        sp.saveCurrentUser(ItemUser.parserUser("{\"cn\":0,\"data\":{\"userData\":{\"id\":7,\"nickname\":\"老王\"}}}"));
        assertEquals("s-1", sp.getString("user_sess"));
        assertEquals(3, sp.getCurrentClubId());
        assertEquals("老王", sp.getCurrentUserCompleted().name);

        sp.removeCurrentUser();
        // After logout the session reads null, the user id reads 0, and the completed user has id
        // 0.
        assertNull(sp.getString("user_sess"));
        assertEquals(0, sp.getInt("userid"));
        assertEquals(0, sp.getCurrentUserCompleted().id);
    }

    @Test
    public void aReloadedUserShowsInTheSavedProfile() throws Exception {
        SPUtils sp = SPUtils.getInstance();
        ItemProfile.parserProfile(new JSONObject("{\"sess\":\"s-1\",\"userData\":{\"id\":7,\"nickname\":\"小王\",\"clubId\":3}}"));
        sp.saveCurrentUser(ItemUser.parserUser("{\"cn\":0,\"data\":{\"userData\":{\"id\":7,\"nickname\":\"老王\"}}}"));
        assertEquals("老王", sp.getCurrentUserCompleted().name);
        // The reloaded user carries no clubId, yet the completed user still reports club 3 from
        // the first profile.
        assertEquals(3, sp.getCurrentUserCompleted().clubId);
    }
}
