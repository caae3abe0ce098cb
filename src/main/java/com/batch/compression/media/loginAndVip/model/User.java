/*
 * Logged-in user fields; the login screen stores the hashed password here and compares isVip with
 * 0.
 */
package com.batch.compression.media.loginAndVip.model;

public class User {

    private String password;

    private int isVip;

    public void setPassword(String password) {
        this.password = password;
    }

    public int getIsVip() {
        return isVip;
    }
}
