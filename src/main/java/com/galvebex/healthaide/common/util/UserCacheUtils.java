/*
 * Keeps an in-memory cache of user records keyed by normalized user id, filled from a local
 * database or from a network request. getUser answers from memory first, then from the database,
 * then from the server. A database hit is answered at once and then refreshed from the server in
 * the background, and each server success updates both memory and the database. setUserAvatar and
 * setUserName resolve a user through getUser and then fill an ImageView or a TextView. Every entry
 * point passes ids through formatUserId, so the variants of one id share a single cache slot.
 */
package com.galvebex.healthaide.common.util;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.model.ItemUser;
import com.galvebex.healthaide.fitness.db.DBUserUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户的缓存工具类，本地没有用户数据时或者用户数据更新成功时缓存，读缓存时直接从 Map 里获取
 */

public class UserCacheUtils {

    /**
     * Parsed user objects, written alongside userJsonMap under the same normalized id; both maps
     * are static and nothing in this class removes entries.
     */
    private static Map<String, ItemUser> userMap = new HashMap<>();

    /**
     * Raw JSON per user id, which getUserFromCache reads; a user counts as cached only after its
     * JSON parsed and both puts ran.
     */
    private static Map<String, String> userJsonMap = new HashMap<>();

    /**
     * 获取用户，有缓存时从缓存里获取，没有则从数据库或网络获取
     */
    public static void getUser(final RequestQueue queue, String userId, final VolleyUtils.OnResponseListener listener) {

        userId = formatUserId(userId);

        final String finalUserId = userId;

        String userJson = getUserFromCache(finalUserId);

        if (userJson != null) {

            listener.onSuccess(userJson);

        } else {

            // On a cache miss, the database lookup answers through a callback; an empty result
            // falls through to the server request, which then calls the listener.
            DBUserUtils.getData(userId, new GetDbData() {

                @Override

                public void getData(String userInfoStr) {

                    if (TextUtils.isEmpty(userInfoStr)) {

                        getUserFromService(queue, finalUserId, listener);

                    } else {

                        cacheUser(finalUserId, userInfoStr);

                        listener.onSuccess(userInfoStr);

                        // The listener already got the stored copy, so this refresh passes null
                        // and only updates memory and the database, with no second callback.
                        getUserFromService(queue, finalUserId, null);

                    }

                }

            });

        }

    }


    public static void getUserFromService(final RequestQueue queue, String userId, final VolleyUtils.OnResponseListener listener) {

        userId = formatUserId(userId);
        final String finalUserId = userId;
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("userId", userId);

        VolleyUtils.post(queue, Constant.ROOT_URL + "users/info", params, new VolleyUtils.OnResponseListener() {

            @Override

            public void onSuccess(String response) {

                // The listener is called before parsing, so callers receive the response even when
                // it fails to parse and is then left out of the cache and the database.
                if (listener != null) {

                    listener.onSuccess(response);

                }

                try {

                    ItemUser itemUser = ItemUser.parserUser(response);
                    userJsonMap.put(finalUserId, response);
                    userMap.put(finalUserId, itemUser);

                    //用户信息更新成功之后需要同时更新 DB
                    DBUserUtils.saveOrUpdateData(finalUserId, response);


                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override

            public void onError(VolleyError error) {

                if (listener != null) {

                    listener.onError(error);

                }

            }

        });

    }

    /**
     * 从缓存里获取用户信息
     */

    public static String getUserFromCache(String userId) {

        userId = formatUserId(userId);

        return userJsonMap.get(userId);

    }

    /**
     * 缓存用户信息
     */

    public static void cacheUser(String userId, String userJson) {
        userId = formatUserId(userId);
        // A parse failure is only printed, and both maps stay unchanged.
        try {

            ItemUser itemUser = ItemUser.parserUser(userJson);

            userJsonMap.put(userId, userJson);

            userMap.put(userId, itemUser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户头像
     */
    public static void setUserAvatar(final RequestQueue queue, String userId, final ImageView imageView) {
        // A null or empty id stops here, so the view keeps whatever image it already had.
        if (null == (userId = formatUserId(userId))) {
            return;
        }
        getUser(queue, userId, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {

                    ItemUser itemUser = ItemUser.parserUser(response);
                    ImageUtils.loadImage(HealthAideApplication.getInstance(), itemUser.avatar, imageView, R.drawable.default_avatar, false, null);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 设置用户名
     */
    public static void setUserName(final RequestQueue queue, String userId, final TextView textView) {
        setUserName(queue, userId, textView, null);
    }

    public static void setUserName(final RequestQueue queue, String userId, final TextView textView, final String defaultName) {
        if (null == (userId = formatUserId(userId))) {
            return;
        }
        getUser(queue, userId, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {

                    ItemUser itemUser = ItemUser.parserUser(response);

                    // An empty name is replaced by defaultName only when one was given; otherwise
                    // the name is shown, even when empty.
                    if (itemUser.name.isEmpty() && defaultName != null) {
                        textView.setText(defaultName);
                    } else {
                        textView.setText(itemUser.name);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // Any failure to parse the response or read the name also falls back to
                    // defaultName, or leaves the text untouched when there is none.
                    if (defaultName != null) {
                        textView.setText(defaultName);
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {

                if (defaultName != null) {
                    textView.setText(defaultName);
                }

            }
        });
    }

    /**
     * 格式化用户ID
     */
    public static String formatUserId(String userId) {
        if (userId == null || userId.isEmpty()) {

            return null;
        }


        // Drops everything from the first dot on, for example "u7.png" becomes "u7"; an id that
        // starts with a dot yields an empty string, not null.
        if (userId.contains(".")) {

            userId = userId.split("\\.")[0];

        }
        if (userId.startsWith(Constant.CHAT_PREFIX)) {
            // replace removes every occurrence of the prefix, not only the leading one.
            userId = userId.replace(Constant.CHAT_PREFIX, "");
        }
        return userId;
    }

}
