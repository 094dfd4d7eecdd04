/*
 * Request bean that pairs a third-party account's app id, user id, openid, access and refresh
 * tokens and token lifetime with the app's own access token, app id and security code. Every field
 * has a plain getter and setter, and nothing is validated or derived. thirdExpire is an Integer,
 * so it can stay null when no lifetime is set, unlike the int expires_in in WXTokenEntity.
 */
package cn.com.alnevex.packaging;

public class RequestThirdTokenDTO {
	private String thirdAppid;//第三方账号AppID
	private String thirdUid;//第三方账号用户唯一id
	private String thirdOpenid;//第三方账号唯一id
	private String thirdAccessToken;//第三方账号访问令牌
	private String thirdRefreshToken;//第三方账号刷新令牌
	private Integer thirdExpire;//第三方账号令牌有效期
	private String accessToken;//APP访问令牌
	private String appid;//APPID
	private String seccode;//安全码
	public String getThirdAppid() {
		return thirdAppid;
	}
	public void setThirdAppid(String thirdAppid) {
		this.thirdAppid = thirdAppid;
	}
	public String getThirdUid() {
		return thirdUid;
	}
	public void setThirdUid(String thirdUid) {
		this.thirdUid = thirdUid;
	}
	public String getThirdOpenid() {
		return thirdOpenid;
	}
	public void setThirdOpenid(String thirdOpenid) {
		this.thirdOpenid = thirdOpenid;
	}
	public String getThirdAccessToken() {
		return thirdAccessToken;
	}
	public void setThirdAccessToken(String thirdAccessToken) {
		this.thirdAccessToken = thirdAccessToken;
	}
	public String getThirdRefreshToken() {
		return thirdRefreshToken;
	}
	public void setThirdRefreshToken(String thirdRefreshToken) {
		this.thirdRefreshToken = thirdRefreshToken;
	}
	/**
	 * Returns null if never set, so unboxing it to int without a check throws
	 * NullPointerException.
	 */
	public Integer getThirdExpire() {
		return thirdExpire;
	}
	public void setThirdExpire(Integer thirdExpire) {
		this.thirdExpire = thirdExpire;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getSeccode() {
		return seccode;
	}
	public void setSeccode(String seccode) {
		this.seccode = seccode;
	}
	
}
