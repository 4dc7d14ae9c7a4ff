/*
 * Lists SMS template texts and keeps the list in step with edits made elsewhere. Callers replace
 * the list, append a further page, add or update one template from a parsed JSON object, or remove
 * one by position. Each change ends in notifyDataSetChanged so the rows are rebuilt.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.model.ItemSms;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterSmsTemplate extends BaseAdapter {

    private Context mContext;
    private List<ItemSms> mItems;

    public AdapterSmsTemplate(Context context) {
        this.mContext = context;
        mItems = new ArrayList<>();

    }

    class ViewHolder{
        TextView tvContent;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemSms getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_sms_template, null);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tv_sms_content);
            convertView.setTag(holder);
        }
        // Taken from the tag on both paths, so new and recycled rows are filled the same way.
        holder = (ViewHolder) convertView.getTag();
        holder.tvContent.setText(getItem(position).smsContent);
        return convertView;
    }

    public void notifySetDataChange(List<ItemSms> itemSmsList) {
        mItems.clear();
        mItems.addAll(itemSmsList);
        notifyDataSetChanged();
    }

    public void notifyMoreData(List<ItemSms> itemSmsList) {
        // A null page is ignored, but the rows are still refreshed.
        if (itemSmsList!=null){
            mItems.addAll(itemSmsList);
        }
        notifyDataSetChanged();
    }

    public void notifyNewAddData(JSONObject jsonObject, int requestCode,int position) {
        try {
            // A requestCode of -1 appends the parsed template as a new row; any other value copies
            // only its content into the row at position.
            if (requestCode==-1){
                mItems.add(ItemSms.parserSmsData(jsonObject));
            }else {
                ItemSms parserSms = ItemSms.parserSmsData(jsonObject);
                // Only smsContent is copied, so the other fields of the existing item at position
                // stay as they were.
                mItems.get(position).smsContent = parserSms.smsContent;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public void notifyRemoveData(int position){
        // Removing shifts every later row up by one, so any position a caller holds for those rows
        // must be recomputed.
        mItems.remove(position);
        notifyDataSetChanged();
    }

}
