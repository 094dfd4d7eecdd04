package cn.com.alnevex.packaging;

/**
 * Request body that binds a third-party sign-in to a phone account (sent as JSON by Gson).
 */
public class RequestBindInfoDTO {
	private String appid;//APPID
	private String mobile;//手机号
	private String csrfToken;//绑定令牌
	private String vercode;//短信验证码
	private String password;//加密后的密码
	private String seccode;//安全码
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setCsrfToken(String csrfToken) {
		this.csrfToken = csrfToken;
	}
	public void setVercode(String vercode) {
		this.vercode = vercode;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setSeccode(String seccode) {
		this.seccode = seccode;
	}
}
