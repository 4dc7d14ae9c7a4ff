/*
 * Holds one recent comment on a circle topic as plain public fields, with no parsing of its own.
 */
package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

/**
 * 圈子话题的一条最近评论，由 ItemCircleTopic 的解析填充。
 */
public class ItemTopicComment extends JsonParserBase {

    public int id;

    public int userId;

    public String userName;

    public String content;

    public int publishTime;
}
