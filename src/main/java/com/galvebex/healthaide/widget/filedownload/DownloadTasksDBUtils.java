/*
 * Keeps download tasks in the tasks_manager table, keyed by an id that the downloader library
 * derives from a task's url and path. The constructor opens a writable database once, and every
 * method goes through it. Adding a task first deletes any row with the same id, so each url and
 * path pair keeps at most one row.
 */
package com.galvebex.healthaide.widget.filedownload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galvebex.healthaide.HealthAideApplication;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadTasksDBUtils {

  private final SQLiteDatabase db;

  public static final String TABLE_NAME = "tasks_manager";

  public DownloadTasksDBUtils() {
    DownloadTasksDBHelper dbHelper = new DownloadTasksDBHelper(HealthAideApplication.getInstance());
    db = dbHelper.getWritableDatabase();

  }

  /**
   * Builds one ItemDownloadTask per row, looking columns up by name; the cursor is closed in
   * finally even if reading a row throws.
   */
  public List<ItemDownloadTask> getAllTasks() {
    Cursor c = db.rawQuery("SELECT * FROM " + DownloadTasksDBUtils.TABLE_NAME, null);
    final List<ItemDownloadTask> list = new ArrayList<>();
    try {
      while (c.moveToNext()) {
        final ItemDownloadTask item = new ItemDownloadTask();
        item.setId(c.getInt(c.getColumnIndex("id")));
        item.setInfo(c.getString(c.getColumnIndex("info")));
        item.setUrl(c.getString(c.getColumnIndex("url")));
        item.setPath(c.getString(c.getColumnIndex("path")));
        list.add(item);
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return list;
  }

  public ItemDownloadTask addTask(String url, String path, String info) {
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
      return null;
    }
    final int id = FileDownloadUtils.generateId(url, path);
    ItemDownloadTask item = new ItemDownloadTask();
    item.setId(id);
    item.setInfo(info);
    item.setUrl(url);
    item.setPath(path);
    // Deleting first avoids a primary-key clash when the same url and path are added again.
    deleteTask(url, path);

    // insert returns -1 on failure, and null is then returned instead of the item.
    final boolean succeed = db.insert(TABLE_NAME, null, item.toContentValues()) != -1;
    return succeed ? item : null;
  }

  public boolean deleteTask(String url, String path) {
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
      return false;
    }

    final int id = FileDownloadUtils.generateId(url, path);
    // True only when a row matched the derived id; an empty url or path returns false before the
    // database is touched.
    final boolean succeed = db.delete(TABLE_NAME, "id = " + id, null) > 0;
    return succeed;
  }

}
