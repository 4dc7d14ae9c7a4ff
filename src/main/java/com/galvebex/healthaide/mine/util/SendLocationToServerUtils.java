/*
 * Singleton that turns a location fix into a club-join flow. sendLocationToServer records an
 * activity and a tag, registers itself as the location service's map listener, and asks for a fix.
 * When the fix arrives and the tag is anything other than GET_LOCATION, it posts the coordinate to
 * the club search and shows a join dialog for the result. A confirmed join stores the club id,
 * refreshes the home-configuration status and finishes the recorded activity. mActivity and mTag
 * are shared by all callers, so the values from the last call apply to the next fix.
 */
package com.galvebex.healthaide.mine.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCoachOrderUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.model.ItemLocation;
import com.galvebex.healthaide.mine.model.ItemSearchCoorClub;
import com.galvebex.healthaide.mine.model.OnLocationListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLocationToServerUtils implements OnLocationListener {
	private static SendLocationToServerUtils instance = null;
	private RequestQueue mQueue;
	private Context mContext;
	/**
	 * Holds the last isEnabled value read by getstatus.
	 */
	private int status;

	public static final int MAIN_PAGE = 100;
	public static final int AUTHENTICTION_PAGE = 101;

	public static final int GET_LOCATION = 0;

	private static final int EXCGANGE_SUCCESS =102;
	private Activity mActivity;
	/**
	 * Starts as GET_LOCATION, so a fix that arrives before any sendLocationToServer call triggers
	 * no search.
	 */
	private int mTag = GET_LOCATION;

	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance. Both
	 * the status request and the delayed finish are posted from that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXCGANGE_SUCCESS:
				getstatus();
				// The 200 ms delay lets the status request be queued before the activity closes,
				// but finish does not wait for the reply.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						mActivity.finish();
					}
				}, 200);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private SendLocationToServerUtils() {
		// Uses the application context rather than an activity, so the long-lived singleton does
		// not keep a screen alive through mContext.
		mContext = HealthAideApplication.getInstance();
		mQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
	}

	public static synchronized SendLocationToServerUtils getInstance() {
		if (instance == null) {
			instance = new SendLocationToServerUtils();
		}
		return instance;
	}

	public void sendLocationToServer(Activity activity, int tag) {
		mActivity = activity;
		// Any tag other than GET_LOCATION, such as MAIN_PAGE or AUTHENTICTION_PAGE, turns on the
		// club search in onGetLocation, and the code shown treats those values alike.
		mTag = tag;
		HealthAideApplication.getInstance().getLocationService()
				.setMapListener(this);
		HealthAideApplication.getInstance().updateLocation();
	}
	
	/**
	 * Returns the previously saved location at once. The fix it requests arrives later and,
	 * being tagged GET_LOCATION, does not start the club search or dialog.
	 */
	public ItemLocation getLocation(){
		mTag = GET_LOCATION;
		HealthAideApplication.getInstance().getLocationService()
		.setMapListener(this);
        HealthAideApplication.getInstance().updateLocation();
		return SPUtils.getInstance().getLocation();
	}

	private void showJoinClubDialog(final ItemSearchCoorClub item) {
		Dialog dialog = DialogUtils.createConfirmDialogWithImageTitle(
				mActivity, item.logo, item.name, item.message, "立即加入",
				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onConfirm() {
						String userName = SPUtils.getInstance().getString(
								"user_name", "");
						HashMap<String, String> params = VolleyUtils
								.getBaseHttpParams();
						params.put("realname", userName);
						params.put("authCode", item.authCode);

						VolleyUtils.post(mQueue, Constant.ROOT_URL
								+ "clubs/join-club", params,
								new VolleyUtils.OnResponseListener() {
									@Override
									public void onSuccess(String response) {
										try {
											JSONObject object = new JSONObject(
													response);
											int cn = object.getInt("cn");
											// Any other cn ends with no message. Only cn 0 clears
											// ordered courses, saves the club id and schedules the
											// status refresh and finish.
											if (cn == 0) {
												DBCoachOrderUtils
														.deleteAllOrderedCourse(mActivity);
												JSONObject obj = object
														.getJSONObject("data");
														int clubId = obj.getInt("clubId");
														SPUtils.getInstance()
																.putInt("user_club_id",
																		clubId);
														ToastUtils
																.show("认证俱乐部成功");
														SPUtils.getInstance()
																.putInt("sp_main_check_to_club", 1);
														mHandler.sendEmptyMessage(EXCGANGE_SUCCESS);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											ToastUtils.show("认证俱乐部失败,请重试");
										}
									}

									@Override
									public void onError(VolleyError error) {
										ToastUtils.show("认证俱乐部失败,请重试");
									}
								});
					}

					@Override
					public void onCancel() {
					}
				});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 查找附近的俱乐部
	 * @param longitude
	 * @param latitude
	 */
	public void searchAroundClub(String longitude, String latitude) {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		// Longitude comes first, so 116.4 and 39.9 give "116.4,39.9".
		String coordinate = longitude + "," + latitude;
		params.put("coordinate", coordinate);
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "clubs/search-coor-club",
				params, new VolleyUtils.OnResponseListener() {
					@Override
					public void onSuccess(String response) {
						try {
							// A parse failure is only printed, so neither a dialog nor a toast
							// appears.
							ItemSearchCoorClub item = ItemSearchCoorClub.paraseSearchCoorClub(response);
							showJoinClubDialog(item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						ToastUtils.show(R.string.toast_network_error);
					}
				});
	}

	@Override
	public void onGetLocation(BDLocation bdLocation) {
		if (mTag == GET_LOCATION) {
			return;
		}
		// Double.toString keeps full precision, and only the coordinates of the fix are sent.
		searchAroundClub(Double.toString(bdLocation.getLongitude()),
				Double.toString(bdLocation.getLatitude()));
	}
	
	private void getstatus(){
		String url = Constant.ROOT_URL + "posts/checkHomeConfiguarable";
		VolleyUtils.post(mQueue, url, null, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
					// cn 0 stores the server's isEnabled, and cn 4 stores 0. Any other code leaves
					// the stored value unchanged, but the three flags below are set whenever the
					// response parses.
					if (itemResponseBase.cn == 0) {
						JSONObject json_status = itemResponseBase.data;
						status = json_status.getInt("isEnabled");
						SPUtils.getInstance().putInt("choose_status_new_or_old", status);
					}else if(itemResponseBase.cn == 4){
						SPUtils.getInstance().putInt("choose_status_new_or_old", 0);
					}
					SPUtils.getInstance().putInt("sp_main_check_to_club", 1);
					SPUtils.getInstance().putBoolean("coach_has_ordered", false);
					SPUtils.getInstance().putBoolean("new_main_fragment_push", true);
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

}
