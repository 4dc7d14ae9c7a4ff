/*
 * Reuses MemberShipMaintenanceItemTag for timetable tags and adds one extra form for an ellipsis
 * tag.
 */
package com.galvebex.healthaide.club.view;

import android.content.Context;

import com.galvebex.healthaide.fitness.view.MemberShipMaintenanceItemTag;

/**
 * 课程表里的课程标签：与会籍维护的标签同一个样子（加入 FlowLayout 后 initTag）。
 */
public class ScheduleTableCourseTag extends MemberShipMaintenanceItemTag {

    public ScheduleTableCourseTag(Context context) {
        super(context);
    }

    /**
     * 一行放不下时最后显示的省略标签，不带边框。
     */
    public void initTagWithOutShape() {
        initTag("...");
        // Resource 0 removes the view's background, so this must run after initTag.
        setBackgroundResource(0);
    }
}
