/*
 * Lists band models. LAKALA_B3 is the only constant.
 */
package com.galvebex.healthaide.handring.model;

/**
 * 手环型号
 */
public enum WatchType {
    LAKALA_B3
}
