/*
 * Holds the publishing user of a circle topic as plain public fields with no parsing of its own.
 * tags starts as an empty list for the topic parser to append to.
 */
package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.mine.model.ItemTag;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子话题的发布用户，由 ItemCircleTopic 的解析填充。
 */
public class ItemTopicUser extends JsonParserBase {

    public int id;

    /**
     * 昵称
     */
    public String name;

    public int role;

    public String avatar;

    public String phone;

    public String desc;

    /**
     * 擅长
     */
    public String goodAt;

    public int coachId;

    public List<ItemTag> tags = new ArrayList<ItemTag>();
}
