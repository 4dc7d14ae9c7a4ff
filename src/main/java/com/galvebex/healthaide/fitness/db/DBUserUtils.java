/*
 * Caches responses in the tb_user_data key/value table, using the same posted read-and-save flow
 * as the general cache. Before its first read or write, it checks sqlite_master and creates the
 * table if it is absent, because upgrading an existing database does not create it.
 */
package com.galvebex.healthaide.fitness.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.fitness.inter.GetDbData;

/**
 * 将请求过的数据缓存到数据库，但是要与某一个用户绑定
 */

public class DBUserUtils {

    public static final String TABLE_NAME = "tb_user_data";

    public static final String SQL_CREATE_TABLE = " create table if not exists tb_user_data(id text primary key , data text )  ";

    public static Handler mHandler = new Handler();

    /**
     * Set before the check runs, so the check happens at most once while the class stays loaded,
     * even if creating the table then fails.
     */
    public static boolean checkedTable = false;

    private static DBHelper getHelper() {
        return DBHelper.getInstance(HealthAideApplication.getInstance());
    }


    public static void getData(final String id, final GetDbData callBack) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                checkTableExist();
                // The callback runs on the handler's looper and receives null when the id has no
                // row.
                callBack.getData(getHelper().getData(id, TABLE_NAME));
            }
        });

    }

    public static void saveOrUpdateData(final String id, final String response) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                checkTableExist();
                // Skips the write when the stored text already equals response.
                getHelper().saveOrUpdate(id, response, TABLE_NAME);
            }
        });

    }


    private static void checkTableExist() {

        if (checkedTable) {
            return;
        }

        checkedTable = true;

        SQLiteDatabase db = getHelper().getWritableDatabase();

        boolean isExist = isTableExists(db);

        if (!isExist) {
            db.execSQL(SQL_CREATE_TABLE);
        }

    }

    private static boolean isTableExists(SQLiteDatabase db) {
        // Counts tables with this name; the count is 0 when the table is absent, so the method
        // returns true only for an existing table.
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", TABLE_NAME}
        );
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            int count = cursor.getInt(0);
            return count > 0;
        } finally {
            cursor.close();
        }
    }

}
