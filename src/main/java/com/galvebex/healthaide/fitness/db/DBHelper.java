/*
 * Opens the SQLite file behind the fitness features through one shared SQLiteOpenHelper instance.
 * It holds the key/value operations used by the cache and user-data tables, plus the coach booking
 * queries. Creating the database builds the cache, user-data, coach order and course tables, while
 * moving from an older version only adds the course table if it is missing. Each read and write
 * method opens the database, runs its statement and closes it through close() before returning.
 * Coach order rows are read by column position: id, coachId, coachName, fromTime, date,
 * alreadyWarn.
 */
package com.galvebex.healthaide.fitness.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galvebex.healthaide.fitness.model.WarnCoachOrderTime;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static DBHelper instance;

    public static final String DB_NAME = "fitness_db";

    public static final String TABLE_HEART_RATE = "heart_rate_table";
    public static final String TABLE_ORDER_COACH = "order_coach_table";
    public static final String TABLE_ORDER_COURSE = "order_schedule_table";
    /**
     * Raising this runs onUpgrade on existing databases, and onUpgrade only creates the course
     * table.
     */
    public static final int version = 4;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    /**
     * Keeps only the application context, so the shared instance never holds an Activity.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tb_cache and tb_user_data share one layout: a text id as primary key and a text data
        // column.
        db.execSQL(DBCacheUtils.SQL_CREATE_TABLE);
        db.execSQL(DBUserUtils.SQL_CREATE_TABLE);
        createOrderCoachTable(db);
        createOrderCourseTable(db);
    }

    private void createOrderCoachTable(SQLiteDatabase db) {
        db.execSQL(" create table if not exists " + TABLE_ORDER_COACH + " ( id Integer " +
                ",  coachId text , coachName text ,  fromTime text ,  date text , alreadyWarn int DEFAULT 0 ,  PRIMARY KEY (id) ) ");
    }

    public void createOrderCourseTable(SQLiteDatabase db) {
        // Column order matters because DBCoachOrderUtils reads by index: 0 id, 1 courseTitle, 2
        // coachName, 3 courseStartTime, 4 courseEndTime, 5 courseWeekIndex, 6 alreadyWarn, 7
        // courseId.
        db.execSQL(" create table if not exists " + TABLE_ORDER_COURSE + " ( id Integer " +
                ",  courseTitle text , coachName text ,  courseStartTime Integer , courseEndTime Integer , courseWeekIndex Integer , alreadyWarn int DEFAULT 0 , courseId Integer" +
                ", PRIMARY KEY (id) ) ");
    }

    public void createHeartRateTable(SQLiteDatabase db){
        db.execSQL(" create table if not exists " + TABLE_HEART_RATE + " ( id Integer " +
                ",  heartRate Integer , updateTime Integer" +
                ",PRIMARY KEY (id) )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing tables and rows are left as they are; tb_user_data is not created here, and
        // DBUserUtils creates it on first use.
        createOrderCourseTable(db);
    }

    /**
     * 插入一条数据
     *
     * @param id
     * @param data
     */
    public void insertData(String id, String data, String tableName) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("data", data);

        // When the id is already present, the primary key makes this insert return -1 and no row
        // is added; saveOrUpdate avoids this by reading first.
        database.insert(tableName, null, values);
        close(database, null);
    }

    /**
     * 更新一条数据
     *
     * @param id
     * @param data
     */
    public void updateData(String id, String data, String tableName) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("data", data);

        // Changes nothing when no row has this id.
        database.update(tableName, values, "id = ?", new String[]{id});
        close(database, null);
    }

    /**
     * 根据id查询数据 id不存在时，返回 null
     *
     * @param id
     */
    public String getData(String id, String tableName) {
        SQLiteDatabase database = getReadableDatabase();
        String data = null;
        Cursor cursor = database.rawQuery("select * from " + tableName + " where id = ?", new String[]{id});
        try {
            // Column 1 is data. With id as primary key at most one row matches, and null comes
            // back when none does.
            while (cursor.moveToNext()) {
                data = cursor.getString(1);
            }
        } finally {
            close(database, cursor);
        }
        return data;
    }

    public void saveOrUpdate(String id, String data, String tableName) {
        // Writes only when the value changed: equal data returns without touching the table, an
        // existing row is updated, and a missing one is inserted. data must not be null because
        // equals is called on it. The read and the write open the database separately, so they are
        // not one transaction.
        String result = getData(id, tableName);
        if (data.equals(result)) {
            return;
        }
        if (result != null) {
            updateData(id, data, tableName);

        } else {
            insertData(id, data, tableName);
        }
    }

    /**
     * Either argument may be null.
     */
    public static void close(SQLiteDatabase database, Cursor cursor) {
        if (database != null) {
            database.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 保存购买的私教时间
     *
     * @param coachId
     * @param fromTime 开始时间
     * @param coachName
     */
    public void insertOrderTime(String coachId, String fromTime, String coachName, String date) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("coachId", coachId);
        values.put("fromTime", fromTime);
        values.put("coachName", coachName);
        values.put("date", date);

        database.insert(TABLE_ORDER_COACH, null, values);
        close(database, null);
    }

    public WarnCoachOrderTime getDataByFromTime(String fromTime, String date) {
        SQLiteDatabase database = getReadableDatabase();
        // A WarnCoachOrderTime comes back even when nothing matches, with its fields unset; if
        // several rows match, the last one wins.
        WarnCoachOrderTime temp = new WarnCoachOrderTime();
        Cursor cursor = database.rawQuery("select * from " + TABLE_ORDER_COACH + " where fromTime = ? and date = ? and alreadyWarn = 0", new String[]{fromTime, date});
        try {
            while (cursor.moveToNext()) {
                temp.setId(cursor.getInt(0));
                temp.setCoachId(cursor.getString(1));
                temp.setCoachName(cursor.getString(2));
                temp.setFromTime(cursor.getString(3));
                temp.setDate(cursor.getString(4));
                temp.setAlreadyWarn(cursor.getInt(5));

            }
        } finally {
            close(database, cursor);
        }
        return temp;
    }

    public List<WarnCoachOrderTime> getDataByFromTime(String date) {
        SQLiteDatabase database = getReadableDatabase();
        List<WarnCoachOrderTime> list = new ArrayList<>();
        // Only rows not yet reminded; each one is logged at error level under the "sqlhelper" tag.
        Cursor cursor = database.rawQuery("select * from " + TABLE_ORDER_COACH + " where date = ? and alreadyWarn = 0", new String[]{date});
        try {
            while (cursor.moveToNext()) {
                WarnCoachOrderTime temp = new WarnCoachOrderTime();
                temp.setId(cursor.getInt(0));
                temp.setCoachId(cursor.getString(1));
                temp.setCoachName(cursor.getString(2));
                temp.setFromTime(cursor.getString(3));
                temp.setDate(cursor.getString(4));
                temp.setAlreadyWarn(cursor.getInt(5));
                Log.e("sqlhelper", "temp ->" + temp);
                list.add(temp);
            }
        } finally {
            close(database, cursor);
        }
        return list;
    }


    public WarnCoachOrderTime selectOrderTime(String coachId, String fromTime, String coachName, String date) {
        SQLiteDatabase database = getWritableDatabase();
        WarnCoachOrderTime temp;
        // Filters on date, fromTime and coachId; the result is an unset object when nothing
        // matches.
        Cursor cursor = database.rawQuery("select * from " + TABLE_ORDER_COACH + " where date = ? and fromTime = ? and coachId = ? ", new String[]{date, fromTime, coachId});
        try {
            temp = new WarnCoachOrderTime();
            while (cursor.moveToNext()) {
                temp.setId(cursor.getInt(0));
                temp.setCoachId(cursor.getString(1));
                temp.setCoachName(cursor.getString(2));
                temp.setFromTime(cursor.getString(3));
                temp.setDate(cursor.getString(4));
                temp.setAlreadyWarn(cursor.getInt(5));
            }
            return temp;
        } finally {
            close(database, cursor);
        }
    }

    public void deleteOrderTime(String coachId, String fromTime, String coachName, String date) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_ORDER_COACH, "coachId = ? and fromTime = ? and coachName = ? and date = ? ", new String[]{coachId, fromTime, coachName, date});
        close(database, null);

    }

    public void alreadyWarnOrderTime(int id) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Marks the row as reminded, which hides it from both getDataByFromTime queries.
        values.put("alreadyWarn", 1);
        database.update(TABLE_ORDER_COACH, values, "id = ?", new String[]{id + ""});
        close(database, null);

    }


}
