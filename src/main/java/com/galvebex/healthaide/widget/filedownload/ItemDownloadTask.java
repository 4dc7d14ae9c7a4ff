/*
 * A plain data holder, filled through setters and turned into ContentValues whose keys are id,
 * info, url and path. Unset fields go in as 0 for the id and null for the strings.
 */
package com.galvebex.healthaide.widget.filedownload;

import android.content.ContentValues;

/**
 * 下载任务表(tasks_manager)中的一行
 */
public class ItemDownloadTask {

    private int id; // FileDownloadUtils.generateId(url, path)
    private String info; // 任务附带的信息
    private String url;
    private String path;

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("info", info);
        cv.put("url", url);
        cv.put("path", path);
        return cv;
    }
}
