/*
 * Keeps app state in one private preferences file. The logged-in user is spread over single keys;
 * the full profile, the current coach and the last location are stored as Gson JSON, along with
 * the dev-server switch. getInstance rebuilds the singleton when the Application instance changes.
 * Writes use apply, so in-memory values change at once and the disk write happens in the
 * background. removeCurrentUser clears USER_KEYS but keeps the location and the dev-server switch.
 */
package com.galvebex.healthaide.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.model.ItemUser;
import com.galvebex.healthaide.mine.model.ItemLocation;
import com.galvebex.healthaide.mine.model.ItemProfile;
import com.galvebex.healthaide.mine.model.ItemTag;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 应用的 SharedPreferences。当前用户保存在几个单独的键里（userid、user_sess、user_club_id、user_role、
 * user_name、user_avatar、user_phone、user_tags、specialUserType），其他页面直接读这些键；
 * 完整的个人资料另外以 JSON 保存。
 */
public class SPUtils {

    private static final String SP_NAME = "healthaide";

    private static final String KEY_USER_PROFILE = "user_profile";
    private static final String KEY_CURRENT_COACH = "current_coach";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_IS_DEV_SERVICE = "is_dev_service";

    /**
     * Only these keys are cleared on logout; a new per-user key left out of this list carries over
     * to the next login.
     */
    private static final String[] USER_KEYS = {"userid", "user_sess", "user_club_id", "user_role", "user_name",
            "user_avatar", "user_phone", "user_tags", "specialUserType", KEY_USER_PROFILE, KEY_CURRENT_COACH};

    private static SPUtils instance;

    private Context mContext;
    private SharedPreferences mSp;
    private Gson mGson = new Gson();

    private SPUtils(Context context) {
        mContext = context;
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 使用 HealthAideApplication，所以要在 Application.onCreate 之后调用。
     */
    public static SPUtils getInstance() {
        Context app = HealthAideApplication.getInstance();
        // Contexts are compared by identity, so a different Application object gets a fresh
        // SharedPreferences instead of one held through the old context.
        if (instance == null || instance.mContext != app) {
            instance = new SPUtils(app);
        }
        return instance;
    }

    public int getInt(String key) {
        // A missing key reads as 0, so userid and user_club_id are 0 when nobody is logged in.
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    /**
     * 没有这个键时返回 null。
     */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public void removeString(String key) {
        mSp.edit().remove(key).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    /**
     * Read by Constant.getRootUrl when dev mode is on.
     */
    public boolean getIsDevService() {
        return getBoolean(KEY_IS_DEV_SERVICE, false);
    }

    public void saveIsDevService(boolean isDev) {
        putBoolean(KEY_IS_DEV_SERVICE, isDev);
    }

    /**
     * users/load-profile 解析出的用户。ItemUser 不带手机号时保留原来保存的手机号。
     */
    public void saveCurrentUser(ItemUser user) {
        // Leaves user_sess and user_club_id untouched, so the session survives a plain user
        // refresh.
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt("userid", user.id);
        editor.putString("user_name", user.name);
        editor.putString("user_avatar", user.avatar);
        editor.putInt("user_role", user.role);
        editor.putString("specialUserType", user.roleType);
        if (user.phone != null) {
            editor.putString("user_phone", user.phone);
        }
        // Tags are stored comma-joined, and getCurrentUser splits them on commas again.
        editor.putString("user_tags", TextUtils.join(",", user.tags));
        String json = getString(KEY_USER_PROFILE);
        // The JSON profile is patched only when one is already stored, and its tags are not
        // changed here; without one, only the single keys change.
        if (json != null) {
            ItemProfile profile = mGson.fromJson(json, ItemProfile.class);
            profile.id = user.id;
            profile.name = user.name;
            profile.avatar = user.avatar;
            profile.role = user.role;
            profile.roleType = user.roleType;
            if (user.phone != null) {
                profile.phone = user.phone;
            }
            editor.putString(KEY_USER_PROFILE, mGson.toJson(profile));
        }
        editor.apply();
    }

    /**
     * 从保存的键读回当前用户，未登录时各字段为空，不返回 null。
     */
    public ItemUser getCurrentUser() {
        ItemUser user = new ItemUser();
        user.id = getInt("userid");
        user.name = getString("user_name");
        user.avatar = getString("user_avatar");
        user.role = getInt("user_role");
        user.roleType = getString("specialUserType", "");
        user.phone = getString("user_phone");
        String tags = getString("user_tags", "");
        // An empty string leaves tags at ItemUser's own default, because "".split(",") would give
        // one empty tag.
        if (!TextUtils.isEmpty(tags)) {
            user.tags = new ArrayList<>(Arrays.asList(tags.split(",")));
        }
        return user;
    }

    /**
     * 登录和每次解析个人资料时调用。资料里没有 sess（重新加载资料）时保留原来的 user_sess。
     */
    public void saveCurrentUserCompleted(ItemProfile profile) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt("userid", profile.id);
        if (profile.sess != null) {
            editor.putString("user_sess", profile.sess);
        }
        editor.putInt("user_club_id", profile.clubId);
        editor.putInt("user_role", profile.role);
        editor.putString("user_name", profile.name);
        editor.putString("user_avatar", profile.avatar);
        editor.putString("user_phone", profile.phone);
        editor.putString("specialUserType", profile.roleType);
        StringBuilder tags = new StringBuilder();
        // Tag titles are joined in the same format saveCurrentUser writes; titles "yoga" and "run"
        // become "yoga,run".
        for (ItemTag tag : profile.tags) {
            if (tags.length() > 0) {
                tags.append(",");
            }
            tags.append(tag.title);
        }
        editor.putString("user_tags", tags.toString());
        // The whole profile, sess included, is also kept as JSON, and getCurrentUserCompleted
        // returns it as is when present.
        editor.putString(KEY_USER_PROFILE, mGson.toJson(profile));
        editor.apply();
    }

    /**
     * 读回保存的个人资料；还没有保存过时用单独的键拼出一份，不返回 null。
     */
    public ItemProfile getCurrentUserCompleted() {
        String json = getString(KEY_USER_PROFILE);
        if (json != null) {
            return mGson.fromJson(json, ItemProfile.class);
        }
        // This fallback fills in no tags and no sess from the single keys.
        ItemProfile profile = new ItemProfile();
        profile.id = getInt("userid");
        profile.name = getString("user_name");
        profile.avatar = getString("user_avatar");
        profile.phone = getString("user_phone");
        profile.clubId = getInt("user_club_id");
        profile.role = getInt("user_role");
        profile.roleType = getString("specialUserType", "");
        return profile;
    }

    public int getCurrentUserId() {
        return getInt("userid");
    }

    public int getCurrentClubId() {
        return getInt("user_club_id");
    }

    /**
     * 退出登录：清掉会话、当前用户的资料和他预约的教练。
     */
    public void removeCurrentUser() {
        SharedPreferences.Editor editor = mSp.edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        // A single apply for all removals, so in memory the user is cleared all at once.
        editor.apply();
    }

    public void saveCurrentCoach(ItemCoach coach) {
        putString(KEY_CURRENT_COACH, mGson.toJson(coach));
    }

    /**
     * 没有保存过时返回一个空的 ItemCoach（未预约），不返回 null。
     */
    public ItemCoach getCurrentCoach() {
        String json = getString(KEY_CURRENT_COACH);
        if (json == null) {
            return new ItemCoach();
        }
        return mGson.fromJson(json, ItemCoach.class);
    }

    public void saveLocation(BDLocation bdLocation) {
        ItemLocation location = new ItemLocation();
        // String.valueOf stores coordinates as decimal text; for example, latitude 31.2 becomes
        // "31.2".
        location.latitude = String.valueOf(bdLocation.getLatitude());
        location.longitude = String.valueOf(bdLocation.getLongitude());
        location.country = bdLocation.getCountry();
        // Province goes into administrativeArea, district into subLocality and street into
        // thoroughfare, the field names ItemLocation uses.
        location.administrativeArea = bdLocation.getProvince();
        location.city = bdLocation.getCity();
        location.subLocality = bdLocation.getDistrict();
        location.thoroughfare = bdLocation.getStreet();
        putString(KEY_LOCATION, mGson.toJson(location));
    }

    /**
     * 最近一次保存的定位；还没有定位过时各字段为 null，不返回 null。
     */
    public ItemLocation getLocation() {
        String json = getString(KEY_LOCATION);
        if (json == null) {
            return new ItemLocation();
        }
        return mGson.fromJson(json, ItemLocation.class);
    }
}
