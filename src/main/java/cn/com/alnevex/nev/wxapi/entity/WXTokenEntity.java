/*
 * Plain holder for an OAuth token reply: both tokens, lifetime, openid and scope.
 */
package cn.com.alnevex.nev.wxapi.entity;

public class WXTokenEntity {

public String access_token;
public String refresh_token;
public int expires_in;
public String openid;
public String scope;
}
