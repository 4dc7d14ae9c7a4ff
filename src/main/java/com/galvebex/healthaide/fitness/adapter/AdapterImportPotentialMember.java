/*
 * Shows phone contacts to import as potential members, each with a selection mark and grouped
 * under index headers by sortKey. The list is set through notifyDataSetChange.
 * updateSelectedContactsStatus then syncs each row's isSelected flag against a separate selection
 * list by contactKey and refreshes. Rows are reused through a ViewHolder tag.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.model.ItemContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdapterImportPotentialMember extends BaseAdapter {
    private Context mContext;
    /**
     * Public; the headers assume that items with an equal sortKey sit next to each other,
     * otherwise a group's header repeats.
     */
    public List<ItemContact> mItems;

    public AdapterImportPotentialMember(Context mContext) {
        this.mContext = mContext;
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemContact getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemContact item = getItem(position);
        if(null == convertView){
            convertView = View.inflate(mContext, R.layout.item_import_potential_member, null);
            ViewHolder holder = new ViewHolder();
            holder.lyIndex = (LinearLayout) convertView.findViewById(R.id.ly_index);
            holder.tvIndexWord = (TextView) convertView.findViewById(R.id.tv_index_word);
            holder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_select_one_person);
            holder.tvPersonName = (TextView) convertView.findViewById(R.id.tv_person_name);
            holder.tvPersonPhoneNumber = (TextView) convertView.findViewById(R.id.tv_person_phone_number);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A header shows on the first row and wherever sortKey differs from the row above, e.g.
        // keys A, A, B give headers at rows 0 and 2; sortKey must be non-null.
        if(position == 0 || !item.sortKey.equals(getItem(position - 1).sortKey)){
            holder.lyIndex.setVisibility(View.VISIBLE);
            holder.tvIndexWord.setText(item.sortKey);
        } else{
            holder.lyIndex.setVisibility(View.GONE);
        }
        // Set on every bind so a recycled row never keeps another contact's mark.
        int selectedRes = item.isSelected ? R.drawable.ic_send_sms_to_person_selected : R.drawable.ic_send_sms_to_person_not_selected;
        holder.ivSelected.setImageResource(selectedRes);
        holder.tvPersonName.setText(item.name);
        holder.tvPersonPhoneNumber.setText(item.number);
        return convertView;
    }

    public void notifyDataSetChange(List<ItemContact> items){
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Each contact is first cleared, then marked if any selected item has an equal contactKey, so
     * contacts absent from selectedItems end up unselected. The cost grows as rows times
     * selections, and each contactKey in selectedItems must be non-null.
     */
    public void updateSelectedContactsStatus(List<ItemContact> selectedItems){
        Iterator<ItemContact> iterator = mItems.iterator();
        while(iterator.hasNext()){
            ItemContact selectedAllContact = iterator.next();
            String key = selectedAllContact.contactKey;
            selectedAllContact.isSelected = false;

            for(ItemContact item : selectedItems){
                if(item.contactKey.equals(key)){
                    selectedAllContact.isSelected = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder{
        LinearLayout lyIndex;
        TextView tvIndexWord;
        ImageView ivSelected;
        TextView tvPersonName;
        TextView tvPersonPhoneNumber;
    }
}
