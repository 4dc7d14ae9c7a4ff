package com.galvebex.healthaide.handring.model;

/**
 * profile 文件类型（只作为类型使用）
 */
public enum LKLFileType {
}
