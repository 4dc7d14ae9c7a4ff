package com.galvebex.healthaide.handring.model;

/**
 * 电子账户应用(AID)条目（只作为类型使用，没有调用者读写其内容）
 */
public class LKLAIDEntry {
}
