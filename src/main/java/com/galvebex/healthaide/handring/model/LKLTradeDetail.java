package com.galvebex.healthaide.handring.model;

/**
 * PBOC 交易明细（只作为类型使用，没有调用者读写其内容）
 */
public class LKLTradeDetail {
}
