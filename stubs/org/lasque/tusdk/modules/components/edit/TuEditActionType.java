/*
 * A stand-in for the TuSDK image SDK's editor modules (see TuEditMultipleOption.disableModule).
 */
package org.lasque.tusdk.modules.components.edit;

public enum TuEditActionType {
    TypeCuter, TypeAdjust, TypeAperture, TypeVignette, TypeSharpness
}
