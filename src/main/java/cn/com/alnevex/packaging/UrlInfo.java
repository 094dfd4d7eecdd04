/*
 * Table of server endpoint paths, each relative to a base address that is not held here. It covers
 * car control, login and accounts, SMS codes, devices, PIN setup, common destinations,
 * welcome-page resources, push information and cloud file download.
 */
package cn.com.alnevex.packaging;

public class UrlInfo {
	/**
	 * The fields without final are public static and can be reassigned at runtime; the final
	 * constants further down cannot.
	 */
	public static String CarControlUrl = "/api/car/secretControl";
	public static String CarCreateUrl = "/api/car/create";
    /**
     * Prefixes differ between entries: some start with /api, others with /appserver/api or
     * /filecloud, so each value carries its own prefix.
     */
    public static String CheckAuthCodeUrl = "/api/sms/checkAuthcode";
    public static String FindPasswordUrl = "/api/user/findPassword";
    public static String GetCarControlInfoUrl = "/api/car/getControlInfo";
    public static String GetControlStatusUrl = "/api/car/getControlStatus";
    public static String LoginUrl = "/api/user/sercretLogin";
    public static String LoginUrl2 = "/api/user/sercretLoginSolid";
    public static String LogoutUrl = "/api/user/logout";
    public static String RegistUrl = "/api/user/create";
    public static String SendAuthCodeUrl = "/api/sms/sendAuthcode";
    public static String TaskIdUrl = "/api/car/getControlInfoByTaskId";
    public static String UnbindUrl = "/api/device/unbind";
    public static String UnbindCarUrl = "/appserver/api/user/unbindCar";
    public static String ValidatePasswordUrl = "/api/user/validatePassword";
    public static String UpdatePasswordUrl = "/appserver/api/user/updatePasswordBytokenSecret";
    public static String UpdatePhoneUrl = "/appserver/api/user/updatePhone";
    public static String AddDeviceUrl = "/api/device/addDevice";
    /**
     * 设置PIN码
     */
    public static String SetPinUrl = "/appserver/api/car/setPinSecretNew";
    /**
     * 创建common address
     */
    public static String Create_Common_Address = "/appserver/api/destination/create";

    /**
     * Another /appserver path; it is not final, unlike the constants that follow.
     */
    public static String ConfirmFindPinUrl = "/appserver/api/car/confirmFindPin";
    /**
     * welcome page
     */
    public static final String GET_WELCOM_PAGE = "/appserver/api/appResource/getAppWelcomePage";
    /**
     * 增加app加载图片log
     */
    public static final String RECORD_APP_IMG_LOG = "/appserver/api/appResource/recordAppWelcomeLog";
    /**
     * 发送验证码
     */
    public static final String CREATE_PIN_VERIFY_CODE = "/api/car/createPinVerifyCode";
    /**
     * PIN码远程控制
     */
    public static final String SECRET_PIN_VERIFY_CONTROL = "/api/car/secretControlByPinVerifyCode";
    /**
     * Points at the information-type details endpoint, whatever the constant's name says.
     */
    public static final String GET_INFO_TYPE_TRUNKS = "/appserver/api/information/getInfoTypeDetails";
    public static final String GET_JPUSH_TAGS = "/appserver/api/car/getJpushTags";
    /**
     * 分页获取推送信息
     */
    public static final String GET_PAGE_RECEIVE_INFO = "/appserver/api/information/pageReceiverInfoByTime";
    /**
     * 获取云文件
     */
    public static final String GET_FILE_FROM_CLOUD = "/filecloud/filedown/down?";
}
