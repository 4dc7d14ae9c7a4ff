/*
 * Lists the club's sub-stores fetched from the server, marks the one whose clubId equals the
 * current club id, and lets the user tap any other row to join that store with its authCode.
 * Network callbacks never touch views directly: they post message codes to mHandler, which
 * rebuilds the rows, shows the failure toast or starts the follow-up status request. The path is
 * onCreate, getDataFromServer, refreshUi, a row tap in onClick, switchClubSubStore, then
 * getstatus, which saves a configuration flag and closes the screen.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemClubSubStore;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部切换分店界面
 */
public class ActivitySwitchSubStore extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes that the network callbacks post to mHandler; handleMessage only needs them to
     * differ from each other.
     */
    private static final int MSG_REFRESH_UI_SUCCESS = 0x64;
    private static final int MSG_REFRESH_UI_FAIL = 0x65;
    private static final int MSG_SUCCESS=0x66;

    /**
     * Shared Volley queue set in initVariable; the list, join and status requests all go through
     * it.
     */
    private RequestQueue mQueue;
    private Activity mActivity;
    private LinearLayout lyAllSubStore;
    /**
     * Sub-stores from the last successful fetch; each row's tag in refreshUi is an index into this
     * list, and onClick uses that index.
     */
    private List<ItemClubSubStore> mItems;
    private int mClubId;
    /**
     * isEnabled value read by getstatus, also saved to SPUtils under "choose_status_new_or_old".
     */
    private int status;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivitySwitchSubStore.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Created as a field initializer, so the handler belongs to the thread that builds the
     * activity, and the UI work in these cases runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_UI_SUCCESS:
                    refreshUi();
                    break;
                case MSG_REFRESH_UI_FAIL:
                    ToastUtils.show("获取数据失败，请稍后重试");
                    break;
                case  MSG_SUCCESS:
                    getstatus();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs only after a successful join. cn 0 stores the server's isEnabled, cn 4 stores 0 and any
     * other cn leaves the stored flag as it was; in all three cases the screen then finishes. A
     * JSON error, including a missing isEnabled, shows a toast and keeps the screen open, and so
     * does a network error.
     */
    private void getstatus() {
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/checkHomeConfiguarable", null, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    ItemResponseBase itemDataResponse = ItemResponseBase.parserBaseResponse(data);
                    if(itemDataResponse.cn == 0) {
                        JSONObject status_cjson = itemDataResponse.data;
                        status = status_cjson.getInt("isEnabled");
                        Log.i("1122222211","==========="+ status);
                        SPUtils.getInstance().putInt("choose_status_new_or_old", status);
                    }else if (itemDataResponse.cn == 4) {
                        SPUtils.getInstance().putInt("choose_status_new_or_old", 0);
                    }
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("请求出错，请重新请求");
                }
            }
            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("获取状态错误");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initVariable must create mQueue and mItems before bindData sends the
        // request, and initView must find lyAllSubStore before refreshUi can fill it.
        setContentView(R.layout.activity_switch_sub_store);

        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItems = new ArrayList<ItemClubSubStore>();
    }

    private void initView() {
        lyAllSubStore = (LinearLayout) findViewById(R.id.ly_all_sub_store);
    }

    private void initListener() {
        // Only the back button is wired here; each row gets its click listener in refreshUi.
        findViewById(R.id.lay_title_back).setOnClickListener(this);
    }

    private void bindData() {
        getDataFromServer();
    }

    /**
     * 从服务器获取分店列表
     */
    private void getDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/getSibClub", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    ItemResponseBase itemDataResponse = ItemResponseBase.parserBaseResponse(data);
                    // The list is replaced as a whole. If parsing throws, the old list stays and
                    // the failure message is sent, so the failure toast appears.
                    mItems = ItemClubSubStore.parserSubStoreData(itemDataResponse.data);
                    // The UI rebuild is handed to mHandler instead of calling refreshUi here, so
                    // view changes happen in handleMessage.
                    mHandler.sendEmptyMessage(MSG_REFRESH_UI_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error and a parse error both end in the same failure toast.
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);
            }
        });
    }

    private void refreshUi() {
        // Clearing first means that a second refresh replaces the rows instead of adding them
        // again; an empty mItems leaves the container empty.
        lyAllSubStore.removeAllViews();

        for (int i = 0; i < mItems.size(); i++) {
            ItemClubSubStore store = mItems.get(i);

            View root = View.inflate(mActivity, R.layout.item_switch_sub_store, null);
            LinearLayout ly=(LinearLayout)root.findViewById(R.id.ly_item);
            RoundedImageView rvLogo = (RoundedImageView) root.findViewById(R.id.rv_sub_store_logo);
            TextView tvName = (TextView) root.findViewById(R.id.tv_sub_store_name);
            TextView tvCurrent = (TextView) root.findViewById(R.id.tv_current_sub_store);

            // Falls back to default_img when the logo cannot be shown.
            ImageUtils.loadImage(mActivity, store.subStoreLogo, rvLogo, R.drawable.default_img, false, null);
            tvName.setText(store.subStoreName);
            // 添加条目对应的索引
            ly.setTag(i);

            // 标记当前用户所在分店
            if (SPUtils.getInstance().getCurrentClubId() == store.clubId) {
                // The current store keeps its row with the marker shown and no click listener, so
                // tapping it sends no join request.
                tvCurrent.setVisibility(View.VISIBLE);
                ly.setOnClickListener(null);        // 已加入的分店无须再次加入
            } else {
                // INVISIBLE, unlike GONE, keeps the marker's space, so names line up across rows.
                tvCurrent.setVisibility(View.INVISIBLE);
                // A tap reaches onClick under the ly_item id and is resolved through the row's
                // tag.
                ly.setOnClickListener(this);
            }
            lyAllSubStore.addView(root);
        }
    }

    /**
     * 申请加入目标分店
     */
    private void switchClubSubStore(String authCode) {
        // Stored user name, or "" when none is saved, sent as realname with the target store's
        // authCode.
        String nickname = SPUtils.getInstance().getString("user_name", "");
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname", nickname);
        params.put("authCode", authCode);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "clubs/join-club", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject data_json = new JSONObject(data);
                    int cn = data_json.getInt("cn");
                    // Only cn 0 is acted on: the returned clubId is saved as "user_club_id", and
                    // MSG_SUCCESS starts getstatus.
                    if (cn == 0) {
                        JSONObject object = data_json.getJSONObject("data");
                        int clubid = object.getInt("clubId");
                        SPUtils.getInstance().putInt("user_club_id", clubid);
                        ToastUtils.show("加入俱乐部成功");
                        mHandler.sendEmptyMessage(MSG_SUCCESS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("加入俱乐部失败,请重试");
                }
            }
            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("加入俱乐部失败,请重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.ly_item:
                // The tag holds the boxed row index from refreshUi; for example, tapping the third
                // row reads tag 2 and sends mItems.get(2).authCode.
                int index = (int) v.getTag();
                ItemClubSubStore store = mItems.get(index);
                switchClubSubStore(store.authCode);     // 加入新分店
                break;
            default:
                break;
        }
    }
}
