package com.galvebex.healthaide.club.activity;

import com.galvebex.healthaide.common.activity.BaseActivity;

/**
 * 教练预约
 */
public class ActivityCoach extends BaseActivity {
}
