/*
 * Mutable holder for one fitness message shown in a list: its text, time, highlighted part, coach
 * name, an optional bitmap and a handled state. Each is set and read through plain getters and
 * setters, with no parsing or checks.
 */
package com.galvebex.healthaide.fitness.model;

import android.graphics.Bitmap;

public class FitnessInfoEntity {

    private String info;
    private String time;
    /**
     * deal and notDeal are the two values infoState is meant to hold.
     */
    public static final int deal = 1;
    public static final int notDeal = 0;
    /**
     * A new entity starts as notDeal (0) until setInfoState changes it.
     */
    private int infoState = notDeal;
    private String infoRed;
    private String coach;
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getCoach() {
        return coach;
    }

    public void setCoach(String coach) {
        this.coach = coach;
    }

    public String getInfoRed() {
        return infoRed;
    }

    public void setInfoRed(String infoRed) {
        this.infoRed = infoRed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }


    public int getInfoState() {
        return infoState;
    }

    public void setInfoState(int infoState) {
        this.infoState = infoState;
    }


}
