package com.galvebex.healthaide.fitness.model;

/**
 * 提交延时评价时一个维度的评分（用 Gson 转成 customRank 数组）。
 */
public class PostRank {

    private int id;
    private String rank;

    public PostRank(int id, String rank) {
        this.id = id;
        this.rank = rank;
    }
}
