/*
 * Lists students booked on a course and lets the coach confirm a pending booking from its row.
 * getView draws each student and maps the numeric schedule to a status label. Only pending rows
 * get a ChangeStatusListener, which posts the booking and user ids to the server. On a success
 * code it marks that row confirmed and redraws through notifyDataChange. The adapter, its
 * listeners and the caller share one list object.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.UserDataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterStudentsManage extends BaseAdapter{

    private Activity mActivity;

    private RequestQueue mQueue;

    /**
     * Holds the list passed to the constructor, not a copy. notifyDataChange clears and refills
     * this same object, so the caller sees those changes.
     */
    public List<UserDataInfo> mList;

    public AdapterStudentsManage(Activity context, RequestQueue queue,List<UserDataInfo> list){
        mActivity = context;
        mQueue = queue;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UserDataInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.order_student_item, null);
            holder.ivHeadImage = (ImageView) convertView.findViewById(R.id.iv_students_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_students_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.bottomLine = convertView.findViewById(R.id.v_bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = getItem(position).nickName;
        holder.tvName.setText(name);
        String head = getItem(position).avatar;
        // An avatar is requested through Volley only when its URL is non-empty, with default_pic
        // as the placeholder.
        if(!TextUtils.isEmpty(head)){
            VolleyUtils.loadImage(mQueue, head, holder.ivHeadImage, R.drawable.default_pic);
        }
        // The last row hides its divider. The else branch is needed because a recycled view may
        // come from a row whose divider was hidden.
        if(position == mList.size()-1){
            holder.bottomLine.setVisibility(View.GONE);
        }else{
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Schedule 0 shows a blue-outlined "确认预约" action, 1 shows blue "已确认", and 2 or 3 show grey
        // "已取消". The label is made visible on every bind.
        int schedule = getItem(position).schedule;
        holder.tvStatus.setVisibility(View.VISIBLE);
        if(schedule == 0){
            holder.tvStatus.setBackgroundResource(R.drawable.shape_white_solid_blue_stroke);
            holder.tvStatus.setTextColor(Color.parseColor("#33a0ff"));
            holder.tvStatus.setText("确认预约");
        }else if(schedule == 1){
            holder.tvStatus.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.tvStatus.setTextColor(Color.parseColor("#33a0ff"));
            holder.tvStatus.setText("已确认");
        }else if(schedule == 2 || schedule == 3){
            holder.tvStatus.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.tvStatus.setTextColor(Color.parseColor("#cccccc"));
            holder.tvStatus.setText("已取消");
        }
        // The decision is based on the label just set, so only rows showing the confirm text,
        // which schedule 0 sets, get a click handler.
        String statusText = holder.tvStatus.getText().toString();
        if(!TextUtils.isEmpty(statusText) && statusText.equals("确认预约")){
            holder.tvStatus.setOnClickListener(new ChangeStatusListener(holder.tvStatus, mList, position));
        }else{
            // 复用的View不应保留其他条目的确认监听
            holder.tvStatus.setOnClickListener(null);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivHeadImage;
        TextView tvName;
        TextView tvStatus;
        View bottomLine;
    }

    /**
     * A null or empty list is ignored, so this method can never clear the adapter to zero rows.
     */
    public void notifyDataChange(List<UserDataInfo> listData){
        if(listData!=null && listData.size()>0){
            mList.clear();
            mList.addAll(listData);
            notifyDataSetChanged();
        }
    }

    /**
     * Sends the confirm request for one row. It keeps the list and position to update that row in
     * place after the server accepts.
     */
    class ChangeStatusListener implements View.OnClickListener{

        TextView tvStatus;
        List<UserDataInfo> userDataInfos;
        int clickPosition;
        int bookId;
        int userId;

        public ChangeStatusListener(TextView tv,List<UserDataInfo> list,int position){
            this.tvStatus = tv;
            this.userDataInfos = list;
            this.clickPosition = position;
            // Both ids are read when the row is bound, so the request carries the ids of the
            // student shown when the listener was created.
            bookId = userDataInfos.get(clickPosition).bookId;
            userId = userDataInfos.get(clickPosition).id;
        }

        @Override
        public void onClick(View v) {
            // Starts from the shared base parameters and adds bookId and userId as strings, for
            // example bookId 57 becomes "57".
            HashMap<String,String> pa = VolleyUtils.getBaseHttpParams();
            pa.put("bookId",bookId+"");
            pa.put("userId",userId+"");
            VolleyUtils.post(mQueue, Constant.ROOT_URL+"club/coaches/change-book-schedule", pa, new VolleyUtils.OnResponseListener() {
                @Override
                public void onSuccess(String response) {
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        int cn = jsonObject.getInt("cn");
                        // Only cn 0 changes anything; any other code leaves the row pending with
                        // no message. The row is set to schedule 1 and then copied into a new
                        // list. The copy is required because userDataInfos is mList itself, and
                        // notifyDataChange clears mList before addAll, which would otherwise copy
                        // nothing.
                        if(cn == 0){
                            List<UserDataInfo> userDataInfos1 = new ArrayList<UserDataInfo>();
                            userDataInfos.get(clickPosition).schedule = 1;
                            userDataInfos1.addAll(userDataInfos);
                            notifyDataChange(userDataInfos1);
                        }
                    }catch (JSONException e){
                        // A response that is not JSON or lacks an int "cn" shows a parse-failure
                        // toast, and the row stays unchanged.
                        ToastUtils.show("解析失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Network failures only show a toast; the status label stays as it was.
                    ToastUtils.show(R.string.toast_network_error);
                }
            });
        }
    }

}
