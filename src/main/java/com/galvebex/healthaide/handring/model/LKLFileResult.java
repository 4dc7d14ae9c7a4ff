package com.galvebex.healthaide.handring.model;

/**
 * 读取 profile 文件的结果（只作为类型使用，没有调用者读写其内容）
 */
public class LKLFileResult {
}
