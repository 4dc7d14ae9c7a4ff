/*
 * Plain holder with a getter and setter for the raw data text, and for an untyped list that the
 * caller fills after parsing that text.
 */
package com.galvebex.healthaide.Base;

import java.util.List;

/**
 * 列表接口的响应外层（fastjson 解析）：data 保存原始的 data 文本，objlist 由调用者解析后放入。
 */
public class BaseClass {

    private String data;
    private List objlist;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List getObjlist() {
        return objlist;
    }

    public void setObjlist(List objlist) {
        this.objlist = objlist;
    }
}
