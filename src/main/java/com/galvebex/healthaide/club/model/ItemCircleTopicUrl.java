/*
 * Holds the cover, title and url of a link attached to a circle topic.
 */
package com.galvebex.healthaide.club.model;

import java.io.Serializable;

/**
 * 文章链接
 */
public class ItemCircleTopicUrl implements Serializable{

    private static final long serialVersionUID = -6471928768162312114L;
    public String cover;
    public String title;
    public String url;
}
