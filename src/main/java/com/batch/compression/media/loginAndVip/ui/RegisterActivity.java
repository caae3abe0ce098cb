/*
 * Collects an account, password and confirmation, checks them locally, then posts a registration
 * request and stores the returned user. Checking stops at the first failing rule and shows a tip
 * in the top bar; the request goes out only after the agreement checkbox is ticked. On success the
 * screen sets RESULT_OK and finishes, which LoginMiddleActivity uses to close itself too. When the
 * isBuy extra is true and the new user has getIsVip() 0, VipActivity is also opened.
 */
package com.batch.compression.media.loginAndVip.ui;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.batch.compression.media.App;
import com.batch.compression.media.R;
import com.batch.compression.media.ViewIds;
import com.batch.compression.media.activity.PrivacyActivity;
import com.batch.compression.media.base.BaseActivity;
import com.batch.compression.media.util.PasswordHelper;
import com.batch.compression.media.util.UserManager;
import com.batch.compression.media.loginAndVip.model.ApiModel;
import com.batch.compression.media.loginAndVip.model.User;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.h_2;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import m.f.i.r;
import m.f.i.t;

import org.jetbrains.anko.internals.AnkoInternals;

public final class RegisterActivity extends BaseActivity {

    public static final Companion companion = new Companion();

    /**
     * Read from the "isBuy" extra in init. It decides whether VipActivity opens after a successful
     * registration of a non-VIP user.
     */
    private boolean isBuy;

    /**
     * Lazily built id-to-view cache used by getViewById.
     */
    private HashMap viewCache;

    /**
     * 注册
     */
    private final void submitRegister() {
        EditText editText = (EditText) getViewById(ViewIds.etAccount);
        final String account = editText.getText().toString();
        EditText editText2 = (EditText) getViewById(ViewIds.etPassword);
        String password = editText2.getText().toString();
        EditText editText3 = (EditText) getViewById(ViewIds.etPassword1);
        String confirmPassword = editText3.getText().toString();
        // Checks run in a fixed order and the first failure wins: empty account, account shorter
        // than 6, empty password, password shorter than 6, mismatched confirmation, then unticked
        // agreement. Example: a 5-character account fails the length check even if the passwords
        // also differ.
        if ((account.length() == 0)) {
            showNormalTip((QMUITopBarLayout) getViewById(ViewIds.topBar), "");
        } else if (account.length() < 6) {
            showNormalTip((QMUITopBarLayout) getViewById(ViewIds.topBar), "\u8d26\u53f7\u7684\u957f\u5ea6\u4e0d\u80fd\u5c11\u4e8e6\u4e2a\u5b57\u7b26");
        } else if ((password.length() == 0)) {
            showNormalTip((QMUITopBarLayout) getViewById(ViewIds.topBar), "");
        } else if (password.length() < 6) {
            showNormalTip((QMUITopBarLayout) getViewById(ViewIds.topBar), "\u5bc6\u7801\u7684\u957f\u5ea6\u4e0d\u80fd\u5c11\u4e8e6\u4e2a\u5b57\u7b26");
        } else if (!Intrinsics.areEqual(password, confirmPassword)) {
            showNormalTip((QMUITopBarLayout) getViewById(ViewIds.topBar), "");
        } else {
            ImageView imageView = (ImageView) getViewById(ViewIds.agree);
            if (!imageView.isSelected()) {
                showNormalTip((QMUITopBarLayout) getViewById(ViewIds.topBar), "");
                return;
            }
            // Loading shows only after every check passes; both consumers hide it first.
            showLoading("");
            final String encryptedPassword = PasswordHelper.encrypt(password);
            t param = r.o("api/doRegister");
            param.r("appid", "");
            param.r("username", account);
            param.r("", encryptedPassword);
            // loginType "1" distinguishes this account-form registration from the "2" sent by the
            // WeChat path in LoginMiddleActivity.
            param.r("loginType", "1");
            Application application = App.getContext();
            param.r("packageName", application.getPackageName());
            param.b(ApiModel.class).to(h_2.c(this)).a(new Consumer<ApiModel>() {
                public final void accept(ApiModel apiModel) {
                    RegisterActivity.this.hideLoading();
                    // On code 200 the returned user gets the encrypted password and is saved via
                    // UserManager. RESULT_OK is set before finish so the caller, started with
                    // request code 100, can close as well.
                    if (apiModel.getCode() == 200) {
                        Toast.makeText(RegisterActivity.this, "", Toast.LENGTH_LONG).show();
                        User user = apiModel.getObj();
                        user.setPassword(encryptedPassword);
                        UserManager.getInstance().saveUser(user);
                        RegisterActivity.this.setResult(RESULT_OK);
                        RegisterActivity.this.finish();
                        if (RegisterActivity.this.isBuy && user.getIsVip() == 0) {
                            AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                        }
                    } else if (apiModel.getCode() == 1) {
                        RegisterActivity.this.showErrorTip((QMUITopBarLayout) RegisterActivity.this.getViewById(ViewIds.topBar), "");
                    } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                        RegisterActivity.this.showErrorTip((QMUITopBarLayout) RegisterActivity.this.getViewById(ViewIds.topBar), apiModel.getMsg());
                    } else {
                        RegisterActivity.this.showErrorTip((QMUITopBarLayout) RegisterActivity.this.getViewById(ViewIds.topBar), "");
                    }
                }
            }, new Consumer<Throwable>() {
                public final void accept(Throwable throwable) {
                    RegisterActivity.this.hideLoading();
                    RegisterActivity.this.showErrorTip((QMUITopBarLayout) RegisterActivity.this.getViewById(ViewIds.topBar), "");
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_register_activity;
    }

    /**
     * Same caching as in LoginMiddleActivity: a null lookup result is stored but treated as a
     * miss, so it is retried on the next call.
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

    @Override
    protected void init() {
        ((QMUITopBarLayout) getViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) getViewById(ViewIds.topBar)).setBackgroundAlpha(0);
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Dispatches clicks by comparing the clicked view with the cached views. The agreement toggle
     * updates both the selected flag checked by submitRegister and the checkbox image.
     */
    public final void registerAction(View view) {
        if (Intrinsics.areEqual(view, getViewById(ViewIds.register))) {
            submitRegister();
        } else if (Intrinsics.areEqual(view, getViewById(ViewIds.agreeLayout))) {
            ImageView agree = (ImageView) getViewById(ViewIds.agree);
            agree.setSelected(!agree.isSelected());
            agree.setImageResource(agree.isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (Intrinsics.areEqual(view, getViewById(ViewIds.privacyPolicy)) || Intrinsics.areEqual(view, getViewById(ViewIds.userAgreement))) {
            // 0 opens the privacy policy and 1 the user agreement, matching LoginMiddleActivity.
            PrivacyActivity.PrivacyPageLauncher.start(this, Intrinsics.areEqual(view, getViewById(ViewIds.privacyPolicy)) ? 0 : 1);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Activity activity, boolean isBuy) {
            if (activity != null) {
                // Starts this screen for result with request code 100, which
                // LoginMiddleActivity.onActivityResult checks; a null activity is ignored.
                AnkoInternals.internalStartActivityForResult(activity, RegisterActivity.class, 100, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }
}
