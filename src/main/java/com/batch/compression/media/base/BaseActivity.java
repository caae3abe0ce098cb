/*
 * Base screen that sets the layout from getLayoutId, then runs three empty hooks, init, initView
 * and initViews, in that order, so subclasses override whichever they use. Back presses go through
 * handleBack. One loading dialog and short-lived tip dialogs are shown with QMUI.
 */
package com.batch.compression.media.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        init();
        initView();
        initViews();
    }

    protected void init() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    @Override
    public void onBackPressed() {
        // Routing back through handleBack lets subclasses refuse leaving, as the picture screen
        // does during compression.
        handleBack();
    }

    protected void handleBack() {
        finish();
    }

    public void showLoading(String msg) {
        // Dismissing first keeps only the newest loading dialog referenced, so hideLoading closes
        // the one on screen.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg).create();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showErrorTip(QMUITopBarLayout topBar, String msg) {
        showTip(topBar, msg, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    public void showNormalTip(QMUITopBarLayout topBar, String msg) {
        showTip(topBar, msg, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    private void showTip(QMUITopBarLayout topBar, String msg, int iconType) {
        QMUITipDialog tipDialog = new QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(msg).create();
        tipDialog.show();
        // Posting through the top bar dismisses the tip on the UI thread after 1500 ms.
        topBar.postDelayed(tipDialog::dismiss, 1500);
    }
}
