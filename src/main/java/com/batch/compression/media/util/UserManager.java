/*
 * Process-wide singleton that writes the logged-in user as JSON under key user in the private
 * preferences file user, replacing any earlier entry.
 */
package com.batch.compression.media.util;

import android.content.Context;

import com.batch.compression.media.App;
import com.batch.compression.media.loginAndVip.model.User;
import com.google.gson.Gson;

public class UserManager {

    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * 保存登录的用户
     */
    public void saveUser(User user) {
        App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("user", new Gson().toJson(user)).apply();
    }
}
