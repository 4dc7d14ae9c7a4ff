/*
 * A stand-in for the TuSDK image SDK's TuEditMultipleOption. The editor stand-in shows no modules, so
 * turning one off changes nothing.
 */
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.modules.components.edit.TuEditActionType;

public class TuEditMultipleOption {

    public void disableModule(TuEditActionType module) {
    }
}
