/*
 * A stand-in for the TuSDK image SDK's SelesFilterGroup (the renderer is not rebuilt): filters joined into
 * one; nothing is drawn, so the joins carry no frames.
 */
package org.lasque.tusdk.core.seles.filters;

import org.lasque.tusdk.core.seles.SelesParameters;

import java.util.HashMap;

public class SelesFilterGroup extends SelesFilter {

    public void addFilter(SelesFilter filter) {
    }

    public void setInitialFilters(SelesFilter... initialFilters) {
    }

    public void setTerminalFilter(SelesFilter terminalFilter) {
    }

    /** 在前一份参数上建本滤镜的参数，没有前一份时从空的默认值开始 */
    protected SelesParameters initParams(SelesParameters preParams) {
        return preParams != null ? preParams : new SelesParameters(new HashMap<String, Float>());
    }

    protected void submitFilterArg(SelesParameters.FilterArg arg) {
    }
}
