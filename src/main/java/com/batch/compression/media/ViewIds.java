/*
 * Copies R.id values into static int fields so Java code, such as the login screen, finds its
 * views through one class. Each field holds the same id as its R.id namesake.
 */
package com.batch.compression.media;

public class ViewIds {
    public static final int topBar = R.id.topBar;
    public static final int etAccount = R.id.etAccount;
    public static final int etPassword = R.id.etPassword;
    public static final int etPassword1 = R.id.etPassword1;
    public static final int agree = R.id.agree;
    public static final int register = R.id.register;
    public static final int agreeLayout = R.id.agreeLayout;
    public static final int privacyPolicy = R.id.privacyPolicy;
    public static final int userAgreement = R.id.userAgreement;
    public static final int wechat = R.id.wechat;
    public static final int login = R.id.login;
}
