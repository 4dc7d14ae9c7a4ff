/*
 * Opens the SQLite database that holds saved download tasks, and on first creation builds its
 * single table with id, info, url and path columns.
 */
package com.galvebex.healthaide.widget.filedownload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadTasksDBHelper extends SQLiteOpenHelper {

  public static final String DATABASE_NAME = "download_file_tasks_manager.db";

  public static final int DATABASE_VERSION = 1;


  public DownloadTasksDBHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // IF NOT EXISTS makes creation harmless when the table is already there; id is the primary key
    // that DownloadTasksDBUtils derives from url and path.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + DownloadTasksDBUtils.TABLE_NAME
      + String.format("(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR )",
      "id", "info", "url", "path"));
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
