/*
 * Holds one consumption record split into parts: an AID string with its length, a data block with
 * its length and entry count, the whole data as a string, and a list of per-entry strings. Each
 * part is set and read through plain accessors; the no-argument constructor leaves the ints at 0
 * and the strings and list null.
 */
package com.galvebex.healthaide.handring.model;

import java.util.List;

public class LKLConsumeRecord {

    private int aidLen;
    private String aid;
    private int dataLen;
    private int dataNum;
    private String data;
    private List<String> eachData;

    public LKLConsumeRecord() {
    }

    public int getAidLen() {
        return aidLen;
    }

    public void setAidLen(int aidLen) {
        this.aidLen = aidLen;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public int getDataNum() {
        return dataNum;
    }

    public void setDataNum(int dataNum) {
        this.dataNum = dataNum;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it show up in this
     * record.
     */
    public List<String> getEachData() {
        return eachData;
    }

    public void setEachData(List<String> eachData) {
        this.eachData = eachData;
    }

    public void unPack(byte[] bb) {

    }


}
