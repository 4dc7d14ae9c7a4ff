/*
 * Holds a single compile-time flag, fixed at true, for verbose mode.
 */
package com.galvebex.healthaide.widget.ijkplayer;

public class Pragma {
    public static final boolean ENABLE_VERBOSE = true;
}
