/*
 * Binds each push entry's content and time strings into a super_push_item row; the entry id is not
 * shown in the row.
 */
package com.galvebex.healthaide.SuperPush;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galvebex.healthaide.Base.ZpAdapter;
import com.galvebex.healthaide.R;

public class SuperPushAdapter extends ZpAdapter<SuperPushBean> {

    public SuperPushAdapter() {
        // Every row is built from this one item layout.
        super(R.layout.super_push_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, SuperPushBean item) {
        TextView message=helper.getView(R.id.super_push_item_message);
        message.setText(item.content);
        TextView time=helper.getView(R.id.super_push_item_time);
        time.setText(item.time);

    }
}
