/*
 * Drives the shopping cart list: each row shows an ItemCart with a check toggle, minus and plus
 * buttons, and a count that opens a dialog for typing a quantity. Every change to checks or
 * quantities ends in refresh, which redraws the rows and recomputes the totals passed to
 * OnCartItemChangeListener.onTotalDataChange. A quantity that passes the range checks is applied
 * locally first, recorded in mLastPosition and mLastCount, and reported through onCountChange, so
 * the page can undo it with reverseLastCount. The adapter is also the click listener for row and
 * dialog views and the text watcher of the dialog's input.
 */
package com.galvebex.healthaide.mall.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.mall.entity.ItemCart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表：勾选、全选、修改数量（加减按钮或对话框输入），并把合计回调给页面
 */
public class AdapterMallCart extends BaseAdapter implements View.OnClickListener, TextWatcher {

    private Activity mActivity;
    private OnCartItemChangeListener mListener;
    /**
     * 与页面共用同一个列表，删除条目时页面的列表一起变化
     */
    private List<ItemCart> mItems;

    // 最后一次修改数量的条目及其原数量，服务器拒绝时恢复
    private int mLastPosition = -1;
    /**
     * Count before the latest change; only meaningful while mLastPosition is 0 or more.
     */
    private int mLastCount;

    // 修改数量对话框
    private Dialog dialogEdit;
    /**
     * Dialog views are created on the first showEditCountDialog call and stay null until then.
     */
    private ImageView ivDialogReduce;
    private ImageView ivDialogAdd;
    private EditText etDialogCount;
    private View btnDialogCancel;
    private View btnDialogConfirm;
    /**
     * Row the dialog edits; refreshDialogStatus and onTextChanged read allowMaxNum from this row,
     * so it must be set before the dialog text changes.
     */
    private int mEditPosition;

    public AdapterMallCart(Activity activity, OnCartItemChangeListener listener) {
        mActivity = activity;
        mListener = listener;
        mItems = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself rather than a copy, and drops the undo record because the old
     * position may now point at another item.
     */
    public void notifyDataSetChanged(List<ItemCart> items) {
        mItems = items;
        mLastPosition = -1;
        refresh();
    }

    /**
     * Removal also changes the page's list since it is the same object; the undo record is dropped
     * because later positions shift down by one.
     */
    public void removeItem(int position) {
        mItems.remove(position);
        mLastPosition = -1;
        refresh();
    }

    /**
     * After every flag is set, refresh recomputes isChosenAll, which stays false for an empty
     * list.
     */
    public void setChooseAll(boolean isChosenAll) {
        for (ItemCart item : mItems) {
            item.isChecked = isChosenAll;
        }
        refresh();
    }

    /**
     * 恢复最后一次修改前的数量
     */
    public void reverseLastCount() {
        // The bounds check stops an undo after the list shrank; after one undo mLastPosition is
        // -1, so a second call does nothing.
        if (mLastPosition >= 0 && mLastPosition < mItems.size()) {
            mItems.get(mLastPosition).goodsCount = mLastCount;
            mLastPosition = -1;
            refresh();
        }
    }

    /**
     * Redraws the rows and then recomputes totals, so the page's summary never lags the list.
     */
    private void refresh() {
        notifyDataSetChanged();
        notifyTotalDataChange();
    }

    /**
     * goodsCount：购物车内全部商品件数；itemCount：勾选的条目数；totalPrice：勾选商品的总价
     */
    private void notifyTotalDataChange() {
        // Unchecked items still add to goodsCount. For example, (price 2.5, count 2, checked) and
        // (price 10, count 1, unchecked) give goodsCount 3, itemCount 1, totalPrice 5.0 and
        // isChosenAll false.
        int goodsCount = 0;
        int itemCount = 0;
        double totalPrice = 0;
        for (ItemCart item : mItems) {
            goodsCount += item.goodsCount;
            if (item.isChecked) {
                itemCount++;
                totalPrice += item.goodsPrice * item.goodsCount;
            }
        }
        if (mListener != null) {
            // isChosenAll also needs a non-empty list, so an empty cart reports false even though
            // itemCount equals its size of 0.
            mListener.onTotalDataChange(goodsCount, itemCount, totalPrice,
                    mItems.size() > 0 && itemCount == mItems.size());
        }
    }

    /**
     * 修改数量，超出 1 ~ allowMaxNum 时提示并不修改
     */
    private void changeCount(int position, int count) {
        // Checks run in order: above allowMaxNum, then below 1, then unchanged. With allowMaxNum 5
        // and count 5, plus asks for 6 and only shows the over-limit toast.
        ItemCart item = getItem(position);
        if (count > item.allowMaxNum) {
            ToastUtils.show(R.string.toast_mall_cart_item_count_over_limit);
            return;
        }
        if (count < 1) {
            ToastUtils.show(R.string.toast_mall_cart_item_count_invalid);
            return;
        }
        // An unchanged count returns before the undo record or onCountChange, so no change is
        // reported for a no-op.
        if (count == item.goodsCount) {
            return;
        }
        // Only the most recent change is remembered; a second change overwrites the first's undo
        // data.
        mLastPosition = position;
        mLastCount = item.goodsCount;
        item.goodsCount = count;
        refresh();
        // The listener is told after totals already reflect the new count.
        if (mListener != null) {
            mListener.onCountChange(position);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemCart getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_mall_cart, null);
            holder = new Holder();
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_mall_cart_item_check);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_mall_cart_item);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_mall_cart_item_name);
            holder.tvAttribute = (TextView) convertView.findViewById(R.id.tv_mall_cart_item_attribute);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_mall_cart_item_price);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_mall_cart_item_status);
            holder.tvReduce = convertView.findViewById(R.id.tv_mall_cart_item_reduce);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_mall_cart_item_count);
            holder.tvAdd = convertView.findViewById(R.id.tv_mall_cart_item_add);
            holder.ivCheck.setOnClickListener(this);
            holder.tvReduce.setOnClickListener(this);
            holder.tvCount.setOnClickListener(this);
            holder.tvAdd.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ItemCart item = getItem(position);
        holder.ivCheck.setImageResource(item.isChecked ? R.drawable.ic_mall_cart_item_checked : R.drawable.ic_mall_cart_item_not_checked);
        ImageUtils.loadImage(mActivity, item.goodsImage, holder.iv, R.drawable.default_img, true, null);
        holder.tvName.setText(item.goodsName);
        holder.tvAttribute.setText(item.attributeName);
        // DecimalFormat "#.##" keeps at most two decimals and drops trailing zeros, so 12.50 shows
        // as ￥12.5 and 12.0 as ￥12.
        holder.tvPrice.setText(String.format("￥%s", new DecimalFormat("#.##").format(item.goodsPrice)));
        holder.tvCount.setText(String.valueOf(item.goodsCount));

        // 状态：1 正常 | 0 售罄 | 10 违规
        if (item.status == ItemCart.Status.Unavailable) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("已售罄");
        } else if (item.status == ItemCart.Status.Illegal) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("违规商品");
        } else {
            holder.tvStatus.setVisibility(View.GONE);
        }
        // Only Normal items can change quantity; minus turns off at 1 and plus at allowMaxNum,
        // matching the limits changeCount enforces. The check toggle stays active for every
        // status.
        boolean isNormal = item.status == ItemCart.Status.Normal;
        holder.tvReduce.setEnabled(isNormal && item.goodsCount > 1);
        holder.tvAdd.setEnabled(isNormal && item.goodsCount < item.allowMaxNum);
        holder.tvCount.setEnabled(isNormal);

        // Tags are refreshed on every bind because a recycled row may have shown another position.
        holder.ivCheck.setTag(position);
        holder.tvReduce.setTag(position);
        holder.tvCount.setTag(position);
        holder.tvAdd.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Dialog views are matched by identity first because they carry no position tag, which the
        // cast further down needs.
        if (v == btnDialogCancel) {
            dialogEdit.dismiss();
            return;
        }
        if (v == ivDialogReduce || v == ivDialogAdd) {
            // Empty text reads as 0, so minus on an empty field gives -1, which
            // refreshDialogStatus raises to 1.
            int count = getDialogCount() + (v == ivDialogAdd ? 1 : -1);
            refreshDialogStatus(count);
            // setText leaves the cursor at the start, so it is moved back to the end.
            etDialogCount.setSelection(etDialogCount.length());
            return;
        }
        if (v == btnDialogConfirm) {
            // Clamping the text first leaves a number in 1 to allowMaxNum for the parse below, so
            // dialog input does not hit changeCount's range toasts; an empty field becomes 1.
            refreshDialogStatus(getDialogCount());
            dialogEdit.dismiss();
            changeCount(mEditPosition, Integer.parseInt(etDialogCount.getText().toString()));
            return;
        }

        // Only row views remain here; each carries its position in its tag.
        int position = (int) v.getTag();
        ItemCart item = getItem(position);
        switch (v.getId()) {
            case R.id.iv_mall_cart_item_check:
                item.isChecked = !item.isChecked;
                refresh();
                break;
            case R.id.tv_mall_cart_item_reduce:
                changeCount(position, item.goodsCount - 1);
                break;
            case R.id.tv_mall_cart_item_add:
                changeCount(position, item.goodsCount + 1);
                break;
            case R.id.tv_mall_cart_item_count:
                showEditCountDialog(position);
                break;
        }
    }

    /**
     * 显示修改数量的对话框
     */
    private void showEditCountDialog(int position) {
        // Set before anything else because refreshDialogStatus reads the limit from this row.
        mEditPosition = position;
        // The dialog and its views are built once and reused; later calls only reload the count.
        if (dialogEdit == null) {
            dialogEdit = new Dialog(mActivity, R.style.CustomDialog);
            View view = View.inflate(mActivity, R.layout.dialog_mall_cart_edit_count, null);

            View layDialog = view.findViewById(R.id.lay_dialog);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
            // The dialog box is 80 percent of the screen width, for example 864 pixels on a
            // 1080-pixel screen.
            params.width = (int) (0.8 * ScreenUtils.getScreenWidth(mActivity));
            layDialog.setLayoutParams(params);

            ivDialogReduce = (ImageView) view.findViewById(R.id.iv_mall_cart_dialog_reduce);
            etDialogCount = (EditText) view.findViewById(R.id.et_mall_cart_dialog_count);
            ivDialogAdd = (ImageView) view.findViewById(R.id.iv_mall_cart_dialog_add);
            btnDialogCancel = view.findViewById(R.id.tv_dialog_cancel);
            btnDialogConfirm = view.findViewById(R.id.tv_dialog_confirm);
            ivDialogReduce.setOnClickListener(this);
            ivDialogAdd.setOnClickListener(this);
            btnDialogCancel.setOnClickListener(this);
            btnDialogConfirm.setOnClickListener(this);
            etDialogCount.addTextChangedListener(this);

            dialogEdit.setContentView(view);
            // Each time the dialog shows, the keyboard is requested for the input and the cursor
            // is put at the end.
            dialogEdit.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etDialogCount, InputMethodManager.SHOW_IMPLICIT);
                    etDialogCount.setSelection(etDialogCount.length());
                }
            });
        }
        // The watcher is detached while prefilling so the programmatic text is not put through the
        // typed-input checks.
        etDialogCount.removeTextChangedListener(this);
        refreshDialogStatus(getItem(position).goodsCount);
        etDialogCount.addTextChangedListener(this);
        dialogEdit.show();
    }

    private int getDialogCount() {
        String text = etDialogCount.getText().toString();
        // Empty text counts as 0, so callers can clamp it upward instead of failing the parse.
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /**
     * 把数量限制在 1 ~ allowMaxNum 后显示在对话框中
     */
    private void refreshDialogStatus(int count) {
        // For example, with max 5 a count of 7 becomes 5 and disables plus, and 0 becomes 1 and
        // disables minus.
        int max = getItem(mEditPosition).allowMaxNum;
        if (count > max) {
            count = max;
        }
        if (count < 1) {
            count = 1;
        }
        ivDialogReduce.setEnabled(count > 1);
        ivDialogAdd.setEnabled(count < max);
        // When called with the watcher attached, setText runs onTextChanged; the value is already
        // in range, so that pass only parses.
        etDialogCount.setText(String.valueOf(count));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field is left alone so the user can clear it and type a new number.
        if (TextUtils.isEmpty(etDialogCount.getText().toString())) {
            return;
        }
        int currentCount = Integer.parseInt(etDialogCount.getText().toString());
        boolean invalid = false;
        // Out-of-range input shows a toast and is replaced by the clamped value; with max 5,
        // typing 9 becomes 5.
        if (currentCount > getItem(mEditPosition).allowMaxNum) {
            ToastUtils.show(R.string.toast_mall_cart_item_count_over_limit);
            invalid = true;
        } else if (currentCount < 1) {
            ToastUtils.show(R.string.toast_mall_cart_item_count_invalid);
            invalid = true;
        }
        if (invalid) {
            // The watcher is removed around the replacement so its setText does not re-enter this
            // method.
            etDialogCount.removeTextChangedListener(this);
            refreshDialogStatus(currentCount);
            etDialogCount.setSelection(etDialogCount.getText().length());
            etDialogCount.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface OnCartItemChangeListener {
        /**
         * 合计数据变化
         *
         * @param goodsCount  购物车内商品总件数
         * @param itemCount   勾选的条目数
         * @param totalPrice  勾选商品总价
         * @param isChosenAll 是否全部勾选
         */
        void onTotalDataChange(int goodsCount, int itemCount, double totalPrice, boolean isChosenAll);

        /**
         * 某条目数量已修改，需要提交服务器
         */
        void onCountChange(int position);
    }

    private class Holder {
        public ImageView ivCheck;
        public ImageView iv;
        public TextView tvName;
        public TextView tvAttribute;
        public TextView tvPrice;
        public TextView tvStatus;
        public View tvReduce;
        public TextView tvCount;
        public View tvAdd;
    }
}
