/*
 * Holds one permission name as a compile-time string constant.
 */
package com.galvebex.healthaide;

public final class Manifest {
    public static final class permission {
        public static final String healthaide = "getui.permission.GetuiService.com.galvebex.healthaide";
    }
}
