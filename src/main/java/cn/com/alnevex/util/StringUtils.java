/*
 * String.matches must cover the whole string, so only "1" plus exactly ten digits passes; null
 * gives false.
 */
package cn.com.alnevex.util;

public class StringUtils {
    /**
     * 11位数字、以1开头的手机号码
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }
}
