/*
 * A stand-in for the TuSDK image SDK's filter-graph output (the renderer is not rebuilt): nothing is drawn,
 * so no frame goes to the filters it is joined to.
 */
package org.lasque.tusdk.core.seles.sources;

import org.lasque.tusdk.core.seles.filters.SelesFilter;

public class SelesOutput {

    public void addTarget(SelesFilter target, int textureLocation) {
    }
}
