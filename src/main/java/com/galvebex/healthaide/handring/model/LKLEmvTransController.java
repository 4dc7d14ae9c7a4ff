package com.galvebex.healthaide.handring.model;

/**
 * 交易控制器
 */
public abstract class LKLEmvTransController {
}
