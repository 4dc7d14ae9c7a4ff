/*
 * Parses a server response into a Serializable user record: id, nickname, avatar, role, special
 * user type, coach id and tags. RoleType maps the special-user-type string to a role.
 */
package com.galvebex.healthaide.common.model;

import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemUser extends JsonParserBase implements Serializable{

    private static final long serialVersionUID = 8565786478528682361L;


    public int id;

    public String name;

    public String avatar;
    public int role;
    public String roleType;
    public String phone;
    public int coachId;
    public List<String> tags = new ArrayList<String>();

    public enum RoleType {
        User(""), Coach("coach"), Membership("membership"), Charge("charge"), Receptionist("receptionist");

        public String mValue;

        RoleType(String value) {
            mValue = value;
        }

        /**
         * Looks for an exact, case-sensitive match on mValue. An empty string matches User, and
         * any unknown value or null also falls back to User.
         */
        public static RoleType findByAbbr(String abbr) {
            for (RoleType v : values()) {
                if (v.mValue.equals(abbr)) {
                    return v;
                }
            }
            return User;
        }
    }

    public static ItemUser parserUser(String str) throws Exception {

        ItemResponseBase top = ItemResponseBase.parserBaseResponse(str);
        // A non-zero cn in the base response yields null instead of a user, so callers must handle
        // null.
        if (top.cn != 0) {
            return null;
        }

        ItemUser item = new ItemUser();
        // Every user field is read from the "userData" object inside the response's data.
        JSONObject json = JsonParserBase.getJSONObject(top.data, "userData");
        item.id = getInt(json, "id");
        item.name = getString(json, "nickname");
        item.avatar = JsonParserBase.getString(json, "avatar");
        item.role = getInt(json, "role");
        item.roleType = JsonParserBase.getString(json, "specialUserType");
        item.coachId = getInt(json, "coachId");

        item.tags = new ArrayList<String>();
        // When "tags" is missing or empty, the list is left as the new empty list, never null.
        if (!json.has("tags") || json.getJSONArray("tags").length() == 0) {
        } else {
            JSONArray array = json.getJSONArray("tags");
            for (int i = 0; i < array.length(); i++) {
                item.tags.add(array.getString(i));
            }
        }

        return item;
    }
}
