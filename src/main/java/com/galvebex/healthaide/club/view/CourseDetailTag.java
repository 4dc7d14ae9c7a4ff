/*
 * Adds nothing to MemberShipMaintenanceItemTag but a separate type for course-detail tags, built
 * with the single-Context constructor.
 */
package com.galvebex.healthaide.club.view;

import android.content.Context;

import com.galvebex.healthaide.fitness.view.MemberShipMaintenanceItemTag;

/**
 * 团课详情里的课程标签：与会籍维护的标签同一个样子（加入 FlowLayout 后 initTag）。
 */
public class CourseDetailTag extends MemberShipMaintenanceItemTag {

    public CourseDetailTag(Context context) {
        super(context);
    }
}
