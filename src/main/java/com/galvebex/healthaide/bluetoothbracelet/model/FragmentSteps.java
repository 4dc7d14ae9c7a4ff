/*
 * Declares an empty step model type with no fields or methods.
 */
package com.galvebex.healthaide.bluetoothbracelet.model;

public class FragmentSteps {
}
