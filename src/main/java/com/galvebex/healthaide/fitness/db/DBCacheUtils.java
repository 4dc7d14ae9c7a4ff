/*
 * Caches text responses in the tb_cache key/value table, keyed by the list constants below. Saves
 * and reads are posted to one Handler, so they run in posting order on that handler's looper.
 * Reads answer through a GetDbData callback rather than a return value, and the callback gets null
 * when the id has no row.
 */
package com.galvebex.healthaide.fitness.db;

import android.os.Handler;

import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.fitness.inter.GetDbData;

public class DBCacheUtils {

    public static final String TABLE_NAME = "tb_cache";

    public static final String PLAN_LIST = "plan_list";
    public static final String MAKE_PLAN_LIST = "make_plan_list";
    public static final String MAKE_ACTION_LIST = "action_list";

    public static final String NEWS_LIST = "news_list";
    public static final String NEWS_COLLECT_LIST = "news_collect_list";

    public static final String SQL_CREATE_TABLE = " create table if not exists tb_cache(id text primary key , data text )  ";

    /**
     * Bound to the looper of the thread that first initializes this class; initializing it on a
     * thread without a looper makes this initializer throw.
     */
    public static Handler mHandler = new Handler();

    private static DBHelper getHelper() {
        return DBHelper.getInstance(HealthAideApplication.getInstance());
    }

    public static void saveData(final String id, final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getHelper().saveOrUpdate(id, data, TABLE_NAME);
            }
        });

    }

    public static void getData(final String id, final GetDbData getDbData) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String data = getHelper().getData(id, TABLE_NAME);
                getDbData.getData(data);
            }
        });

    }

}
