/*
 * Plain holder for an openid and an access token, public fields only.
 */
package com.batch.compression.media.loginAndVip.wechatpay;

public class WechatLoginModel {
    public String openid;
    public String access_token;
}
