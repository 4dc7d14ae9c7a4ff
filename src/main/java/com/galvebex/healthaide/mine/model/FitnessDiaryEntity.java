/*
 * Plain serializable record of one fitness diary entry: text content, a numeric publish time with
 * string time fields, and lists of image and type strings, with no logic of its own.
 */
package com.galvebex.healthaide.mine.model;

import java.io.Serializable;
import java.util.List;

public class FitnessDiaryEntity implements Serializable {

    private static final long serialVersionUID = -7664245735357684648L;
    public int id;
    public String content;
    public long publishTime;
    public String publishTime_new;
    public String time_hours;
    public List<String> images_new;
    public List<String> images;
    public List<String> type_new;
    public List<String> type;

}
