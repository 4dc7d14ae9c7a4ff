/*
 * One club menu entry; NAMES lists the menu keys that ItemClub.parserClub reads, in order.
 */
package com.galvebex.healthaide.club.model;

/**
 * 俱乐部菜单内嵌项
 */
public class ItemClubMenuItem {
    public static final String[] NAMES = {"circle", "invite", "news", "coach",
            "syllabus", "mall"};

    public String img;
    public String name;
    public int hidden;
    public String url;
    public String prompt;
}
