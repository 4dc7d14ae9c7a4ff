/*
 * Shows one question with its paged answers: the question sits in a list header and the answers
 * fill an AdapterListCircle. On create, the screen first asks the cache for the stored response
 * for this question id, then requests the first page from the server and replaces the cache with
 * it on success. Scrolling near the end loads the next page by offset through a footer that shows
 * a loading, error or no-more state. Network callbacks post message codes to a main-thread
 * Handler, which updates the adapter, the refresh spinner and the footer. A bound post service
 * reloads the list when an answer post finishes.
 */
package com.galvebex.healthaide.behave.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.model.EntityQuestionTop;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.club.adapter.AdapterListCircle;
import com.galvebex.healthaide.club.model.ItemCircleTopic;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;
import com.galvebex.healthaide.fitness.activity.ActivityPostMessage;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;

import java.util.HashMap;
import java.util.List;

public class ActivityAskDetail extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,
		AdapterListCircle.ITopicListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,ServicePostMessage.OnPostListener{
	
	/**
	 * The question id is appended to this prefix, so each question keeps its own cached response.
	 */
	private static final String SAVE_ASK_DETAIL_KEY = "askDetailInfo";
	
	/**
	 * Message codes for mHandler. MSG_LOAD_IMAGES and FOOTER_LOADING share the value 106, but each
	 * set is only used in its own switch.
	 */
	private static final int MSG_REFRESH_SUCCESS = 101;
	private static final int MSG_REFRESH_FAIL = 102;
	private static final int MSG_LOAD_MORE_SUCCESS = 103;
	private static final int MSG_LOAD_MORE_FAIL = 104;
	private static final int MSG_GET_DATA_FAIL = 105;
	private static final int MSG_LOAD_IMAGES = 106;

	/**
	 * States for showFooter; FOOTER_LOADING also starts the next-page request.
	 */
	private static final int FOOTER_LOADING = 106;
	private static final int FOOTER_ERROR = 107;
	private static final int FOOTER_NOMORE = 108;
	private static final int FOOTER_GONE = 109;
	private static final int REQEUST_CODE_ANSWER = 2333;
	
	/**
	 * Page size for every request. A page shorter than this ends paging, and scroll-triggered
	 * loading starts only once the adapter holds at least this many answers.
	 */
	private static final int DEFAULT_COUNT = 10;
	
	private RelativeLayout rlTitle;
	
	private View footerView;
	private View topView;
	
	private Button btnAnswerTop;
	private TextView tvContentTop;
	private TextView tvTitleTop;
	private ImageView ivTagTop;
	
	private TextView tvNoMoreFooter;
	private TextView tvErrorFooter;
	private SwipeRefreshLayout swRefresh;
	private ListView listView;
	private CircularProgressView loadingFooter;
	private AdapterListCircle mAdapter;
	
	/**
	 * isHasMore is cleared by a short page. isFooterLoading blocks a second page request while one
	 * is pending. isFooterAdded tracks whether footerView is attached to the list.
	 */
	private boolean isHasMore = true;
	private boolean isFooterLoading = false;
	private boolean isFooterAdded = false;
	/**
	 * Taken from the intent's "id" extra. It is used in requests and the cache key, and parsed as
	 * an int when opening the answer screen.
	 */
	private String mQuestionId;
	/**
	 * Set when the service connects; cleared on disconnect and in onDestroy.
	 */
	private ServicePostMessage mServicePostMessage;
	private RequestQueue mQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_detail);
		
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in initVariable.
		unbindService(mConnection);
		mServicePostMessage = null;
		super.onDestroy();
	}

	/**
	 * Must run before initView and bindData because it creates the queue and adapter they use.
	 * BIND_AUTO_CREATE creates the service if needed. The connection callback then registers this
	 * activity as the post listener.
	 */
	private void initVariable() {
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();
		
		Intent intent = getIntent();
		mQuestionId = intent.getStringExtra("id");
		
		mAdapter = new AdapterListCircle(this,mQueue, this);
		
		//绑定ServicePostMessage
		Intent startIntent = new Intent(this, ServicePostMessage.class);
		bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * The header is attached once here. The footer is inflated now but attached only when
	 * showFooter first needs it.
	 */
	private void initView(){
		rlTitle = (RelativeLayout) findViewById(R.id.ly_title_back);
		
		swRefresh = (SwipeRefreshLayout) findViewById(R.id.ly_refresh_answer_detail);
		swRefresh.setColorSchemeResources(R.color.refresh);
		listView = (ListView) findViewById(R.id.lv_answer_detail);
		
		topView = View.inflate(this, R.layout.activity_ask_detail_top, null);
		tvTitleTop = (TextView) topView.findViewById(R.id.tv_question_title);
		tvContentTop = (TextView) topView.findViewById(R.id.tv_question_content);
		ivTagTop = (ImageView) topView.findViewById(R.id.iv_question_tag);
		btnAnswerTop = (Button) topView.findViewById(R.id.btn_i_answer);
		
		footerView = View.inflate(this, R.layout.view_listview_footer, null);
		tvNoMoreFooter = (TextView) footerView.findViewById(R.id.tv_footer_no_more);
		tvErrorFooter  = (TextView) footerView.findViewById(R.id.tv_footer_error);
		loadingFooter  = (CircularProgressView) footerView.findViewById(R.id.cpv_footer_loading);
		loadingFooter.setColor(Color.parseColor("#dbdbdb"));
		loadingFooter.setCapRound(true);
		
		listView.addHeaderView(topView);
	}
	
	private void initListener() {
		rlTitle.setOnClickListener(this);
		swRefresh.setOnRefreshListener(this);
		tvErrorFooter.setOnClickListener(this);
		btnAnswerTop.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * The cache read is started before the server request. A later successful server response
	 * replaces the adapter data through the handler.
	 */
	private void bindData(){
		mAdapter.setListView(listView);
		getDataFromCache();
		getLatestDataFromServer();
	}
	

	/**
	 * The last parsed page, written by network callbacks and read by the handler when a success
	 * message arrives.
	 */
	List<ItemCircleTopic> mListData;
	
	/**
	 * Missing or empty cache entries are skipped. The cached copy is shown only if both the
	 * question and its answers parse, and parse errors are only logged.
	 */
	private void getDataFromCache() {
		DBCacheUtils.getData(SAVE_ASK_DETAIL_KEY+mQuestionId, new GetDbData() {
			@Override
			public void getData(String data) {
				if(data==null || data.length()<=0)
					return;
				
				try {
					EntityQuestionTop top = EntityQuestionTop.parseQusetionTop(data);
					mListData = ItemCircleTopic.parserTopics(data,"answers");
					if(mListData==null || top==null){
						return;
					}
					showQuestionTop(top);
					mAdapter.notifyDataSetChanged(mListData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Always requests the first page (start 0) with sort 1. A body whose question or answers fail
	 * to parse counts as a refresh failure and is not cached. A transport error goes to
	 * MSG_GET_DATA_FAIL, which also puts the footer into its error state.
	 */
	private void getLatestDataFromServer(){
		HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
		map.put("questionId", mQuestionId);
		map.put("start", "" + 0);
		map.put("count", "" + DEFAULT_COUNT);
		map.put("sort", "" + 1);
		VolleyUtils.post(mQueue,Constant.ROOT_URL + "asks/answers-list", map, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					mListData = ItemCircleTopic.parserTopics(response,"answers");
					EntityQuestionTop top = EntityQuestionTop.parseQusetionTop(response);
					if (mListData == null || top==null) {
						mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
					} else {
						showQuestionTop(top);
						mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
						DBCacheUtils.saveData(SAVE_ASK_DETAIL_KEY+mQuestionId, response);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
			}
		});
	}
	
	/**
	 * The current adapter count is the offset, so with 10 answers loaded the request asks for
	 * start 10 and count 10. The question header is not parsed again for later pages.
	 */
	private void getMoreDataFromServer(){
		HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
		map.put("questionId", mQuestionId);
		map.put("start", "" + mAdapter.getCount());
		map.put("count", "" + DEFAULT_COUNT);
		map.put("sort", "" + 1);
		VolleyUtils.post(mQueue,Constant.ROOT_URL + "asks/answers-list", map, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					mListData = ItemCircleTopic.parserTopics(response,"answers");
					if (mListData == null) {
						mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
					} else {
						mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
			}
		});
	}
	
	/**
	 * Hides the content line when it is empty. A null or empty tag, or a tag text that matches
	 * none of the four known values, leaves the tag image unchanged.
	 */
	private void showQuestionTop(EntityQuestionTop top){
		String str = top.title;
		tvTitleTop.setText(str);
		str = top.content;
		if(str==null|| "".equals(str)){
			tvContentTop.setVisibility(View.GONE);
		}else{
			tvContentTop.setVisibility(View.VISIBLE);
			tvContentTop.setText(str);
		}
		str = top.tag.text;
		if(str==null || "".equals(str)){
			return;
		}
		if("健康".equals(str)){
			ivTagTop.setImageResource(R.drawable.jiankang3x);
		}else if("减脂".equals(str)){
			ivTagTop.setImageResource(R.drawable.jianzhi3x);
		}else if("增肌".equals(str)){
			ivTagTop.setImageResource(R.drawable.zengji3x);
		}else if("塑形".equals(str)){
			ivTagTop.setImageResource(R.drawable.suxing3x);
		}
	}
	
	/**
	 * The like is toggled locally only after the server accepts it. hasUp 0 becomes 1 and the
	 * count rises; any other value becomes 0 and the count falls. The position is an adapter index
	 * and is read again in the callback.
	 */
	private void praiseQueestionItem(final int position){
		HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
		map.put("answerId", Integer.toString(mAdapter.getItem(position).id));
		VolleyUtils.post(mQueue,Constant.ROOT_URL + "asks/up-answer", map, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				ItemCircleTopic item = mAdapter.getItem(position);
				if(item.hasUp==0){
					item.upCount++;
					item.hasUp = 1;
				}else{
					item.upCount--;
					item.hasUp = 0;
				}
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(VolleyError error) {
				ToastUtils.show(R.string.toast_network_break);
			}
		});
	}
	
	/**
	 * Opens the chat screen for this answer with true as the last argument, where the item-click
	 * path passes false.
	 */
	private void submitComments(int position){
		int id = mAdapter.getItem(position).id;
		ActivityChat.redirectToActivityHasTop(this, mQueue, EaseConstants.TYPE_ASK, 0, id, true);
	}
	
	/**
	 * Attaches the footer on first use. FOOTER_LOADING both shows the spinner and sends the
	 * next-page request, so every load-more goes through here. FOOTER_GONE detaches the whole
	 * footer instead of hiding its children.
	 */
	private void showFooter(int type){
		if(!isFooterAdded){
			listView.addFooterView(footerView);
			isFooterAdded = true;
		}
		switch (type) {
		case FOOTER_LOADING:
				isFooterLoading = true;
			loadingFooter.setVisibility(View.VISIBLE);
			loadingFooter.startAnimation();
			tvNoMoreFooter.setVisibility(View.GONE);
			tvErrorFooter.setVisibility(View.GONE);
			getMoreDataFromServer();
			break;
		case FOOTER_ERROR:
			tvErrorFooter.setVisibility(View.VISIBLE);
			tvNoMoreFooter.setVisibility(View.GONE);
			loadingFooter.setVisibility(View.GONE);
			break;
		case FOOTER_GONE:
			if (isFooterAdded) {
				listView.removeFooterView(footerView);
				isFooterAdded = false;
			}
			break;
		case FOOTER_NOMORE:
			tvNoMoreFooter.setVisibility(View.VISIBLE);
			tvErrorFooter.setVisibility(View.GONE);
			loadingFooter.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_title_back:
			finish();
			break;
		case R.id.btn_i_answer:	
			// mQuestionId must be numeric here because it is parsed as an int.
			ActivityPostMessage.redirectToActivityAnswer(this,Integer.parseInt(mQuestionId),REQEUST_CODE_ANSWER);
			break;
		case R.id.tv_footer_error:
			// Retry from the error footer. With no network it posts the failure message, but it
			// still starts a loading request right after.
			if(!NetWorkUtils.isNetworkConnected(this)){
				mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
			}
			showFooter(FOOTER_LOADING);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Shifts past the header. The header itself (now -1) and positions at or beyond the
		// adapter count, which belong to the footer, are ignored.
		if(listView.getHeaderViewsCount()==1){
			position--;
		}
		if(position>=0 && position<mAdapter.getCount()){
			int answerId = mAdapter.getItem(position).id;
			ActivityChat.redirectToActivityHasTop(this, mQueue, EaseConstants.TYPE_ASK, 0, answerId, false);
		}
	}

	@Override
	public void onRefresh() {
		// Paging flags are reset on every refresh, also after a failed page removed the footer.
		if(isFooterAdded){
			listView.removeFooterView(footerView);
			isFooterAdded = false;
		}
		isHasMore = true;
		isFooterLoading = false;
		getLatestDataFromServer();
	}

	@Override
	public void onClickUp(int position) {
		praiseQueestionItem(position);
	}

	@Override
	public void onClickComment(int position) {
		submitComments(position);
	}

	@Override
	public void onLoadImage() {
		// Image loading is routed through the handler so it runs on the main thread.
		mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images are loaded only when scrolling stops.
		if(scrollState == SCROLL_STATE_IDLE){
			mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
		}
		//滚动时收回item的菜单
		if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
			mAdapter.shrinkAllMenu();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//获取第一个可见item的top值
		View v = view.getChildAt(firstVisibleItem);
		// Pull-to-refresh is enabled only when the list is at its very top, so a downward swipe in
		// mid-list scrolls instead of refreshing.
		if(firstVisibleItem==0 && (v==null || v.getTop()==0)){
			swRefresh.setEnabled(true);
		}else{
			swRefresh.setEnabled(false);
		}
		
		// Paging starts when the last visible list position comes within 3 of the adapter count.
		// With 20 answers that is position 17. Because the header takes list position 0, position
		// 17 is answer index 16.
		if(mAdapter!=null && mAdapter.getCount()>=DEFAULT_COUNT ){
			int position = listView.getLastVisiblePosition();
			int totalCount = mAdapter.getCount();
			if(position>=totalCount-3){
				// Skips while a page is still pending or after a short page has ended paging.
				if(isFooterLoading || !isHasMore)
					return;
				showFooter(FOOTER_LOADING);
			}
		}
	}
	
	/**
	 * Only after the service binds does this activity receive post-finished callbacks.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServicePostMessage.PostMessageBinder binder = (ServicePostMessage.PostMessageBinder) service;
            mServicePostMessage = binder.getService();
            mServicePostMessage.setOnPostListener(ActivityAskDetail.this);
        }
        public void onServiceDisconnected(ComponentName name) {
        	mServicePostMessage = null;
        }
    };

	@Override
	public void onPostFinish(ServicePostMessage.ItemPost item) {
		// Only finished answer posts trigger a reload of the first page.
		if(item.type==ServicePostMessage.TYPE_ANSWER){
			getLatestDataFromServer();
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so UI updates posted from
	 * network callbacks run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_SUCCESS:
				swRefresh.setRefreshing(false);
				mAdapter.notifyDataSetChanged(mListData);
				break;
			case MSG_REFRESH_FAIL:
				swRefresh.setRefreshing(false);
				ToastUtils.show("加载数据失败,请重试");
				break;
			case MSG_LOAD_MORE_SUCCESS:
				// The loading flag is cleared first so a later scroll can request again. A full
				// page of 10 keeps paging open; a page of 7, for example, ends it and shows the
				// no-more footer.
				isFooterLoading = false;
				mAdapter.notifyDataSetChangedLoadMore(mListData);
				if (mListData.size()==DEFAULT_COUNT) {
					isHasMore = true;
				}else{
					isHasMore = false;
					showFooter(FOOTER_NOMORE);
				}
				break;
			case MSG_LOAD_MORE_FAIL:
				// isFooterLoading stays set here, so further paging waits for onRefresh to reset
				// it.
				showFooter(FOOTER_GONE);
				ToastUtils.show("加载更多失败，请稍后重试");
				break;
			case MSG_GET_DATA_FAIL:
				// Both the first-page and next-page requests post this on a transport error, so
				// the error footer can appear even when only the first page failed.
				swRefresh.setRefreshing(false);
				showFooter(FOOTER_ERROR);
				ToastUtils.show(R.string.toast_network_break);
				break;
			case MSG_LOAD_IMAGES:
				mAdapter.loadImage();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
