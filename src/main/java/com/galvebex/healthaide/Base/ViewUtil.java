/*
 * Gives a RecyclerView a vertical LinearLayoutManager built from the given context; a RecyclerView
 * lays out no items without one.
 */
package com.galvebex.healthaide.Base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ViewUtil {
    public static void initV_RecyclerView(Context mContext,RecyclerView recyclerView){
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }
}
