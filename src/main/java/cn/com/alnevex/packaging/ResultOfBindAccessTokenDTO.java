package cn.com.alnevex.packaging;

/**
 * The sign-in server's answer to a bind or third-party token request; field names as its JSON.
 */
public class ResultOfBindAccessTokenDTO {
	private String status_code;
	private String access_token;
	private String refresh_token;
	private String bind_token;
	private String message;
	public String getStatusCode() {
		return status_code;
	}
	public String getAccessToken() {
		return access_token;
	}
	public String getRefreshToken() {
		return refresh_token;
	}
	public String getBindToken() {
		return bind_token;
	}
	public String getMessage() {
		return message;
	}
}
