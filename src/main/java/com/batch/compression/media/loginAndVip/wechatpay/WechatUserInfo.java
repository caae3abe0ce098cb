/*
 * Plain holder of an error code, openid and nickname, all strings.
 */
package com.batch.compression.media.loginAndVip.wechatpay;

public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
