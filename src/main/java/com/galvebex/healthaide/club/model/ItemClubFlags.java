/*
 * Six int values that ItemClub.parserClub fills from the club's flags object.
 */
package com.galvebex.healthaide.club.model;

/**
 * 俱乐部菜单内嵌项标志
 */
public class ItemClubFlags {
    public int circle;
    public int invite;
    public int news;
    public int coach;
    public int syllabus;
    public int mall;
}
