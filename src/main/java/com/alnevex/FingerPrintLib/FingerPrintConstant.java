package com.alnevex.FingerPrintLib;

/**
 * Plain int result codes rather than an enum, so callers compare by value. USER_CANCLE_FINGER,
 * ERROR_TIME_LIMITS and USER_CHOOSE_PASSOWRD are the platform's error codes (canceled, lockout,
 * negative button).
 */
public class FingerPrintConstant {
    public static final int SYSTEM_SUPPORT_FINGER = 0;//指纹可用
    public static final int SYSTEM_VERSION_LOW = 1;//系统版本过低，不支持指纹
    public static final int HARDWARE_NOT_SUPPORT = 2;//硬件不支持
    public static final int NO_FINGER_PREINT = 3;//用户未录入指纹
    public static final int ERROR_TIME_LIMITS = 7;//限制错误次数
    public static final int USER_CANCLE_FINGER = 5;//用户取消操作
    public static final int USER_CHOOSE_PASSOWRD = 13;//用户选择密码
}
