/*
 * Turns a past epoch-millisecond timestamp into a localized phrase from Res strings, choosing the
 * unit by the elapsed whole seconds.
 */
package com.nd.overseas.util;

import android.content.Context;

import com.nd.overseas.r.Res;

public class TimeFormatUtil {
	 public static String getRelativeTime(Context context, long timestamp){
		if( timestamp <= 0 ) {
			return context.getString(Res.string.nd_login_timestamp_unknown);
		}
		
		// A timestamp in the future gives a negative delta and so "just now".
		long deltaValue = System.currentTimeMillis() - timestamp;
		deltaValue /= 1000;  // 相差秒数
		
		if( deltaValue < 60 ) {  // 1分钟之内
			return context.getString(Res.string.nd_login_timestamp_just_now);
		} else if( deltaValue < 60 * 60 ) {   // 1小时之内
			deltaValue /= 60;
			return context.getString(Res.string.nd_login_timestamp_format_minuter, deltaValue);
		} else if (deltaValue < 60 * 60 * 24) { // 24小时之内
            deltaValue = deltaValue / (60 * 60);
            return context.getString(Res.string.nd_login_timestamp_format_hour, deltaValue);
        } else if (deltaValue < 60 * 60 * 24 * 30) { // 30天之内
            deltaValue = deltaValue / (60 * 60 * 24);
            return context.getString(Res.string.nd_login_timestamp_format_day, deltaValue);
        } else {
            // 超过30天
        	return context.getString(Res.string.nd_login_timestamp_month_ago);
        }
    }
}
