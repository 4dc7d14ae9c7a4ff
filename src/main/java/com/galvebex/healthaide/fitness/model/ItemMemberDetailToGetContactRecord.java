/*
 * Looks up the device call log to tell whether the user placed an outgoing call to a given number
 * after a given time, and reports the call duration when they did. Only the newest call-log row by
 * _ID is examined, so an earlier matching call does not count.
 */
package com.galvebex.healthaide.fitness.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

public class ItemMemberDetailToGetContactRecord  {
	
	//判断用户是否和该会员通话
	public boolean userHasCall;
	
	//用户和该会员通话时间
	public String callDuration;
	
	
	/*遍历系统通话记录
	 * phoneNumber 会员电话
	 * contactTime 最近和会员联系时间
	 * */
    public static ItemMemberDetailToGetContactRecord getContactTime(Context context,String phoneNumber,long contactTime) {
    	
    	// userHasCall starts false and callDuration stays null; both change only when the newest
    	// entry qualifies.
    	ItemMemberDetailToGetContactRecord item = new ItemMemberDetailToGetContactRecord();
    	item.userHasCall = false;
    	
    	//获取系统 通话记录
        ContentResolver cr = context.getContentResolver();
        // Reading CallLog.Calls.CONTENT_URI needs the READ_CALL_LOG permission. Sorting by _ID
        // descending puts the most recently inserted entry first.
        Cursor cur = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls._ID +" DESC");

        if (cur != null && cur.moveToFirst()) {
            String phone = cur.getString(cur.getColumnIndex (CallLog.Calls.NUMBER));// 号码
            // 通话类型
            int callType = Integer.parseInt(cur.getString(cur.getColumnIndex(CallLog.Calls.TYPE)));
            String type = "";
            // Only the outgoing label matters later, because the match below compares against that
            // same literal; every other type falls into the remaining labels.
            switch (callType) {
                case CallLog.Calls.OUTGOING_TYPE:
                    type = "呼出";
                    break;
                case CallLog.Calls.INCOMING_TYPE:
                    type = "呼入";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    type = "未接";
                    break;
                default:
                	type = "挂断";
                    break;
            }
            // 查询开始时间
            long date = Long.parseLong(cur.getString(cur.getColumnIndexOrThrow(CallLog.Calls.DATE)));
            
            cur.getString(cur.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
           
            // 通话时长,秒
            String duration = cur.getString(cur.getColumnIndexOrThrow(CallLog.Calls.DURATION));
            
            // A match needs all three conditions: an outgoing call, a stored number exactly equal
            // to phoneNumber, and a call date strictly later than contactTime. DATE is in epoch
            // milliseconds, so contactTime must use the same unit, like the ×1000-scaled times in
            // ItemMemberDetail.
            if(type.equals("呼出") && phone.equals(phoneNumber) && date > contactTime) {
                item.userHasCall = true;
                // The duration column is in seconds and is shown with an "s" suffix.
                item.callDuration = "通话时长:"+duration+"s ";       
            }else{
                item.userHasCall = false;
            }
        }
        // The cursor is closed whether or not it held rows.
        if (cur != null) {
            cur.close();
        }
        
        return item;
    }

}
