/*
 * A small replacement of the Landi band B3 SDK's DateUtils.
 */
package com.landicorp.android.landibandb3sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** 按 pattern 解析，解析不了返回 null */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
