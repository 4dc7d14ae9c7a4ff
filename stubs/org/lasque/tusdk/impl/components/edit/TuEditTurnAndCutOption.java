/*
 * A stand-in for the TuSDK image SDK's TuEditTurnAndCutOption: the size the crop step cuts to.
 */
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuEditTurnAndCutOption {

    private TuSdkSize cutSize;

    public void setCutSize(TuSdkSize cutSize) {
        this.cutSize = cutSize;
    }

    public TuEditTurnAndCutFragment fragment() {
        return new TuEditTurnAndCutFragment(cutSize);
    }
}
