/*
 * Shows a pending card application's name and phone, taken from arguments. Tapping the change-info
 * view sends the user back to the apply page through the host activity. resetEditTextData lets the
 * host replace the shown values after the views exist.
 */
package com.galvebex.healthaide.mine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mine.activity.ActivityMemberCard;

public class FragmentMemberCardApplying extends Fragment implements View.OnClickListener {
    // View
    private View mView;
    private EditText etName;
    private EditText etPhone;

    // 成员变量
    private static String ARGS_USER_NAME = "args_user_name";
    private static String ARGS_PHONE = "args_phone";

    public static FragmentMemberCardApplying getFragment(String userName, String phone) {
        FragmentMemberCardApplying fragment = new FragmentMemberCardApplying();
        Bundle args = new Bundle();
        // Strings stored with putSerializable can still be read with getString in bindData.
        args.putSerializable(ARGS_USER_NAME, userName);
        args.putSerializable(ARGS_PHONE, phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_member_card_applying, container, false);

        initView();
        initListener();
        bindData();

        return mView;
    }

    private void initListener() {
        mView.findViewById(R.id.tv_member_card_applying_change_info).setOnClickListener(this);
    }

    private void initView() {
        etName = (EditText) mView.findViewById(R.id.et_member_card_applying_name);
        etPhone = (EditText) mView.findViewById(R.id.et_member_card_applying_phone);
    }

    private void bindData() {
        // Requires arguments, as set by getFragment; a missing key or null value shows as empty
        // text.
        etName.setText(getArguments().getString(ARGS_USER_NAME, ""));
        etPhone.setText(getArguments().getString(ARGS_PHONE, ""));
    }

    /**
     * Only the change-info view is registered, so any click here returns to the apply page.
     */
    @Override
    public void onClick(View view) {
        ((ActivityMemberCard) getActivity()).backToMemberCardApplyPage();
    }

    /**
     * Works only after onCreateView has created the EditTexts.
     */
    public void resetEditTextData(String name, String phone) {
        etName.setText(name);
        etPhone.setText(phone);
    }
}
