package com.galvebex.healthaide.fitness.model;

import java.util.List;

/**
 * 课程延时评价的评分维度（DelayComemnt/tags 的 data，用 Gson 解析）。
 */
public class TagsDataBean {

    private List<CommentSetting> commentSetting;

    public List<CommentSetting> getCommentSetting() {
        return commentSetting;
    }

    /**
     * 一个评分维度：说明、五个星级各自的提示语，以及用户给的星数 rank（0 为未评分）。
     */
    public static class CommentSetting {

        private String id;
        private String desc;
        public String star1;
        public String star2;
        public String star3;
        public String star4;
        public String star5;
        public int rank;

        public String getId() {
            return id;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * star is the tapped star counted from 0, so rank becomes 1 to 5.
         */
        public void setStar(int star) {
            rank = star + 1;
        }
    }
}
