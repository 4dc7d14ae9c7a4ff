package com.galvebex.healthaide.common.util;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]+");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 11 位大陆手机号
     */
    public static boolean isMobileNo(String mobile) {
        return mobile != null && MOBILE_NO.matcher(mobile).matches();
    }

    /**
     * 是否全是汉字
     */
    public static boolean isChinese(String str) {
        return str != null && CHINESE.matcher(str).matches();
    }

    /**
     * 手机号后四位，不足四位的原样返回
     */
    public static String getLastFourPhoneNumber(String phone) {
        if (phone == null || phone.length() <= 4) {
            return phone;
        }
        return phone.substring(phone.length() - 4);
    }

    /**
     * 去掉小数点及其后面的部分，例如 "1.0" 得 "1"
     */
    public static String subStringWithPoint(String str) {
        int index = str.indexOf(".");
        return index < 0 ? str : str.substring(0, index);
    }
}
