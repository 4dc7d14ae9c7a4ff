/*
 * A stand-in for the TuSDK image SDK's GL shader program (the renderer is not rebuilt): it numbers the
 * uniforms a filter asks for, and nothing is compiled or drawn.
 */
package org.lasque.tusdk.core.seles;

import java.util.ArrayList;
import java.util.List;

public class SelesGLProgram {

    private final List<String> uniforms = new ArrayList<>();

    public int uniformIndex(String name) {
        int index = uniforms.indexOf(name);
        if (index < 0) {
            uniforms.add(name);
            index = uniforms.size() - 1;
        }
        return index;
    }
}
