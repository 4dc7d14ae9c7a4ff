/*
 * A stand-in for the TuSDK image SDK's editor component options: holds the editor step's option.
 */
package org.lasque.tusdk.impl.components.edit;

public class TuEditMultipleComponentOption {

    private final TuEditMultipleOption editMultipleOption = new TuEditMultipleOption();

    public TuEditMultipleOption editMultipleOption() {
        return editMultipleOption;
    }
}
