/*
 * Backs a ListView of questions. Each row shows the question title, a tag icon chosen by the tag's
 * text, an up-answer count and an answer count with a fixed label. Rows reuse their views through
 * a ViewHolder kept in the row's tag, and the list is shared with the caller rather than copied.
 */
package com.galvebex.healthaide.behave.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.model.EntityQuestion;

import java.util.List;

public class AdapterListQuestion extends BaseAdapter {

    public static final int QUESTION_ALL = 0;
    public static final int QUESTION_REDUCE_FIT = 1;
    public static final int QUESTION_ADD_MUSCLE = 2;
    public static final int QUSETION_SHAPE = 3;
    public static final int QUESTION_HEALTH = 4;

    private Activity mActivity;
    public List<EntityQuestion> mList;

    public AdapterListQuestion(Activity activity, List<EntityQuestion> list) {
        mActivity = activity;
        mList = list;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public EntityQuestion getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are looked up once per inflated row and stored in its tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.discover_question_anwser_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_qa_item_content);
            viewHolder.ivTag = (ImageView) convertView.findViewById(R.id.iv_qa_item_image_tag);
            viewHolder.tvPraise = (TextView) convertView.findViewById(R.id.tv_qa_item_praise);
            viewHolder.tvAnswerCount = (TextView) convertView.findViewById(R.id.tv_qa_item_answer_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String content = getItem(position).title;
        viewHolder.tvContent.setText(content);
        // The item's tag and its text must be non-null; trimming lets text with surrounding spaces
        // still match one of the four labels.
        String strTag = getItem(position).tag.text.trim();
        // Each of the four known tag texts selects its own drawable; a text matching none of them
        // sets no image.
        if ("减脂".equals(strTag)) {
            viewHolder.ivTag.setImageResource(R.drawable.jianzhi3x);
        } else if ("健康".equals(strTag)) {
            viewHolder.ivTag.setImageResource(R.drawable.jiankang3x);
        } else if("塑形".equals(strTag)) {
            viewHolder.ivTag.setImageResource(R.drawable.suxing3x);
        } else if("增肌".equals(strTag)) {
            viewHolder.ivTag.setImageResource(R.drawable.zengji3x);
        }
        int praise = getItem(position).upAnswerCount;
        // Integer.toString is needed because setText(int) would treat the number as a string
        // resource id.
        viewHolder.tvPraise.setText(Integer.toString(praise));
        int answer = getItem(position).answerCount;
        // The count is placed before a fixed label, so 3 answers show as "3" followed by the
        // label.
        String anCount = answer+"个回答";
        viewHolder.tvAnswerCount.setText(anCount);
        return convertView;
    }

    public void notifyDataSetChanged(List<EntityQuestion> list) {
        mList.clear();
        mList.addAll(list);
        // Calls super directly, since this class does not override notifyDataSetChanged.
        super.notifyDataSetChanged();
    }

    public void notifyDataSetchangedMore(List<EntityQuestion> list) {
        // A null page adds nothing but still refreshes the list.
        if (list != null) {
            mList.addAll(list);
        }
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView ivTag;
        TextView tvPraise;
        TextView tvContent;
        TextView tvAnswerCount;
    }
}
