/*
 * Defines a class with no fields or methods, so its instances carry no state.
 */
package com.galvebex.healthaide.handring.model;

public class LKLDecodeResult {
}
