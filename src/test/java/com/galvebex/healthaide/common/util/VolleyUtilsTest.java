/*
 * Checks that VolleyUtils.post adds the stored session and user id to what reaches the backend.
 * One post carries the base params, a type field and a listener. The second has null params and no
 * listener, the way the main screen posts, and must still send the session.
 */
package com.galvebex.healthaide.common.util;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VolleyUtilsTest {

    @Test
    public void postsCarryTheSessionToTheBackend() throws Exception {
        BackendServer backend = Backend.load("core-volley");
        SPUtils.getInstance().putString("user_sess", "s-1");
        SPUtils.getInstance().putInt("userid", 7);
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        final List<String> replies = new ArrayList<>();

        // getBaseHttpParams supplies the map that the extra type field is added to.
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("type", "qq");
        VolleyUtils.post(queue, Constant.ROOT_URL + "users/login-third", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                replies.add(response);
            }

            @Override
            public void onError(VolleyError error) {
                replies.add("error " + error);
            }
        }, "login");
        // ActivityMain posts with null params and no listener
        VolleyUtils.post(queue, Constant.ROOT_URL + "users/get-up-count", null, null);
        Backend.idle(1500);

        // Only the post with a listener can add a reply. The post without one must add nothing and
        // must not fail.
        assertEquals(1, replies.size());
        assertEquals(0, new JSONObject(replies.get(0)).getInt("cn"));
        BackendServer.Request login = backend.lastRequest("users/login-third");
        assertEquals("s-1", login.fields.get("sess"));
        // userid is stored as the int 7 and arrives at the backend as the string "7".
        assertEquals("7", login.fields.get("userid"));
        assertEquals("qq", login.fields.get("type"));
        assertEquals("s-1", backend.lastRequest("users/get-up-count").fields.get("sess"));
    }
}
