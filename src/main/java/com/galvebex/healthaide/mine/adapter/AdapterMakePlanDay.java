/*
 * Shows the rows for building one day of an action plan: stage headings, action rows, and the "add
 * action" and "add stage" rows, each picked by the row's type field. getView inflates one of four
 * layouts per type, stores a holder in the view's tag so recycled views skip the lookups, then
 * binds the row's data. Each delete button carries its row position in its tag, and two shared
 * listeners read it back, ask the user to confirm, and pass the row's stage and action indexes to
 * the IMakePlanDayDeleteRow callback. The adapter never removes rows itself; its list changes only
 * through notifyDataSetChanged(List).
 */
package com.galvebex.healthaide.mine.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.mine.model.ItemMakePlanDayRow;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建一天动作计划中动作列表的适配器
 */
public class AdapterMakePlanDay extends BaseAdapter {

    /**
     * Used both to inflate row layouts and as the owner of the confirm dialogs.
     */
    private Activity mActivity;
    /**
     * Passed to VolleyUtils for loading the action icons.
     */
    private RequestQueue mQueue;
    /**
     * The adapter's own copy of the rows, so later edits to the caller's list show only after
     * notifyDataSetChanged(List) is called.
     */
    private List<ItemMakePlanDayRow> mItems;

    /**
     * One listener instance serves every action row; it tells rows apart by the position stored in
     * the clicked view's tag.
     */
    private View.OnClickListener mOnDeleteActionBtnClick;
    private View.OnClickListener mOnDeleteStageBtnClick;
    /**
     * Receives confirmed deletions as stage and action indexes, not as list positions.
     */
    private IMakePlanDayDeleteRow mOnDelete;

    public AdapterMakePlanDay(Activity activity,
                              RequestQueue queue,
                              List<ItemMakePlanDayRow> items,
                              IMakePlanDayDeleteRow onDelete) {
        mActivity = activity;
        mQueue = queue;
        // Copied into a new list so that clearing it in notifyDataSetChanged(List) never touches
        // the caller's list.
        mItems = new ArrayList<>(items);

        mOnDeleteActionBtnClick = new OnDeleteActionBtnClickListener();
        mOnDeleteStageBtnClick = new OnDeleteStageBtnClickListener();
        mOnDelete = onDelete;
    }

    @Override
    public int getItemViewType(int position) {
        // Android expects this to be in the range 0 to getViewTypeCount() - 1, so each row's type
        // must be one of the four values 0 to 3.
        return getItem(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder that matches the row's type is filled; the others stay null and are not
        // read in the bind switch below.
        HolderAction holderAction = null;
        HolderStage holderStage = null;
        HolderAddAction holderAddAction;
        HolderAddStage holderAddStage;

        // 初始化列表项
        if (convertView == null) {
            // 根据类型初始化
            int type = getItemViewType(position);

            // Inflating with a null parent returns the bare row view, which is returned as is for
            // the list to attach.
            switch (type) {
                // 阶段标题
                case ItemMakePlanDayRow.TYPE_STAGE: {
                    holderStage = new HolderStage();
                    View root = View.inflate(mActivity, R.layout.item_make_plan_day_row_stage, null);
                    holderStage.tvStage = (TextView) root.findViewById(R.id.tv_make_plan_day_row_stage);
                    holderStage.layDeleteStage = root.findViewById(R.id.lay_make_plan_day_row_stage_delete);

                    // The holder saved in the tag is what the recycle branch below casts back, so
                    // the cached child views are not looked up again.
                    root.setTag(holderStage);
                    convertView = root;
                    break;
                }

                // 动作
                case ItemMakePlanDayRow.TYPE_ACTION: {
                    holderAction = new HolderAction();
                    View root = View.inflate(mActivity, R.layout.item_make_plan_day_row_action, null);
                    holderAction.ivAction = (RoundedImageView) root.findViewById(R.id.iv_make_plan_day_row);
                    holderAction.tvAction = (TextView) root.findViewById(R.id.tv_make_plan_day_row_title);
                    holderAction.ivDifficulty = (ImageView) root.findViewById(R.id.iv_make_plan_day_row_difficulty);
                    holderAction.tvRepeat = (TextView) root.findViewById(R.id.tv_make_plan_day_row_repeat);
                    holderAction.tvNumber = (TextView) root.findViewById(R.id.tv_make_plan_day_row_number);
                    holderAction.tvUnit = (TextView) root.findViewById(R.id.tv_make_plan_day_row_unit);
                    holderAction.tvRestTime = (TextView) root.findViewById(R.id.tv_make_plan_day_row_rest_time);
                    holderAction.layDeleteAction = root.findViewById(R.id.lay_make_plan_day_row_action_delete);

                    root.setTag(holderAction);
                    convertView = root;
                    break;
                }

                // 添加动作
                case ItemMakePlanDayRow.TYPE_ADD_ACTION:
                    // The add rows have no changing content, so their holders are empty and serve
                    // only as the tag.
                    holderAddAction = new HolderAddAction();
                    convertView = View.inflate(mActivity, R.layout.item_make_plan_day_row_add_action, null);
                    convertView.setTag(holderAddAction);
                    break;

                // 添加阶段
                case ItemMakePlanDayRow.TYPE_ADD_STAGE:
                    holderAddStage = new HolderAddStage();
                    convertView = View.inflate(mActivity, R.layout.item_make_plan_day_row_add_stage, null);
                    convertView.setTag(holderAddStage);
                    break;
            }
        }
        // 列表项已经初始化过了
        else {
            // 根据类型初始化
            int type = getItemViewType(position);

            // The cast is sound because the list passes back only a recycled view of the same view
            // type, which getViewTypeCount makes it track.
            switch (type) {
                // 阶段标题
                case ItemMakePlanDayRow.TYPE_STAGE:
                    holderStage = (HolderStage) convertView.getTag();
                    break;

                // 动作
                case ItemMakePlanDayRow.TYPE_ACTION:
                    holderAction = (HolderAction) convertView.getTag();
                    break;

                // 添加动作
                case ItemMakePlanDayRow.TYPE_ADD_ACTION:
                    holderAddAction = (HolderAddAction) convertView.getTag();
                    break;

                // 添加阶段
                case ItemMakePlanDayRow.TYPE_ADD_STAGE:
                    holderAddStage = (HolderAddStage) convertView.getTag();
                    break;
            }
        }

        // Binding runs for both new and recycled views, so every field a row shows must be set
        // here, or a recycled row keeps the old row's values.
        ItemMakePlanDayRow item = getItem(position);
        int type = getItemViewType(position);
        switch (type) {
            // 阶段标题
            case ItemMakePlanDayRow.TYPE_STAGE: {
                holderStage.tvStage.setText(item.stageTitle);

                // 设置点击事件
                holderStage.layDeleteStage.setTag(position);
                // The position tag is rewritten on every bind so that a recycled view always
                // reports the row it shows now, not the one it was made for.
                holderStage.layDeleteStage.setOnClickListener(mOnDeleteStageBtnClick);

                break;
            }

            // 动作
            case ItemMakePlanDayRow.TYPE_ACTION: {
                holderAction.tvAction.setText(item.actionName);
                // Action rows always use the gray difficulty icon picked by the item.
                holderAction.ivDifficulty.setImageResource(item.getDifficultyGrayRes());
                // R.drawable.default_action is passed as the fallback picture for the icon load.
                VolleyUtils.loadImage(mQueue, item.actionIcon, holderAction.ivAction,
                        R.drawable.default_action);

                // 循环次数，只有循环次数大于 1 的时候才显示
                if (item.repeat > 1) {
                    // For example a repeat of 3 shows "3X", while 1 or 0 hides the label; both
                    // branches set the visibility because a recycled row may still show an old
                    // label.
                    holderAction.tvRepeat.setVisibility(View.VISIBLE);
                    holderAction.tvRepeat.setText(item.repeat + "X");
                } else {
                    holderAction.tvRepeat.setVisibility(View.GONE);
                }

                // Appending "" turns the count into a String; an int passed to setText would be
                // read as a string resource id.
                holderAction.tvNumber.setText(item.number + "");
                holderAction.tvUnit.setText(item.getUnitName());
                // A rest time of 30 is shown as "30'".
                holderAction.tvRestTime.setText(item.restTime + "'");

                // 设置点击事件
                holderAction.layDeleteAction.setTag(position);
                // Same tag scheme as the stage delete button, read back by
                // OnDeleteActionBtnClickListener.
                holderAction.layDeleteAction.setOnClickListener(mOnDeleteActionBtnClick);

                break;
            }

            // 添加动作
            case ItemMakePlanDayRow.TYPE_ADD_ACTION:
                // Add rows show only their fixed layout, so there is nothing to bind.
                break;

            // 添加阶段
            case ItemMakePlanDayRow.TYPE_ADD_STAGE:
                break;
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's actionId field rather than the position.
        return getItem(position).actionId;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the four row types handled in getView.
        return 4;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemMakePlanDayRow getItem(int position) {
        return mItems.get(position);
    }

    /**
     * 替换全部列表项
     *
     * @param items 列表项
     */
    public void notifyDataSetChanged(List<ItemMakePlanDayRow> items) {
        // The copy is emptied and refilled in place, so it remains the same list object the
        // adapter holds.
        mItems.clear();
        mItems.addAll(items);
        // Calls the inherited no-argument method to redraw the list from the new contents.
        super.notifyDataSetChanged();
    }

    /**
     * 删除阶段的按钮点击事件
     */
    class OnDeleteStageBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer stored by getView as the row's position.
            final int position = (int) v.getTag();

            Dialog dialog = DialogUtils.createConfirmDialogWithTitle(mActivity,
                    "删除阶段",
                    "确定删除该阶段吗？\n删除后不可恢复",
                    new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            // The row is looked up only when the user confirms, and the adapter
                            // leaves it to the callback to change the data and push a new list.
                            mOnDelete.deleteStage(getItem(position).stageIndex);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            dialog.show();
        }
    }

    /**
     * 删除动作的按钮点击事件
     */
    class OnDeleteActionBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();

            Dialog dialog = DialogUtils.createConfirmDialogWithTitle(mActivity,
                    "删除动作",
                    "确定删除该动作吗？\n删除后不可恢复",
                    new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            // Both indexes come from the same row, naming the action inside its
                            // stage.
                            mOnDelete.deleteAction(getItem(position).stageIndex,
                                    getItem(position).actionIndex);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            dialog.show();
        }
    }

    /**
     * Cached child views of a stage heading row.
     */
    static class HolderStage {
        TextView tvStage;
        View layDeleteStage;
    }

    /**
     * Cached child views of an action row.
     */
    static class HolderAction {
        RoundedImageView ivAction;
        TextView tvAction;
        ImageView ivDifficulty;
        TextView tvRepeat;
        TextView tvNumber;
        TextView tvUnit;
        TextView tvRestTime;
        View layDeleteAction;
    }

    /**
     * Empty marker holder for the add-action row.
     */
    static class HolderAddAction {

    }

    /**
     * Empty marker holder for the add-stage row.
     */
    static class HolderAddStage {

    }

    /**
     * Implemented by the owner of the plan data to carry out deletions after the user confirms.
     */
    public interface IMakePlanDayDeleteRow {
        // 删除阶段
        void deleteStage(int stageIndex);

        // 删除动作
        void deleteAction(int stageIndex, int actionIndex);
    }
}
