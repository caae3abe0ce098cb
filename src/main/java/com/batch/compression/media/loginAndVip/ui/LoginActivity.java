/*
 * Account and password login screen. init adds a back button and reads the isBuy flag, and
 * loginAction, the click entry, calls submitLogin. It hashes the password, hands account, hash and
 * package name to the call chain, and shows a loading dialog that both callbacks hide. On code 200
 * the user and its hash are saved, the screen finishes with RESULT_OK, and a buying non-VIP user
 * moves on to VipActivity. Any other code shows the returned message.
 */
package com.batch.compression.media.loginAndVip.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.batch.compression.media.App;
import com.batch.compression.media.R;
import com.batch.compression.media.ViewIds;
import com.batch.compression.media.base.BaseActivity;
import com.batch.compression.media.loginAndVip.model.ApiModel;
import com.batch.compression.media.loginAndVip.model.User;
import com.batch.compression.media.util.PasswordHelper;
import com.batch.compression.media.util.UserManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.h_2;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;
import kotlin.TuplesKt;

import m.f.i.r;
import m.f.i.t;

import org.jetbrains.anko.internals.AnkoInternals;

public final class LoginActivity extends BaseActivity {

    public static final Companion companion = new Companion();

    /**
     * Set from the isBuy extra; it only decides whether a non-VIP user is sent to VipActivity
     * after login.
     */
    private boolean isBuy;

    /**
     * 账号密码登录
     */
    private void submitLogin() {
        String account = ((EditText) findViewById(ViewIds.etAccount)).getText().toString();
        String password = ((EditText) findViewById(ViewIds.etPassword)).getText().toString();
        showLoading("");
        // Held in a final local so the success callback can store this same hash on the user.
        final String encryptedPassword = PasswordHelper.encrypt(password);
        t param = r.o("api/dologin");
        param.r("appid", "");
        param.r("username", account);
        param.r("", encryptedPassword);
        param.r("packageName", App.getContext().getPackageName());
        param.b(ApiModel.class).to(h_2.c(this)).a(new Consumer<ApiModel>() {
            public void accept(ApiModel apiModel) {
                hideLoading();
                if (apiModel.getCode() == 200) {
                    User user = apiModel.getObj();
                    user.setPassword(encryptedPassword);
                    UserManager.getInstance().saveUser(user);
                    setResult(RESULT_OK);
                    finish();
                    // isVip 0 with isBuy set opens the VIP screen; a VIP user or a plain login
                    // just returns.
                    if (isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                } else {
                    showErrorTip(findViewById(ViewIds.topBar), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            public void accept(Throwable throwable) {
                hideLoading();
                showErrorTip(findViewById(ViewIds.topBar), "");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBar = findViewById(ViewIds.topBar);
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(view -> finish());
        topBar.setBackgroundAlpha(0);
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is not used.
     */
    public final void loginAction(View view) {
        submitLogin();
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Activity activity, boolean isBuy) {
            if (activity != null) {
                // Request code 100 lets the caller match the result; a null activity starts
                // nothing.
                AnkoInternals.internalStartActivityForResult(activity, LoginActivity.class, 100, new Pair[]{TuplesKt.to("isBuy", isBuy)});
            }
        }
    }
}
