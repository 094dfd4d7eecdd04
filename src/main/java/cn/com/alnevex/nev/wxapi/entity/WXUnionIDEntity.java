/*
 * Plain holder for a user-profile reply: location fields, avatar URL, nickname, sex, privileges,
 * openid and unionid.
 */
package cn.com.alnevex.nev.wxapi.entity;

import java.util.List;

public class WXUnionIDEntity {

    public String city;
    public String country;
    public String headimgurl;
    public String nickname;
    public String openid;
    public List<String> privilege;
    public String province;
    public int sex;
    public String unionid;

}
