/*
 * Lets the user pick entries from the device's phone contacts and submit them to the server as
 * potential members. onCreate wires the views, then an AsyncQueryHandler reads the phone table on
 * a worker thread. Each row becomes an ItemContact with a pinyin-based letter key, and the sorted
 * list goes to the adapter. The search box re-filters that list on each keystroke, and tapping a
 * row toggles a copy of the contact in mSelectedContacts. The confirm button turns the selection
 * into a JSON array and posts it with Volley, closing the screen when the server reports success.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterImportPotentialMember;
import com.galvebex.healthaide.fitness.model.ItemContact;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.sidebar.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导入潜在会员界面
 */
public class ActivityImportPotentialMember extends BaseActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        TextWatcher {
    private Activity mActivity;
    private RequestQueue mQueue;
    private CharacterParser mCharacterParser;
    private PinyinComparator mPinyinComparator;
    private AdapterImportPotentialMember mAdapter;
    /**
     * mItems holds every loaded contact in letter order; mSelectedContacts holds copies of the
     * chosen ones, matched by contactKey rather than by object identity.
     */
    private List<ItemContact> mItems, mSelectedContacts;
    private Dialog mWaitDialog;

    private TextView tvTitle;
    private ListView lvImportPotentialMember;
    private TextView tvSelectedPerson, tvConfirm;
    private EditText etSearch;
    private View viewSearch;

    /**
     * Intent extra key; when it is true, the submit request carries an extra type parameter.
     */
    private static final String INTENT_COACH_TO_IMPORT_POTENTIAL_MEMBER = "intent_coach_to_import_potential_member";

    /**
     * 跳转至当前页面
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityImportPotentialMember.class);
        // FLAG_ACTIVITY_NEW_TASK is required when the caller's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转至当前页面-教练导入
     */
    public static void redirectToActivityByCoach(Context context) {
        Intent intent = new Intent(context, ActivityImportPotentialMember.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_COACH_TO_IMPORT_POTENTIAL_MEMBER, true);
        context.startActivity(intent);
    }

    /**
     * Read once in initVariable from the launching intent; it defaults to false, so the plain
     * redirect sends no type parameter.
     */
    private boolean isCoachToImportMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_potential_member);
        // Order matters: binData uses mAdapter from initVariable and the views found in initView,
        // and the listeners need those views to exist.
        initVariable();
        initView();
        initListener();
        binData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItems = new ArrayList<>();
        mSelectedContacts = new ArrayList<>();
        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new PinyinComparator();
        mAdapter = new AdapterImportPotentialMember(mActivity);
        mWaitDialog = DialogUtils.createWaitProgressDialog(mActivity, null);
        isCoachToImportMember = getIntent().getBooleanExtra(INTENT_COACH_TO_IMPORT_POTENTIAL_MEMBER, false);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lvImportPotentialMember = (ListView) findViewById(R.id.lv_import_potential_member);
        tvSelectedPerson = (TextView) findViewById(R.id.tv_selected_number_of_person);
        tvConfirm = (TextView) findViewById(R.id.tv_sure_selected_person);
        etSearch = (EditText) findViewById(R.id.et_search);
        viewSearch = findViewById(R.id.ly_search);
    }

    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        lvImportPotentialMember.setOnItemClickListener(this);
        etSearch.addTextChangedListener(this);
    }

    private void binData() {
        tvTitle.setText("选择联系人");
        lvImportPotentialMember.setAdapter(mAdapter);
        // The query runs asynchronously, so the list stays empty until onQueryComplete fills it.
        new GetContactsDataHandler(getContentResolver()).startQuery();
    }

    /**
     * 查询联系人
     */
    private class GetContactsDataHandler extends AsyncQueryHandler {
        public GetContactsDataHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        public void startQuery() {
            // Token 0 and a null cookie are not read back. The projection order fixes the column
            // indexes: 0 is the name and 1 is the number. There is no selection and no sort order
            // because sorting is done locally.
            super.startQuery(//
                    0, //
                    null, //
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, //
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, //
                            ContactsContract.CommonDataKinds.Phone.NUMBER, //
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, //
                    }, //
                    null, //
                    null, //
                    null);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor leaves mItems and the adapter as they were.
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    mItems.clear();
                    // The phone table has one row per number, so a person with two numbers
                    // produces two separate items.
                    for (int count = 0; count < cursor.getCount(); count++) {
                        cursor.moveToPosition(count);
                        ItemContact item = new ItemContact();
                        item.name = cursor.getString(0);
                        item.number = cursor.getString(1);
                        // The key joins name and number, for example "Li" and "139" give "Li139",
                        // so two numbers of one person stay separately selectable.
                        item.contactKey = item.name + item.number;
                        makeSortKey(item);
                        mItems.add(item);
                    }
                    Collections.sort(mItems, mPinyinComparator);
                    mAdapter.notifyDataSetChange(mItems);
                }
            }
            // The cursor is closed only after all rows have been copied into ItemContact objects.
            super.onQueryComplete(token, cookie, cursor);
            if (null != cursor) {
                cursor.close();
            }
        }

        /**
         * 处理拼音和排序源
         *
         * @param item 联系人对象
         */
        public void makeSortKey(ItemContact item) {
            // Takes the first pinyin letter in upper case, for example pinyin "zhangsan" gives
            // "Z". A first character that is a digit or a symbol gives "#".
            item.pinyin = mCharacterParser.getSelling(item.name);
            String sortKey = item.pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
            if (sortKey.matches("[A-Z]")) {
                item.sortKey = sortKey;
            } else {
                item.sortKey = "#";
            }
        }
    }


    /**
     * Orders by the single-letter sortKey only, with A to Z ascending and "#" last. For example,
     * "B" against "#" returns -1, so B comes first. Equal letters return 0, and because
     * Collections.sort is stable, contacts within a letter keep their query order.
     */
    public class PinyinComparator implements Comparator<ItemContact> {
        @Override
        public int compare(ItemContact o1, ItemContact o2)
        {
            if (o1.sortKey.equals(o2.sortKey)) {
                return 0;
            } else if (o2.sortKey.equals("#")) {
                return -1;
            } else if (o1.sortKey.equals("#")) {
                return 1;
            } else {
                return o1.sortKey.compareTo(o2.sortKey);
            }
        }
    }

    /**
     * An empty filter shows the full mItems list and the search hint view. Otherwise it keeps
     * contacts whose name contains the text or whose pinyin starts with it, so typing "zh" matches
     * a name spelled "zhang…".
     */
    private void filterData(String filterStr) {
        List<ItemContact> filterDataList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDataList = mItems;
            viewSearch.setVisibility(View.VISIBLE);
        } else {
            filterDataList.clear();
            String title = "";
            for (ItemContact item : mItems) {
                title = item.name;
                if (title.contains(filterStr) || mCharacterParser.getSelling(title)
                        .startsWith(filterStr)) {
                    filterDataList.add(item);
                }
            }
            viewSearch.setVisibility(View.GONE);
        }
        // In the empty-filter case this sorts mItems itself, because filterDataList is the same
        // list.
        Collections.sort(filterDataList, mPinyinComparator);
        mAdapter.notifyDataSetChange(filterDataList);
    }

    /**
     * Sends the selection as one JSON string; the wait dialog stays up until either callback
     * dismisses it.
     */
    private void addPotentialMember(String potentialUserArray) {
        mWaitDialog.show();
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("potentialUserArray", potentialUserArray);
        // Coach-launched imports add type=1; otherwise the parameter is omitted.
        if (isCoachToImportMember) {
            params.put("type", String.valueOf(1));
        }
        VolleyUtils.post(
                mQueue,
                Constant.ROOT_URL + "club/membership/maintain/batch-add-potential-user",
                params,
                new VolleyUtils.OnResponseListener() {

                    @Override
                    public void onSuccess(String jsonData) {
                        mWaitDialog.dismiss();
                        try {
                            ItemResponseBase result = ItemResponseBase.parserBaseResponse(jsonData);
                            // Only cn == 0 counts as success: it shows the server message and
                            // closes the screen. Any other code keeps the screen open with no
                            // message, and a parse failure is only logged.
                            if (result.cn == 0) {
                                ToastUtils.show(result.message);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // A network error only hides the dialog, and the selection is kept so the
                        // user can submit again.
                        mWaitDialog.dismiss();
                    }
                });

    }

    /**
     * 更新选择的联系人列表：已选则移除，未选则添加
     *
     * @param item 最新的联系人
     * @return 当前已选的联系人列表
     */
    private List<ItemContact> updateSelectedContactList(ItemContact item) {
        // Toggles selection: if a contact with the same contactKey is already selected it is
        // removed, otherwise a copy is added.
        boolean hasExist = false;
        int index = 0;
        String contactKey = item.contactKey;
        // The loop breaks right after removing, because continuing to iterate after a remove would
        // throw ConcurrentModificationException.
        for (ItemContact selectedItem : mSelectedContacts) {
            if (selectedItem.contactKey.equals(contactKey)) {
                mSelectedContacts.remove(selectedItem);
                hasExist = true;
                break;
            }
            index++;
        }
        // index reaches the list size only when the loop ran to the end without a match. For
        // example, with 3 selected and no match, index is 3 and size is 3, so the contact is
        // added.
        if (index == mSelectedContacts.size() && !hasExist) {
            // A fresh copy marked isSelected is stored, so the item held by the adapter is not
            // changed here.
            ItemContact newItem = new ItemContact();
            newItem.contactKey = item.contactKey;
            newItem.name = item.name;
            newItem.number = item.number;
            newItem.isSelected = true;
            mSelectedContacts.add(newItem);
        }
        // The label always reflects the list size after the toggle.
        tvSelectedPerson.setText("已选" + mSelectedContacts.size() + "人");
        return mSelectedContacts;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // position refers to the adapter's current list, which may be the filtered one rather than
        // mItems.
        ItemContact item = mAdapter.getItem(position);
        mAdapter.updateSelectedContactsStatus(updateSelectedContactList(item));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering runs on every text change, including deletions back to an empty box.
        filterData(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.lay_title_back) {
            finish();
        } else if (vId == R.id.tv_sure_selected_person) { // 提交所选联系人
            // An empty selection shows a prompt and sends no request.
            if(mSelectedContacts == null || mSelectedContacts.size() == 0){
                ToastUtils.show("请选择联系人");
                return;
            }
            JSONArray potentialUserArray = new JSONArray();
            // Each selected contact becomes an object like {"name": …, "phone": …} in the
            // submitted array.
            for (ItemContact item : mSelectedContacts) {
                Map<String, String> params = new HashMap<>();
                params.put("name", item.name);
                params.put("phone", item.number);
                potentialUserArray.put(new JSONObject(params));
            }
            addPotentialMember(potentialUserArray.toString());
        }
    }
}
