/*
 * Parses the signed-in user's profile. Scalar fields, tags and the make-plan menu come from the
 * object under jsonKey ("userData" by default), while the module list and the sess value come from
 * the outer object passed in. After building the profile, parserProfile passes it to
 * SPUtils.getInstance().saveCurrentUserCompleted, so every parse also stores it through SPUtils
 * before returning it.
 */
package com.galvebex.healthaide.mine.model;

import com.galvebex.healthaide.common.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemProfile extends JsonParserBase {

    private static final long serialVersionUID = -3232515399390271016L;

    public int id;
    public String name;
    public String avatar;
    public int gender; //	性别
    public String sess; //	数据请求密钥
    public int clubId;
    public String realName;
    public String phone;
    public int verified;//	认证状态

    public List<ItemTag> tags = new ArrayList<>();
    public int makePlanHidden;//	制定计划标签是否隐藏 0：不隐藏 1:隐藏
    /**
     * Keeps this default empty tag unless the menu object contains makePlan.
     */
    public ItemMakePlanTag menu = new ItemMakePlanTag();
    public int role;
    public String roleType;

    public List<ItemUserModule> module = new ArrayList<>();

    public static ItemProfile parserProfile(JSONObject json) throws Exception {
        return parserProfile(json, "userData");
    }

    public static ItemProfile parserProfile(JSONObject jsonObject, String jsonKey) throws Exception {

        JSONObject json = getJSONObject(jsonObject, jsonKey);
        ItemProfile profile = new ItemProfile();

        profile.id = getInt(json, "id");
        profile.name = getString(json, "nickname");
        profile.avatar = getString(json, "avatar");
        profile.gender = getInt(json, "gender");

        profile.realName = getString(json, "realname");
        profile.phone = getString(json, "phone");
        profile.role = getInt(json, "role");

        // specialUserType is read with getStringNoneNull, unlike the neighbouring string fields.
        profile.roleType = getStringNoneNull(json, "specialUserType");

        profile.clubId = getInt(json, "clubId");
        profile.verified = getInt(json, "verified");

        profile.tags.clear();

        // Each tag element yields an ItemTag with a title and an id, in array order.
        JSONArray tags = getJSONArray(json, "tags");
        for (int i = 0; i < tags.length(); i++) {
            ItemTag tag = new ItemTag();
            JSONObject tagItem = tags.getJSONObject(i);
            tag.title = getString(tagItem, "title");
            tag.id = getInt(tagItem, "id");
            profile.tags.add(tag);
        }


        JSONObject menu = getJSONObject(json, "menu");
        // Only the prompt of makePlan is copied; when the key is absent, profile.menu keeps its
        // initial new ItemMakePlanTag.
        if (menu.has("makePlan")) {
            ItemMakePlanTag tag = new ItemMakePlanTag();
            JSONObject makePlan = menu.getJSONObject("makePlan");
            String prompt = getString(makePlan, "prompt");
            tag.prompt = prompt;
            profile.menu = tag;
        }

        // module is read from the outer object, not from the object under jsonKey.
        profile.module = parserModule(jsonObject);

        // sess stays null when the outer object has no sess key.
        if (jsonObject.has("sess")) {
            profile.sess = getString(jsonObject, "sess");
        }

        // Runs after every field, including sess, is filled, so what is handed over is the
        // finished profile.
        SPUtils.getInstance().saveCurrentUserCompleted(profile);

        return profile;
    }


    /**
     * Builds one ItemUserModule per element of the outer object's module array, copying type, img,
     * link, name and prompt.
     */
    private static List<ItemUserModule> parserModule(JSONObject jsonObject) throws Exception {

        List<ItemUserModule> module = new ArrayList<>();

        JSONArray array = getJSONArray(jsonObject, "module");

        for (int i = 0; i < array.length(); i++) {
            ItemUserModule userModule = new ItemUserModule();

            JSONObject json = array.getJSONObject(i);
            userModule.type = getString(json, "type");
            userModule.img = getString(json, "img");
            userModule.link = getString(json, "link");
            userModule.name = getString(json, "name");
            userModule.prompt = getString(json, "prompt");

            module.add(userModule);
        }

        return module;
    }
}
