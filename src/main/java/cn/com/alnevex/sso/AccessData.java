/*
 * Holds an access token and a refresh token, exposed only through getters with no setters.
 */
package cn.com.alnevex.sso;

public class AccessData {
	private String access_token;
	private String refresh_token;
	public String getAccessToken() {
		return access_token;
	}
	public String getRefreshToken() {
		return refresh_token;
	}
	
}
