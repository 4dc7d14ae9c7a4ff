/*
 * Groups the band's sports data. Its nested item holds one hour, split into running and walking
 * step counts, minutes and distances, plus whole-day distance and calorie figures. Values enter
 * only through the setters.
 */
package com.galvebex.healthaide.handring.model;

/**
 * 手环运动记录，按小时拆成跑步 / 走路
 */
public class SportsRecord {

    /**
     * 一小时的运动数据
     */
    public static class SportsRecordHourItem {
        private int runCount;//跑步步数
        private int runTime;//跑步时间(分钟)
        private int runDistance;//跑步距离
        private int walkCount;//走路步数
        private int walkTime;//走路时间(分钟)
        private int walkDistance;//走路距离
        private double distance;//全天距离
        private double calorie;//全天卡路里

        /**
         * Leaves every count and total at zero until a setter is called, so an hour with no
         * activity can stay as constructed.
         */
        public SportsRecordHourItem() {
        }

        public void setRunCount(int runCount) {
            this.runCount = runCount;
        }

        public void setRunTime(int runTime) {
            this.runTime = runTime;
        }

        public void setRunDistance(int runDistance) {
            this.runDistance = runDistance;
        }

        public void setWalkCount(int walkCount) {
            this.walkCount = walkCount;
        }

        public void setWalkTime(int walkTime) {
            this.walkTime = walkTime;
        }

        public void setWalkDistance(int walkDistance) {
            this.walkDistance = walkDistance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public void setCalorie(double calorie) {
            this.calorie = calorie;
        }
    }
}
