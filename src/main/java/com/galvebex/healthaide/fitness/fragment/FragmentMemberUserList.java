/*
 * Shows a paged, sortable and filterable list of either members (page type 0) or potential
 * customers (page type 1), fetched from the server. onCreateView wires the views, and bindData's
 * call to setmTimeSortType(4) triggers the first load. getDataFromServer fetches the first page
 * and getMoreDataFromServer fetches the next one. Both Volley callbacks store the parsed page in
 * mItems and post a message to mHandler, which updates the adapter, the footer and the empty view.
 * Tapping a row's call action opens the dialer and remembers the call. The next onResume then
 * offers to read the call log and post its duration as a maintenance record.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galvebex.healthaide.fitness.activity.ActivityMemberDetail;
import com.galvebex.healthaide.fitness.adapter.AdapterMemberUser;
import com.galvebex.healthaide.fitness.model.ItemMemberDetailToGetContactRecord;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.view.CustomDrawerPopupView;
import com.galvebex.healthaide.widget.FooterListView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupPosition;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 用户列表
 */

public class FragmentMemberUserList extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, AdapterMemberUser.OnItemCallListener,
		FooterListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

	/**
	 * Argument key holding the page type; setFragmentArguments writes it and initVariable reads
	 * it.
	 */
	private static final String INTENT_TYPE_PAGE = "type_page";
	/**
	 * Volley request tags, one per page type, so getDataFromServer can cancel this page's pending
	 * list requests before issuing a new first-page request.
	 */
	private static final String VOLLEY_TAG_MAINTENANCE = "volley_tag_vip";
	private static final String VOLLEY_TAG_NOT_MAINTENANCE = "volley_tag_potential";
	/**
	 * Page size handed to footerListView.initVariable; the requests send the literal "20" as
	 * limit, so the two are set separately.
	 */
	private static final int MSG_DEFAULT_COUNT = 20;

	TextView tvUserType;
	ImageView ivUserType;
	LinearLayout lyUserType;
	TextView tvSearch;
	ImageView ivSearch;
	LinearLayout lySearch;
	TextView tvFilter;
	ImageView ivFilter;
	LinearLayout lyFilter;
	SwipeRefreshLayout swipe;
	FooterListView footerListView;
	LinearLayout lyEmpty;
	TextView tvLoadingStatus;
	View viewBelowFooterLv;
	LinearLayout lyCondition1;
	LinearLayout lyCondition2;
	LinearLayout lyCondition3;
	LinearLayout lyCondition;
	TextView tvCondition1;
	TextView tvCondition2;
	TextView tvCondition3;
	ImageView ivCondition1;
	ImageView ivCondition2;
	ImageView ivCondition3;
	LinearLayout lySearchInput;
	EditText etSearchInput;
	TextView tvSearchInput;

	private Activity mActivity;
	private int mPageType;
	private String mMemberName;
	/**
	 * Holds only the most recently fetched page, not the whole list; both fetch methods overwrite
	 * it before messaging mHandler.
	 */
	private List<ItemMemberShipMaintenance> mItems;
	private View mView;
	/**
	 * Which header panel is active: 0 none, 1 sort panel, 2 search input, 3 filter drawer.
	 */
	private int selectIndex;
	private AdapterMemberUser mAdapter;
	/**
	 * Sent as orderType; setmTimeSortType is called with 4, 2 or 3, and 1 shares the first sort
	 * title with 4.
	 */
	private int mTimeSortType;

	/**
	 * Indexed by sort type: 4 and 1 map to index 0, 2 to index 1, 3 to index 2.
	 */
	private static final String SortTitles[] = new String[]{"最近绑定","最远维护","最近维护"};
	private static final String PotentialFirstType[] =new String[]{"未维护时间","绑定时间","潜客类型","关注度"};
	/**
	 * Row i lists the second-level options for PotentialFirstType[i]; secondTypeSelect is an index
	 * into that row.
	 */
	private static final String PotentialSecondType[][] =new String[][] {
			new String[]{"今天","一周","一个月","三个月"},
			new String[]{"今天","一周","一个月","三个月"},
			new String[]{"新增潜客","普通潜客","流失来宾"},
			new String[]{"不维护","普通","高关注度"}};

	private static final String VipUserFirstType[] =new String[]{"未维护时间","即将到期","已经过期","最近过生","关注度"};
	/**
	 * Same layout as the potential table: row i holds the options for VipUserFirstType[i].
	 */
	private static final String VipUserSecondType[][] =new String[][] {
			new String[]{"今天","7天","30天","90天"},
			new String[]{"今天","7天","30天","90天"},
			new String[]{"7天内","30天内","90天内","大于90天"},
			new String[]{"今天","7天内","30天内"},
			new String[]{"不维护","普通","高关注度"}};

	/**
	 * Codes posted from the Volley callbacks to mHandler to pick which UI update to run.
	 */
	private static final int MESSAGE_REFRESH_SUCCESS=101;
	private static final int MESSAGE_REFRESH_FAIL=102;
	private static final int MESSAGE_LOAD_MORE_SUCCESS=103;
	private static final int MESSAGE_LOAD_MORE_FAIL=104;

	/**
	 * 初始化 实例
	 * @param pageType 0：会员  1：潜客
	 */
	public static FragmentMemberUserList setFragmentArguments(int pageType) {
		// Create the fragment through this factory, because initVariable reads the page type from
		// getArguments(), which stays null if no bundle was set.
		FragmentMemberUserList fragment = new FragmentMemberUserList();
		Bundle bundle = new Bundle();
		bundle.putInt(INTENT_TYPE_PAGE, pageType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The order matters: bindData calls setmTimeSortType, which needs the views from initView
		// and the queue and URL from initVariable, so it must run last.
		mView = inflater.inflate(R.layout.fragment_member_user_list, container, false);
		initVariable();
		initView();
		initListener();
		bindData();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mIsCall is set by onCallListener after launching the dialer, so this runs when the user
		// comes back from a call.
		if (mIsCall) {
			// The cast requires the hosting activity to be a BaseActivity.
			BaseActivity baseActivity = (BaseActivity) mActivity;
			DialogUtils.createConfirmDialogHasDividerLine(mActivity, "提示",
					"健身助手将读取您的通话记录写入维护记录?", "拒绝", "允许", new DialogUtils.OnDialogButtonClickListener() {
						@Override
						public void onConfirm() {
							baseActivity.performCodeWithPermission(new BaseActivity.PermissionCallback() {
								@Override
								public void hasPermission() {
									// Looks up a call to mCallPhone from the call log, using
									// mCallTime (the moment the dialer was opened) as the lower
									// bound.
									ItemMemberDetailToGetContactRecord record = ItemMemberDetailToGetContactRecord.getContactTime(mActivity,
											mCallPhone, mCallTime);
									if (record.userHasCall) {
										// The record content is the call duration turned into
										// text.
										String content = record.callDuration + "";
										int seconds = (int) (System.currentTimeMillis() / 1000);
										sendRecordDataToServer(content, seconds);
									}

								}

								@Override
								public void noPermission() {
								}
							}, "android.permission.READ_CALL_LOG");
						}

						@Override
						public void onCancel() {

						}
					}).show();
			// Cleared as soon as the dialog is shown, before the user answers, so a later resume
			// does not prompt again for the same call.
			mIsCall = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initVariable() {
		selectIndex = 0;
		mActivity = getActivity();
		// Reuses the app-wide singleton queue; every request from this fragment goes through it.
		if (mQueue == null) {
			mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
		}
		mAdapter = new AdapterMemberUser(mActivity, this);
		mPageType = getArguments().getInt(INTENT_TYPE_PAGE);
		// The list endpoint depends on page type: 0 uses the member list, any other value uses the
		// potential-customer list.
		mUrl = mPageType == 0 ? "club/membership/maintainV2/get-vip-user-maintain-list" : "club/membership/maintainV2/get-potential-user-maintain-list";
	}

	private void initView() {
		tvUserType = mView.findViewById(R.id.tv_user_type);
		ivUserType = mView.findViewById(R.id.iv_user_type);
		lyUserType = mView.findViewById(R.id.ly_user_type);
		tvSearch = mView.findViewById(R.id.tv_search);
		ivSearch = mView.findViewById(R.id.iv_search);
		lySearch = mView.findViewById(R.id.ly_search);
		tvFilter = mView.findViewById(R.id.tv_filter);
		ivFilter = mView.findViewById(R.id.iv_filter);
		lyFilter = mView.findViewById(R.id.ly_filter);
		swipe = mView.findViewById(R.id.swipe_refresh);
		footerListView = mView.findViewById(R.id.foot_lv);
		footerListView.initVariable(MSG_DEFAULT_COUNT, 3, this, swipe);
		lyEmpty = mView.findViewById(R.id.ry_empty);
		tvLoadingStatus = mView.findViewById(R.id.tv_loading_status);
		viewBelowFooterLv = mView.findViewById(R.id.view_below_lv);
		lyCondition = mView.findViewById(R.id.ly_condition);
		lyCondition1 = mView.findViewById(R.id.ly_condition1);
		lyCondition2 = mView.findViewById(R.id.ly_condition2);
		lyCondition3 = mView.findViewById(R.id.ly_condition3);
		tvCondition1 = mView.findViewById(R.id.tv_condition1);
		tvCondition2 = mView.findViewById(R.id.tv_condition2);
		tvCondition3 = mView.findViewById(R.id.tv_condition3);
		ivCondition1 = mView.findViewById(R.id.iv_condition1);
		ivCondition2 = mView.findViewById(R.id.iv_condition2);
		ivCondition3 = mView.findViewById(R.id.iv_condition3);
		lySearchInput = mView.findViewById(R.id.ly_search_input);
		etSearchInput = mView.findViewById(R.id.et_search_input);
		tvSearchInput = mView.findViewById(R.id.tv_search_input);
	}

	private void initListener() {
		lyUserType.setOnClickListener(this);
		lySearch.setOnClickListener(this);
		lyFilter.setOnClickListener(this);
		swipe.setOnRefreshListener(this);
		footerListView.setOnItemClickListener(this);
		lyCondition1.setOnClickListener(this);
		lyCondition2.setOnClickListener(this);
		lyCondition3.setOnClickListener(this);
		lyCondition.setOnClickListener(this);
		lySearchInput.setOnClickListener(this);
		tvSearchInput.setOnClickListener(this);
	}

	private void bindData() {
		footerListView.setAdapter(mAdapter);
		// Selects the first sort option, which also closes the panels and triggers the initial
		// load.
		setmTimeSortType(4);
	}

	/**
	 * -1 means nothing is chosen; filter parameters are only sent when both are greater than -1.
	 */
	private int firstTypeSelect=-1;
	private int secondTypeSelect=-1;

	/**
	 * Highlights the sort or search tab to match the index, shows the sort panel only for 1 and
	 * the search bar only for 2, and opens the filter drawer for 3.
	 */
	public void setSelectIndex(int index) {
		selectIndex = index;
		ivUserType.setImageResource(index == 1 ? R.drawable.ic_membership_up_selected :
				R.drawable.ic_membership_down_unselected);
		ivSearch.setImageResource(index == 2 ? R.drawable.ic_membership_search_selected :
				R.drawable.ic_membership_search_unselected);
		tvUserType.setTextColor(index == 1 ? getResources().getColor(R.color.member_main_yellow) :
				getResources().getColor(R.color.txt_gray_99));
		tvSearch.setTextColor(index == 2 ? getResources().getColor(R.color.member_main_yellow) :
				getResources().getColor(R.color.txt_gray_99));
		lyCondition.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
		lySearchInput.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);

		if (index == 3) {
			XPopup.Builder builder = new XPopup.Builder(this.getContext()).popupPosition(PopupPosition.Right).hasStatusBarShadow(true);
			// The drawer gets the option tables for this page type plus the current choices, so it
			// reopens showing the previous selection.
			CustomDrawerPopupView popupView = new CustomDrawerPopupView(this.getContext(),mPageType == 0 ? VipUserFirstType :PotentialFirstType ,
					mPageType ==0?VipUserSecondType :PotentialSecondType ,firstTypeSelect,secondTypeSelect);
			popupView.setCallBack(new CustomDrawerPopupView.DrawerPopupCallBack() {
				@Override
				public void execute(int firstTypeSelect, int secondTypeSelect) {
					// Keeps the drawer's choices. A second-level value of -1 clears the filter
					// highlight and removes the filter parameters from the next request.
					FragmentMemberUserList.this.firstTypeSelect = firstTypeSelect;
					FragmentMemberUserList.this.secondTypeSelect = secondTypeSelect;
					if (FragmentMemberUserList.this.secondTypeSelect > -1) {
						tvFilter.setTextColor(getResources().getColor(R.color.member_main_yellow));
						ivFilter.setImageResource(R.drawable.ic_membership_screen_selected);
					} else {
						tvFilter.setTextColor(getResources().getColor(R.color.txt_gray_99));
						ivFilter.setImageResource(R.drawable.ic_membership_screen);
					}
					// 加载数据
					getDataFromServer();
				}
			});
			builder.asCustom(popupView).show();
		}
		// While a name search is active, the search tab stays highlighted even after the resets
		// above set it back to grey.
		if (!TextUtils.isEmpty(mMemberName)) {
			ivSearch.setImageResource(R.drawable.ic_membership_search_selected);
			tvSearch.setTextColor(getResources().getColor(R.color.member_main_yellow));

		}
	}

	@Override
	public void onClick(View v) {
		// Clicking the already-open sort or search tab sends index 0, which closes it; the filter
		// tab always opens the drawer.
		switch (v.getId()) {
			case R.id.ly_user_type:
				setSelectIndex(selectIndex == 1 ? 0 : 1);
				break;
			case R.id.ly_search:
				setSelectIndex(selectIndex == 2 ? 0 : 2);
				break;
			case R.id.ly_filter:
				setSelectIndex(3);
				break;
			case R.id.ly_condition1:
				setmTimeSortType(4);
				break;
			case R.id.ly_condition2:
				setmTimeSortType(2);
				break;
			case R.id.ly_condition3:
				setmTimeSortType(3);
				break;
			case R.id.ly_condition:
				setSelectIndex(0);
				break;
			// Tapping the search bar's container closes it and reloads with the name already
			// stored, not with the edit box text.
			case R.id.ly_search_input:
				setSelectIndex(0);
				getDataFromServer();
				break;
			// Commits the edit box text as the name filter; empty text sends an empty realname,
			// which clears the search.
			case R.id.tv_search_input:
				mMemberName = etSearchInput.getText().toString();
				setSelectIndex(0);
				getDataFromServer();
				break;
			default:
				break;
		}
	}
	/**
	 * Example: sortType 2 sets the title to SortTitles[1] and marks condition 2; sortType 4 sets
	 * SortTitles[0]. Only 1 to 4 are valid indexes here. The method ends by closing the panels and
	 * reloading from the first page.
	 */
	public void setmTimeSortType(int sortType) {
		mTimeSortType = sortType;
		// 类型 1 和 4 都对应第一个排序标题
		if (sortType == 4){
			tvUserType.setText(SortTitles[sortType-4]);
		}else {
			tvUserType.setText(SortTitles[sortType-1]);
		}
		setSelectIndex(0);
		boolean firstCondition = sortType == 1 || sortType == 4;
		ivCondition1.setVisibility(firstCondition ? View.VISIBLE : View.INVISIBLE);
		tvCondition1.setTextColor(firstCondition ?
				getResources().getColor(R.color.member_main_yellow) :
				getResources().getColor(R.color.txt_gray_99));
		ivCondition2.setVisibility(sortType == 2 ? View.VISIBLE : View.INVISIBLE);
		tvCondition2.setTextColor(sortType == 2 ?
				getResources().getColor(R.color.member_main_yellow) :
				getResources().getColor(R.color.txt_gray_99));
		ivCondition3.setVisibility(sortType == 3 ? View.VISIBLE : View.INVISIBLE);
		tvCondition3.setTextColor(sortType == 3 ?
				getResources().getColor(R.color.member_main_yellow) :
				getResources().getColor(R.color.txt_gray_99));
		getDataFromServer();
	}

	@Override
	public void onRefresh() {
		getDataFromServer();
	}

	@Override
	public void onLoadMore() {
		getMoreDataFromServer();
	}

	@Override
	public void onClickFooter(FooterListView.FooterStatus status) {
		// Tapping the footer in any state other than LOADING puts it back into the loading state.
		if (status != FooterListView.FooterStatus.LOADING) {
			footerListView.setFooterLoading();
		}
	}

	private RequestQueue mQueue;
	private String mUrl;

	/**
	 * Timestamp in milliseconds taken when the dialer was opened; used to find the call in the
	 * log.
	 */
	private long mCallTime;

	/**
	 * Reloads from offset 0 with the current name, sort and filter; both pull-to-refresh and every
	 * criteria change come through here.
	 */
	public void getDataFromServer() {
		// Cancels earlier requests with this page's tag, including any pending load-more, so their
		// responses are not delivered over the new first page.
		mQueue.cancelAll(mPageType ==0?VOLLEY_TAG_MAINTENANCE :VOLLEY_TAG_NOT_MAINTENANCE);

		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("realname", TextUtils.isEmpty(mMemberName) ? "" : mMemberName);
		params.put("orderType", mTimeSortType+ "");
		// Second-level indexes are sent one-based for time ranges and zero-based for concern level
		// and potential type. For example, on the member page, first 1 and second 2 send
		// nearExpireModel=3, while first 4 and second 2 send labelLevel=2.
		if (firstTypeSelect>-1 && secondTypeSelect>-1){
			if (mPageType ==  0) {
				switch (firstTypeSelect){
					case 0:
						params.put("noMaintain",(secondTypeSelect+1) + "");
						break;
					case 1:
						params.put("nearExpireModel",(secondTypeSelect+1) + "");
						break;
					case 2:
						params.put("expireModel",(secondTypeSelect+1) + "");
						break;
					case 3:
						params.put("birthday",(secondTypeSelect+1) + "");
						break;
					case 4:
						params.put("labelLevel",secondTypeSelect  + "");//关注度
						break;
				}
			} else {
				switch (firstTypeSelect){
					case 0:
						params.put("noMaintain",(secondTypeSelect+1) + "");
						break;
					case 1:
						params.put("insertTimeModel",(secondTypeSelect+1) + "");
						break;
					case 2:
						params.put("type",secondTypeSelect + "");//潜客类型
						break;
					case 3:
						params.put("labelLevel",secondTypeSelect  + "");//关注度
						break;
					case 4:
						params.put("birthday",(secondTypeSelect+1) + "");
						break;
				}
			}
		}
		// A refresh always starts at the first record.
		params.put("start", 0 + "");
		params.put("limit", "20");
		VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
					// Replaces mItems with the new page; the handler then passes it to the adapter
					// as the whole list.
					mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(itemResponseBase.data);
					mHandler.sendEmptyMessage(MESSAGE_REFRESH_SUCCESS);
				} catch (JSONException e) {
					CrashReport.postCatchedException(e);
					mHandler.sendEmptyMessage(MESSAGE_REFRESH_FAIL);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError volleyError) {
				CrashReport.postCatchedException(volleyError);
				mHandler.sendEmptyMessage(MESSAGE_REFRESH_FAIL);
			}
		}, mPageType ==0?VOLLEY_TAG_MAINTENANCE :VOLLEY_TAG_NOT_MAINTENANCE);
	}
	/**
	 * Builds the same parameters as getDataFromServer but pages from the adapter's current count:
	 * with 20 rows shown, start=20. It does not cancel earlier requests first.
	 */
	private void getMoreDataFromServer(){
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("realname", TextUtils.isEmpty(mMemberName) ? "" : mMemberName);
		params.put("orderType", mTimeSortType+ "");
		if (firstTypeSelect>-1 && secondTypeSelect > -1){
			if (mPageType ==  0) {
				switch (firstTypeSelect){
					case 0:
						params.put("noMaintain",(secondTypeSelect+1) + "");
						break;
					case 1:
						params.put("nearExpireModel",(secondTypeSelect+1) + "");
						break;
					case 2:
						params.put("expireModel",(secondTypeSelect+1) + "");
						break;
					case 3:
						params.put("birthday",(secondTypeSelect+1) + "");
						break;
					case 4:
						params.put("labelLevel",secondTypeSelect  + "");//关注度
						break;
				}
			} else {
				switch (firstTypeSelect){
					case 0:
						params.put("noMaintain",(secondTypeSelect+1) + "");
						break;
					case 1:
						params.put("insertTimeModel",(secondTypeSelect+1) + "");
						break;
					case 2:
						params.put("type",secondTypeSelect + "");//潜客类型
						break;
					case 3:
						params.put("labelLevel",secondTypeSelect  + "");//关注度
						break;
					case 4:
						params.put("birthday",(secondTypeSelect+1) + "");
						break;
				}
			}
		}
		// The offset is the number of rows already in the adapter, so it must be read before the
		// new page is added.
		params.put("start", mAdapter.getCount() + "");
		params.put("limit", "20");
		VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
					mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(itemResponseBase.data);
					mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_SUCCESS);
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError volleyError) {
				mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
			}
		}, mPageType ==0?VOLLEY_TAG_MAINTENANCE :VOLLEY_TAG_NOT_MAINTENANCE);

	}

	/**
	 * Paging depends on the last page's size: 12 rows gives hasMore true and 9 gives false, even
	 * though 20 are requested. The empty view depends on the adapter's total count instead.
	 */
	private void checkIsEmptyPage() {
		if (mItems.size() >= 10) {
			footerListView.setHasMore(true);
		} else {
			footerListView.setHasMore(false);
		}
		if (mAdapter.getCount() == 0) {
			lyEmpty.setVisibility(View.VISIBLE);
			tvLoadingStatus.setText("暂无数据");
			swipe.setVisibility(View.GONE);
			viewBelowFooterLv.setVisibility(View.GONE);
		} else {
			lyEmpty.setVisibility(View.GONE);
			swipe.setVisibility(View.VISIBLE);
			viewBelowFooterLv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that creates the fragment. A failed refresh stops the spinner and shows a toast but
	 * leaves the list as it was. A failed load-more only marks the footer as an error.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MESSAGE_LOAD_MORE_FAIL:
					footerListView.setLoadError();
					break;
				case MESSAGE_LOAD_MORE_SUCCESS:
					mAdapter.notifyMoreDataChange(mItems);
					checkIsEmptyPage();
					break;
				case MESSAGE_REFRESH_FAIL:
					swipe.setRefreshing(false);
					ToastUtils.show("获取数据失败");
					break;
				case MESSAGE_REFRESH_SUCCESS:
					swipe.setRefreshing(false);
					mAdapter.notifyDataChange(mItems);
					checkIsEmptyPage();
					break;
			}
		}
	};

	/**
	 * Call state shared between onCallListener and the next onResume; mCallVipUserId holds either
	 * a member or a potential-customer id, depending on page type.
	 */
	private String mCallPhone;
	private int mCallVipUserId;
	private boolean mIsCall;

	@Override
	public void onCallListener(int pos) {
		// A row without a phone number returns early, so mIsCall stays false and no record prompt
		// follows.
		ItemMemberShipMaintenance item = mAdapter.getItem(pos);
		mCallPhone = item.userPhone;
		if (TextUtils.isEmpty(mCallPhone)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.DIAL");
		intent.setData(Uri.parse("tel:" + mCallPhone));
		mActivity.startActivity(intent);

		// Stores the id the record will be filed under, matching the page type.
		mCallVipUserId = mPageType ==0?  mAdapter.getItem(pos).vipUserId : mAdapter.getItem(pos).potentialUserId;
		mIsCall = true;
		mCallTime = System.currentTimeMillis();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ItemMemberShipMaintenance item = mAdapter.getItem(position);
		// Opens the detail screen with the id and type that match this page.
		if (mPageType == 0) {
			ActivityMemberDetail.redirectToActivity(mActivity, item.vipUserId, ActivityMemberDetail.TYPE_MAINTENANCE, 0);
		} else {
			ActivityMemberDetail.redirectToActivity(mActivity, item.potentialUserId, ActivityMemberDetail.TYPE_POTENTIAL, 0);
		}
	}

	/**
	 * Posts the call duration as a maintenance record for the remembered person, using the
	 * endpoint for the page type. A response code cn of 0 shows a success toast, any other code
	 * shows the server's message, and a parse error only prints the stack trace.
	 */
	private void sendRecordDataToServer(String content, int time) {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		String url;
		if (mPageType == 0) {
			params.put("vipUserId", mCallVipUserId + "");
			url = "club/membership/maintain/add-vip-user-record";
		} else {
			params.put("potentialUserId", mCallVipUserId + "");
			url = "club/membership/maintain/add-potential-user-record";
		}

		params.put("content", content);
		// Fixed flags sent with every call record: isTodo, isAppointment and membershipId are all
		// "0".
		params.put("isTodo", "0");
		params.put("isAppointment", "0");
		params.put("membershipId", "0");

		// Sent without a tag, so the cancelAll calls on the list tags leave this request alone.
		VolleyUtils.post(mQueue, Constant.ROOT_URL + url, params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
					if (itemResponseBase.cn == 0) {
						ToastUtils.show("电话维护记录提交成功");
					} else {
						ToastUtils.show(itemResponseBase.message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError volleyError) {
				ToastUtils.show("提交失败，请稍后重试");
			}
		});

	}
}
