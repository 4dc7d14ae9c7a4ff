/*
 * Plain holder for a course card's id, names, remaining count and selection state.
 */
package com.galvebex.healthaide.fitness.model;

public class ItemCourseTimeTableCard {

    public int cardId;
    public String cardName;
    public String coachName;
    public int remainCardCounts;
    public boolean isSelected;
}
