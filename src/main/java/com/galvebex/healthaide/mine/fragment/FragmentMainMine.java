/*
 * Shows the "mine" tab: the user's name, avatar, verification marks and a prompt, a fixed set of
 * menu rows, and a list of extra rows built from the profile's module list. The profile is read
 * from shared preferences first, then replaced by a cached server response if one is stored, and
 * later by a fresh server response each time the fragment is shown again. A successful server load
 * is written back to the same cache key, so the next launch starts from the latest profile. Fixed
 * rows go through onClick; module rows get their own listeners when refreshUI builds them.
 */
package com.galvebex.healthaide.mine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.bluetoothbracelet.ui.BluetoothSportActivity;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityMemberMaintenance;
import com.galvebex.healthaide.fitness.activity.ActivityMemberPotential;
import com.galvebex.healthaide.fitness.activity.ActivityMyCoach;
import com.galvebex.healthaide.fitness.activity.ActivityMyDirector;
import com.galvebex.healthaide.fitness.activity.ActivityMyMembership;
import com.galvebex.healthaide.fitness.activity.ActivityNewsCollection;
import com.galvebex.healthaide.fitness.activity.ActivityReceptionistsManage;
import com.galvebex.healthaide.fitness.activity.ActivitySchedule;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.activity.ActivityFitnessDiary;
import com.galvebex.healthaide.mine.activity.ActivityMakePlanList;
import com.galvebex.healthaide.mine.activity.ActivityMemberCard;
import com.galvebex.healthaide.mine.activity.ActivityMyPlan;
import com.galvebex.healthaide.mine.activity.ActivityProfile;
import com.galvebex.healthaide.mine.activity.ActivityQRCodeScan;
import com.galvebex.healthaide.mine.activity.ActivitySetting;
import com.galvebex.healthaide.mine.model.ItemProfile;
import com.galvebex.healthaide.mine.model.ItemUserModule;
import com.galvebex.healthaide.newfitness.ActivityFind;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;

public class FragmentMainMine extends Fragment implements View.OnClickListener
{
    /**
     * Key shared by the cache read in getDataFromCache and the cache write in
     * updateUserInfoFromService; changing it on one side only leaves the cache unread.
     */
    private static final String DB_CACHE_FROFILE = "mainMainData";

    /**
     * The only message code mHandler acts on; any other message is ignored.
     */
    private static final int MSG_REFRESH_VIEW = 1001;

    private View mView;
    private Activity mActivity;
    private RequestQueue mQueue;
    private View layEditProfile, layMyPlan, layMakePlan, laySetting, layDiary, layCollection,layScanning, layBluetooth,layFind;
    private View layMineHandRing;
    private RoundedImageView ivAvatar;
    private ImageView ivVerified, ivMyPlan, ivCoachVerified;
    private  TextView tvPrompt;
    private TextView tvNickName, tvMyPlan;
    private LinearLayout lyCustom;
    /**
     * The profile on display. It is replaced from preferences, from the cache, or from the server,
     * and refreshUI reads it each time.
     */
    private ItemProfile mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated with no parent, so the root's layout params come from the
        // fragment's container rather than from the XML.
        mView = inflater.inflate(R.layout.fragment_main_mine, null);
        // Order matters: bindData can call refreshUI straight away from the cache callback, and
        // that needs mActivity, mQueue and every view to be set first.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Runs only when the tab is shown again. The user is reloaded from preferences so a logout
        // or login elsewhere is seen, and with id 0 no server request is made.
        if (!hidden)
        {
            mUser = SPUtils.getInstance().getCurrentUserCompleted();
            if (mUser.id == 0)
                return;
            updateUserInfoFromService();
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment.
     * Server results therefore redraw the views on that thread through MSG_REFRESH_VIEW rather
     * than inside the network callback.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_REFRESH_VIEW)
            {
                refreshUI();
            }
        }
    };

    private void initVariable()
    {
        mActivity = getActivity();
        // One queue serves both the profile request and every image load in refreshUI.
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
    }

    private void initView()
    {
        layEditProfile = mView.findViewById(R.id.tv_mine_edit_profile);
        layDiary = mView.findViewById(R.id.lay_mine_diary);
        layMyPlan = mView.findViewById(R.id.lay_mine_my_plan);
        layMakePlan = mView.findViewById(R.id.lay_mine_make_plan);
        layScanning = mView.findViewById(R.id.lay_mine_scanning);
        layBluetooth = mView.findViewById(R.id.lay_mine_bluetooth_device);
        layFind=mView.findViewById(R.id.lay_mine_find);
        layCollection = mView.findViewById(R.id.lay_mine_collection);
        laySetting = mView.findViewById(R.id.lay_mine_setting);
        // Container for the server-defined module rows; refreshUI clears and refills it on every
        // refresh.
        lyCustom = (LinearLayout) mView.findViewById(R.id.ly_custom_module);

        ivAvatar = (RoundedImageView) mView.findViewById(R.id.iv_mine_avatar);
        ivVerified = (ImageView) mView.findViewById(R.id.iv_mine_verified);
        tvNickName = (TextView) mView.findViewById(R.id.tv_mine_name);
        tvMyPlan = (TextView) mView.findViewById(R.id.tv_mine_my_plan);
        ivMyPlan = (ImageView) mView.findViewById(R.id.iv_mine_my_plan);
        ivCoachVerified = (ImageView) mView.findViewById(R.id.iv_mine_coach_verified);
        tvPrompt = (TextView) mView.findViewById(R.id.tv_prompt);
        layMineHandRing = mView.findViewById(R.id.lay_mine_hand_ring);
    }

    private void initListener()
    {

        layEditProfile.setOnClickListener(this);
        layDiary.setOnClickListener(this);
        layMyPlan.setOnClickListener(this);
        laySetting.setOnClickListener(this);
        layCollection.setOnClickListener(this);
        layScanning.setOnClickListener(this);
        layBluetooth.setOnClickListener(this);
        layFind.setOnClickListener(this);
        layMakePlan.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        // lyCustom and layMineHandRing both share the same click handler; onClick has no case for
        // lyCustom, so a tap on the container itself does nothing.
        lyCustom.setOnClickListener(this);
        layMineHandRing.setOnClickListener(this);
    }

    private void bindData()
    {

        // Preferences give a profile at once, before any cache or network result arrives.
        mUser = SPUtils.getInstance().getCurrentUserCompleted();
        // 显示本地缓存数据
        getDataFromCache();
    }

    /**
     * Redraws every profile-dependent view from mUser. It can run several times, from the cache
     * callback and from the handler, so each step sets both the shown and the hidden state instead
     * of assuming a fresh layout.
     */
    private void refreshUI()
    {
        tvMyPlan.setText("我的计划");
        ivMyPlan.setImageResource(R.drawable.ic_main_mine_plan);
        ivVerified.setVisibility(View.VISIBLE);
        // Only the role string "coach" shows the coach mark; any other role hides it.
        if (mUser.roleType.equals("coach"))//认证
        {
            ivCoachVerified.setVisibility(View.VISIBLE);
        } else
            ivCoachVerified.setVisibility(View.GONE);

        layMakePlan.setVisibility(View.GONE);//隐藏制定计划


        try
        {
            tvNickName.setText(mUser.name);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        VolleyUtils.loadImage(mQueue, mUser.avatar, ivAvatar, R.drawable.default_avatar);
        // A clubId of 0 selects the unverified mark; any other club id selects the verified one.
        if (mUser.clubId == 0)
        {
            ivVerified.setImageResource(R.drawable.mark_unrengzheng3x);
        } else
        {
            ivVerified.setImageResource(R.drawable.mark_rengzheng3x);
        }
        //如果有提示信息，则显示
        if (!TextUtils.isEmpty(mUser.menu.prompt))
        {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(mUser.menu.prompt);
        } else
            tvPrompt.setVisibility(View.INVISIBLE);
        List<ItemUserModule> module = mUser.module;
        // A null or empty module list hides the whole container. Otherwise the old rows are
        // removed first, so repeated refreshes do not pile up duplicates.
        if (module != null && module.size() != 0)
        {
            lyCustom.removeAllViews();
            lyCustom.setVisibility(View.VISIBLE);
            // Separator placed above the first module row, with a matching one added after the
            // loop.
            View itemView = View.inflate(mActivity, R.layout.view_mine_item_line, null);
            lyCustom.addView(itemView);
            for (int i = 0; i < module.size(); i++)
            {
                View customModulel = View.inflate(mActivity, R.layout.mine_item, null);
                LinearLayout ly_mine_item = (LinearLayout) customModulel.findViewById(R.id.ly_mine_item);
                ImageView iv_mine_item_icon = (ImageView) customModulel.findViewById(R.id.iv_mine_item_icon);
                TextView tv_mine_item_text = (TextView) customModulel.findViewById(R.id.tv_mine_item_text);
                TextView tv_prompt = (TextView) customModulel.findViewById(R.id.tv_prompt);
                View v_line = customModulel.findViewById(R.id.v_line);
                //图片
                String img = module.get(i).img;
                // These values are final so that the click listeners created below can capture
                // them.
                final String type = module.get(i).type;
                final String name = module.get(i).name;
                String prompt = module.get(i).prompt;
                final String link = module.get(i).link;
                // A default image of 0 is passed for the module icon, unlike the avatar, which
                // falls back to default_avatar.
                VolleyUtils.loadImage(mQueue, img, iv_mine_item_icon, 0);
                // 标题
                tv_mine_item_text.setText(name);
                //计数
                //判断今天是否获取过课程数据
                if (("coach".equals(type) || "membership".equals(type) || "charge".equals(type))
                        && DateUtils.daysFromToday(SPUtils.getInstance().getLong("last_download_course_date", 0L)) != 0)//获取过或者是今天则不累加计数
                {
                    // For coach, membership and charge rows the badge count goes up by one when
                    // the last course download was not today. For example, a prompt of "2" is
                    // shown as "3", and an empty prompt becomes "0" and then "1". The prompt must
                    // then be a decimal integer string for parseInt.
                    if (TextUtils.isEmpty(prompt))
                    {
                        prompt = "0";
                    }
                    prompt = (Integer.parseInt(prompt) + 1) + "";
                }
                // The badge shows only for a non-empty prompt other than "0". INVISIBLE keeps the
                // row layout the same width whether or not a badge is shown.
                if (!TextUtils.isEmpty(prompt) && !prompt.equals("0"))
                {
                    tv_prompt.setVisibility(View.VISIBLE);
                    tv_prompt.setText(prompt);
                } else
                    tv_prompt.setVisibility(View.INVISIBLE);
                //课程表
                if (!TextUtils.isEmpty(type) && type.equals("CoachTimeTableModels"))
                {
                    ly_mine_item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ActivitySchedule.redirectToActivity(mActivity);
                        }
                    });
                } else if (!TextUtils.isEmpty(type) && type.equals("LinkModel"))//链接
                {
                    ly_mine_item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Link rows with an empty link ignore the tap rather than open an
                            // empty page.
                            if (TextUtils.isEmpty(link))
                                return;
                            ActivityWeb.redirectToActivity(mActivity, link, name);
                        }
                    });
                } else if (!TextUtils.isEmpty(type) && type.equals("OnceCardModel"))//一卡通
                {
                    ly_mine_item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (TextUtils.isEmpty(link))
                                return;
                            ActivityWeb.redirectToActivity(mActivity, link, name);
                        }
                    });
                } else if (!TextUtils.isEmpty(type) && type.equals("TapModel"))//会员卡
                {
                    ly_mine_item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ActivityMemberCard.redirectToActivity(mActivity);
                        }
                    });
                } else if (!TextUtils.isEmpty(type) && type.equals("VipUserMaintainModel"))//会员维护
                {
                    ly_mine_item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ActivityMemberMaintenance.redirectToActivity(mActivity);
                        }
                    });
                } else if (!TextUtils.isEmpty(type) && type.equals("PotentialMaintainModel"))//潜在会员
                {
                    ly_mine_item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ActivityMemberPotential.redirectToActivity(mActivity);
                        }
                    });
                } else if (!TextUtils.isEmpty(type) && type.equals("coach"))//coach 我是教练
                {
                    ly_mine_item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The chosen role is stored in preferences before the screen opens, so
                            // the opened screen and anything after it can read which special user
                            // type is in use.
                            SPUtils.getInstance().putString("specialUserType", "coach");
                            ActivityMyCoach.redirectToActivity(mActivity, "我是教练");
                        }
                    });
                } else if (!TextUtils.isEmpty(type) && type.equals("membership"))//membership 我是会籍
                {
                    ly_mine_item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            SPUtils.getInstance().putString("specialUserType", "membership");
                            ActivityMyMembership.redirectToActivity(mActivity, "我是会籍");
                        }
                    });
                } else if (!TextUtils.isEmpty(type) && type.equals("charge"))//charge 我是主管
                {
                    ly_mine_item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            SPUtils.getInstance().putString("specialUserType", "charge");
                            ActivityMyDirector.redirectToActivity(mActivity, "我是主管");
                        }
                    });
                } else if (!TextUtils.isEmpty(type) && type.equals("receptionist"))//前台管理
                {
                    ly_mine_item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            SPUtils.getInstance().putString("specialUserType", "receptionist");
                            ActivityReceptionistsManage.redirectToActivity(mActivity, "前台管理");
                        }
                    });
                }
                //分隔线
                if (i == (module.size() - 1))
                    v_line.setVisibility(View.GONE);
                else
                    v_line.setVisibility(View.VISIBLE);

                // Rows with an empty type are built but never added, and type
                // "CoachTimeTableModel" is left out too.
                if (!TextUtils.isEmpty(type) && !type.equals("CoachTimeTableModel"))//出掉课程表
                    lyCustom.addView(customModulel);
            }

            View itemView1 = View.inflate(mActivity, R.layout.view_mine_item_line, null);
            lyCustom.addView(itemView1);
        }else
            lyCustom.setVisibility(View.GONE);
    }

    /**
     * Loads the last saved server response for the profile. An empty or missing entry, a non-zero
     * response code, or a parse error leaves the current view as it is.
     */
    private void getDataFromCache()
    {
        DBCacheUtils.getData(DB_CACHE_FROFILE, new GetDbData()
        {
            @Override
            public void getData(String data)
            {
                try
                {
                    if (data == null || data.length() <= 0)
                        return;
                    ItemResponseBase respBase = ItemResponseBase.parserBaseResponse(data);
                    // A cn of 0 is the success code used by both the cache and the server paths
                    // before the data part is parsed.
                    if (respBase.cn == 0)
                    {
                        ItemProfile user = ItemProfile.parserProfile(respBase.data);
                        // The cached profile is applied only when a user with a non-zero id is
                        // already loaded from preferences, so a logged-out state is not filled
                        // from the cache.
                        if (mUser == null || mUser.id == 0)
                            return;
                        mUser = user;
                        // refreshUI is called directly here, not through mHandler, so it runs on
                        // whatever thread DBCacheUtils uses for the callback.
                        refreshUI();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void updateUserInfoFromService()
    {
        // Only the shared base parameters are sent. The server is expected to identify the user
        // from them, since no user id is added here.
        HashMap params = VolleyUtils.getBaseHttpParams();
        String url = Constant.ROOT_URL + "users/load-profile";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    ItemResponseBase respBase = ItemResponseBase.parserBaseResponse(result);
                    if (respBase.cn == 0)
                    {
                        ItemProfile user = ItemProfile.parserProfile(respBase.data);
                        // A response that parses but gives no user, or a user with id 0, is
                        // dropped without a toast and without overwriting the cache.
                        if (user == null || user.id == 0)
                            return;
                        mUser = user;
                        // mUser is set before the message is sent, so the refresh that the handler
                        // runs draws the new profile.
                        mHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
                        // 保存到数据库中
                        DBCacheUtils.saveData(DB_CACHE_FROFILE, result);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // A parse failure shows the same message as a network error, so the user sees
                    // a single failure notice for both cases.
                    ToastUtils.show("更新用户信息失败");
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                ToastUtils.show("更新用户信息失败");
            }
        });
    }


    /**
     * 点击头像或编辑资料按钮均可进入资料编辑
     */
    @Override
    public void onClick(View v)
    {
        // Dispatches on the view id for the fixed rows registered in initListener. Ids with no
        // case, such as the custom module container, fall through and do nothing.
        switch (v.getId())
        {
            case R.id.lay_mine_setting:
                startActivity(new Intent(getActivity(), ActivitySetting.class));
                break;
            // The avatar and the edit-profile row deliberately share one case, so both open the
            // profile editor.
            case R.id.iv_mine_avatar:
            case R.id.tv_mine_edit_profile:
                startActivity(new Intent(getActivity(), ActivityProfile.class));
                break;

            case R.id.lay_mine_diary:
                // The user id is read from preferences under "userid" and passed on as a string,
                // not taken from mUser.
                ActivityFitnessDiary.redirectToActivity(getActivity(), SPUtils.getInstance().getInt("userid") + "");
                break;

            case R.id.lay_mine_my_plan:
                ActivityMyPlan.redirectToActivity(mActivity);
                break;

            case R.id.lay_mine_make_plan:
                ActivityMakePlanList.redirectToActivity(mActivity);
                break;

            case R.id.lay_mine_collection:
                ActivityNewsCollection.redirectToActivity(mActivity);
                break;
            case R.id.lay_mine_scanning:
                // 扫一扫
                ActivityQRCodeScan.redirectToActivity(getActivity());
                break;
            case R.id.lay_mine_bluetooth_device:
                // 蓝牙设备
                startActivity(new Intent(getActivity(), BluetoothSportActivity.class));
                break;
            case R.id.lay_mine_find:
                startActivity(new Intent(getActivity(), ActivityFind.class));
                break;
            case R.id.lay_mine_hand_ring:
                // The hand-ring row only shows a notice that the feature is under development and
                // opens no screen.
                ToastUtils.show("功能正在开发中...");
                break;
        }
    }
}
