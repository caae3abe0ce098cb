// Plain stand-in for WeChat sign-in, which cannot be had here: every login answers onError.
package com.batch.compression.media.util;

import android.content.Context;

public final class WechatAuthManager {

    private static final WechatAuthManager instance = new WechatAuthManager();

    public interface WechatAuthListener {
        void onCancel();

        void onError();

        void onSuccess(String code);
    }

    public static void init(Context context, String appId) {
        // No WeChat SDK to register with here.
    }

    public static WechatAuthManager getInstance() {
        return instance;
    }

    public void login(WechatAuthListener listener) {
        listener.onError();
    }
}
