package com.galvebex.healthaide.handring.model;

/**
 * 手环个人信息（只作为类型使用，没有调用者读写其内容）
 */
public class LKLPersonalInfo {
}
