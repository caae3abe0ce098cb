/*
 * Offers the entry screen for signing in: a WeChat login path, buttons that open the account login
 * and registration screens, and an agreement checkbox that must be ticked before WeChat login
 * starts. The WeChat path is a chain of callbacks. The auth code from WechatAuthManager goes to
 * requestWechatToken, and its openid and access token go to fetchWechatUserInfo. The profile goes
 * to registerWechatUser, and a response code of 1 there falls back to loginWithPassword. A loading
 * indicator is shown at the token request and hidden on each branch that ends the chain. The isBuy
 * flag read in init decides whether VipActivity opens after a non-VIP user signs in.
 */
package com.batch.compression.media.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.batch.compression.media.App;
import com.batch.compression.media.R;
import com.batch.compression.media.ViewIds;
import com.batch.compression.media.activity.PrivacyActivity;
import com.batch.compression.media.base.BaseActivity;
import com.batch.compression.media.util.PasswordHelper;
import com.batch.compression.media.util.UserManager;
import com.batch.compression.media.util.WechatAuthManager;
import com.batch.compression.media.loginAndVip.model.ApiModel;
import com.batch.compression.media.loginAndVip.model.User;
import com.batch.compression.media.loginAndVip.wechatpay.WechatLoginModel;
import com.batch.compression.media.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.h_2;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.HashMap;

import m.f.i.r;
import m.f.i.t;

import org.jetbrains.anko.internals.AnkoInternals;

public final class LoginMiddleActivity extends BaseActivity {

    /**
     * Shared holder for the static start helper; the static start method only delegates to it.
     */
    public static final Companion companion = new Companion();

    /**
     * Read from the "isBuy" intent extra in init. When true, a successful login or registration of
     * a user whose getIsVip() is 0 also opens VipActivity. The flag is also forwarded to
     * RegisterActivity and LoginActivity.
     */
    private boolean isBuy;

    /**
     * Created lazily by getViewById; it maps view ids to views already looked up, so repeated
     * lookups skip findViewById.
     */
    private HashMap viewCache;

    /**
     * 获取Code成功，获取Token
     */
    private final void requestWechatToken(String code) {
        // The indicator started here stays up through the token, user info and register or login
        // steps; each failure branch and each final success hides it.
        showLoading("");
        // Arrays.copyOf with length 3 only copies the three format arguments in order: app id,
        // secret and the auth code.
        String format = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", Arrays.copyOf(new Object[]{"", "", code}, 3));
        // On success the openid and access_token from the WechatLoginModel go on to
        // fetchWechatUserInfo without hiding the loading indicator. On error the chain stops here
        // with the indicator hidden and a toast.
        r.j(format).b(WechatLoginModel.class).to(h_2.c(this)).a(new Consumer<WechatLoginModel>() {
            public final void accept(WechatLoginModel wechatLoginModel) {
                LoginMiddleActivity loginMiddleActivity = LoginMiddleActivity.this;
                String openid = wechatLoginModel.openid;
                String accessToken = wechatLoginModel.access_token;
                loginMiddleActivity.fetchWechatUserInfo(openid, accessToken);
            }
        }, new Consumer<Throwable>() {
            public final void accept(Throwable throwable) {
                LoginMiddleActivity.this.hideLoading();
                Toast.makeText(LoginMiddleActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取Token成功，获取用户信息
     */
    private final void fetchWechatUserInfo(String openid, String accessToken) {
        // Builds the user info request from the token and openid obtained in requestWechatToken.
        String format = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", Arrays.copyOf(new Object[]{accessToken, openid}, 2));
        r.j(format).b(WechatUserInfo.class).to(h_2.c(this)).a(new Consumer<WechatUserInfo>() {
            public final void accept(WechatUserInfo wechatUserInfo) {
                // A non-empty errcode means the user info call failed, so the chain stops with a
                // toast. A null or empty errcode, as in a normal profile response without that
                // field, goes on to registration.
                CharSequence charSequence = wechatUserInfo.errcode;
                boolean isEmpty = false;
                if (charSequence != null) {
                    if (charSequence.length() == 0) {
                        isEmpty = true;
                    }
                    if (!isEmpty) {
                        Toast.makeText(LoginMiddleActivity.this, "", Toast.LENGTH_SHORT).show();
                        LoginMiddleActivity.this.hideLoading();
                        return;
                    }
                }
                // Loading stays visible here because registerWechatUser, or its fallback login,
                // hides it.
                LoginMiddleActivity.this.registerWechatUser(wechatUserInfo);
            }
        }, new Consumer<Throwable>() {
            public final void accept(Throwable throwable) {
                LoginMiddleActivity.this.hideLoading();
                Toast.makeText(LoginMiddleActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 用户如果已经注册了，就直接登录
     */
    private final void loginWithPassword(final String username, String password) {
        // Reached only as the fallback from registerWechatUser when the server answers code 1. The
        // encrypted password is kept so it can be stored on the saved User.
        final String encryptedPassword = PasswordHelper.encrypt(password);
        t param = r.o("api/dologin");
        param.r("appid", "");
        param.r("username", username);
        param.r("", encryptedPassword);
        Application application = App.getContext();
        param.r("packageName", application.getPackageName());
        param.b(ApiModel.class).to(h_2.c(this)).a(new Consumer<ApiModel>() {
            public final void accept(ApiModel apiModel) {
                LoginMiddleActivity.this.hideLoading();
                // Only code 200 counts as success. The user from getObj gets the encrypted
                // password, is saved via UserManager, and the screen closes. Any other code shows
                // the server message, or a fallback tip when the message is empty.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginMiddleActivity.this, "", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(encryptedPassword);
                    UserManager.getInstance().saveUser(user);
                    // finish comes before starting VipActivity, so going back from the VIP screen
                    // does not return to this screen.
                    LoginMiddleActivity.this.finish();
                    // Example: isBuy true with getIsVip() 0 opens VipActivity; isBuy false, or a
                    // user whose getIsVip() is 1, just closes.
                    if (LoginMiddleActivity.this.isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginMiddleActivity.this, VipActivity.class, new Pair[0]);
                    }
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LoginMiddleActivity.this.showErrorTip((QMUITopBarLayout) LoginMiddleActivity.this.getViewById(ViewIds.topBar), "");
                } else {
                    LoginMiddleActivity.this.showErrorTip((QMUITopBarLayout) LoginMiddleActivity.this.getViewById(ViewIds.topBar), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            public final void accept(Throwable throwable) {
                LoginMiddleActivity.this.hideLoading();
                LoginMiddleActivity.this.showErrorTip((QMUITopBarLayout) LoginMiddleActivity.this.getViewById(ViewIds.topBar), "");
            }
        });
    }

    /**
     * 获取用户信息，重新注册新用户
     */
    private final void registerWechatUser(final WechatUserInfo wechatUserInfo) {
        // The openid serves as the username and, once encrypted, as the password. The code-1
        // branch below relies on this by logging in with the openid for both.
        final String encryptedPassword = PasswordHelper.encrypt(wechatUserInfo.openid);
        t param = r.o("api/doRegister");
        param.r("appid", "");
        param.r("username", wechatUserInfo.openid);
        param.r("", encryptedPassword);
        // loginType is "2" here, while RegisterActivity sends "1" for its account form.
        param.r("loginType", "2");
        param.r("nickName", wechatUserInfo.nickname);
        Application application = App.getContext();
        param.r("packageName", application.getPackageName());
        param.b(ApiModel.class).to(h_2.c(this)).a(new Consumer<ApiModel>() {
            public final void accept(ApiModel apiModel) {
                // Unlike loginWithPassword, loading is hidden inside each branch, so the code-1
                // branch can keep it visible while the follow-up login runs.
                if (apiModel.getCode() == 200) {
                    LoginMiddleActivity.this.hideLoading();
                    Toast.makeText(LoginMiddleActivity.this, "", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(encryptedPassword);
                    UserManager.getInstance().saveUser(user);
                    LoginMiddleActivity.this.finish();
                    if (LoginMiddleActivity.this.isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginMiddleActivity.this, VipActivity.class, new Pair[0]);
                    }
                } else if (apiModel.getCode() == 1) {
                    LoginMiddleActivity loginMiddleActivity = LoginMiddleActivity.this;
                    String username = wechatUserInfo.openid;
                    String password = wechatUserInfo.openid;
                    loginMiddleActivity.loginWithPassword(username, password);
                } else {
                    LoginMiddleActivity.this.hideLoading();
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        LoginMiddleActivity.this.showErrorTip((QMUITopBarLayout) LoginMiddleActivity.this.getViewById(ViewIds.topBar), "");
                        return;
                    }
                    LoginMiddleActivity.this.showErrorTip((QMUITopBarLayout) LoginMiddleActivity.this.getViewById(ViewIds.topBar), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            // A failed request ends the chain with the loading hidden and a generic tip.
            public final void accept(Throwable throwable) {
                LoginMiddleActivity.this.hideLoading();
                LoginMiddleActivity.this.showErrorTip((QMUITopBarLayout) LoginMiddleActivity.this.getViewById(ViewIds.topBar), "");
            }
        });
    }

    /**
     * Static entry point that forwards to Companion.start, which ignores a null context.
     */
    public static final void start(Context context, boolean isBuy) {
        companion.start(context, isBuy);
    }

    private final void startWechatLogin() {
        // The checkbox's state is its selected flag, toggled in onItemBtnClick. If it is not
        // selected, a tip is shown and no WeChat request is made.
        ImageView imageView = (ImageView) getViewById(ViewIds.agree);
        if (!imageView.isSelected()) {
            showNormalTip((QMUITopBarLayout) getViewById(ViewIds.topBar), "");
            return;
        }
        // The manager is initialised every time login starts, right before getInstance is used.
        WechatAuthManager.init(this, "");
        WechatAuthManager.getInstance().login(new WechatAuthManager.WechatAuthListener() {
            @Override
            public void onCancel() {
                // Cancel and error only show a toast; no loading has been shown yet, so nothing
                // needs hiding.
                Toast.makeText(LoginMiddleActivity.this.mContext, "", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError() {
                Toast.makeText(LoginMiddleActivity.this.mContext, "", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String code) {
                // Only this callback continues the chain, by exchanging the code for a token.
                LoginMiddleActivity.this.requestWechatToken(code);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_middle_activity;
    }

    /**
     * Lookups are cached per id. A null result from findViewById is stored too, but a null cache
     * hit is treated as a miss, so that id is searched again next time.
     */
    public View getViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(id, findViewById);
        return findViewById;
    }

    @SuppressLint({""})
    @Override
    protected void init() {
        ((QMUITopBarLayout) getViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                LoginMiddleActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) getViewById(ViewIds.topBar)).setBackgroundAlpha(0);
        // Defaults to false when the extra is absent, for example if the activity was started
        // without Companion.start.
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
        // 字符串为空时隐藏微信登录按钮
        if (("".length() == 0)) {
            getViewById(ViewIds.wechat).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 注册成功返回时关闭当前页面
        if (RESULT_OK == resultCode && 100 == requestCode) {
            // Request code 100 is the one RegisterActivity.Companion.start uses, and
            // RegisterActivity sets RESULT_OK only after a successful registration, so this screen
            // closes behind it.
            finish();
        }
    }

    /**
     * Dispatches clicks by comparing the clicked view with the cached views. The agreement layout
     * toggles the checkbox's selected state and swaps its image, keeping it consistent with what
     * startWechatLogin tests.
     */
    public final void onItemBtnClick(View view) {
        if (Intrinsics.areEqual(view, getViewById(ViewIds.wechat))) {
            startWechatLogin();
        } else if (Intrinsics.areEqual(view, getViewById(ViewIds.register))) {
            RegisterActivity.companion.start(this, this.isBuy);
        } else if (Intrinsics.areEqual(view, getViewById(ViewIds.login))) {
            LoginActivity.companion.start(this, this.isBuy);
        } else if (Intrinsics.areEqual(view, getViewById(ViewIds.agreeLayout))) {
            ImageView agree = (ImageView) getViewById(ViewIds.agree);
            agree.setSelected(!agree.isSelected());
            agree.setImageResource(agree.isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (Intrinsics.areEqual(view, getViewById(ViewIds.privacyPolicy))) {
            // PrivacyPageLauncher gets 0 for the privacy policy and 1 for the user agreement, the
            // same mapping RegisterActivity uses.
            PrivacyActivity.PrivacyPageLauncher.start(this, 0);
        } else if (Intrinsics.areEqual(view, getViewById(ViewIds.userAgreement))) {
            PrivacyActivity.PrivacyPageLauncher.start(this, 1);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context, boolean isBuy) {
            // A null context is ignored. Otherwise isBuy is passed as the "isBuy" extra that init
            // reads.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, LoginMiddleActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }
}
