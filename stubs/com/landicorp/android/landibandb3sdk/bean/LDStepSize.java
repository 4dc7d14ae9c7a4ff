/*
 * A stand-in for the Landi band B3 SDK's LDStepSize: the wearer's walking and running step lengths (cm).
 */
package com.landicorp.android.landibandb3sdk.bean;

public class LDStepSize {

    private final int walkStep;
    private final int runStep;

    public LDStepSize(int walkStep, int runStep) {
        this.walkStep = walkStep;
        this.runStep = runStep;
    }

    public int getWalkStep() {
        return walkStep;
    }

    public int getRunStep() {
        return runStep;
    }
}
