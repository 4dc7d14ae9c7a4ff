package com.galvebex.healthaide.handring.model;

/**
 * 一条历史心率记录（只作为类型使用，没有调用者读写其内容）
 */
public class HeartRateItemBean {
}
