/*
 * Plain holder for a phone contact's name, sort keys, number and selection state.
 */
package com.galvebex.healthaide.fitness.model;

public class ItemContact {

    public String name;
    public String pinyin;
    public String sortKey;
    public String contactKey;
    public String number;
    //用于管理联系人
    public boolean isSelected;

}
