package com.galvebex.healthaide.handring.model;

/**
 * IC 卡信息（只作为类型使用，没有调用者读写其内容）
 */
public class LKLICCardInfo {
}
