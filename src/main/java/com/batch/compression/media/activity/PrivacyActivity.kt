/*
 * Shows the privacy policy or the user agreement, chosen by the intent's type extra, with a
 * matching title and the loaded text in one text view.
 */
package com.batch.compression.media.activity

import android.content.Context
import com.batch.compression.media.R
import com.batch.compression.media.base.BaseActivity
import com.batch.compression.media.loginAndVip.model.PolicyModel
import com.rxjava.rxlife.h_2
import kotlinx.android.synthetic.main.activity_privacy.*
import m.f.i.r
import org.jetbrains.anko.startActivity

/**
隐私政策(type 0)和用户协议(type 1)
 */
class PrivacyActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun initView() {
        // A missing extra defaults to 0, the privacy policy; any non-zero value shows the
        // agreement.
        val type = intent.getIntExtra("type", 0)
        topBar.setTitle(if (type == 0) "隐私政策" else "用户协议")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        r.o("api/getPrivacy").r("type", type).b(PolicyModel::class.java).to(h_2.c(this)).a({
            // A non-success code puts the returned msg in place of content; the error callback
            // leaves the text as it is and pops a failure tip.
            tv_privacy_content.text = if (it.code == PolicyModel.SUCCESSCODE) it.obj.privContent else it.msg
        }, { showErrorTip(topBar, "加载失败") })
    }

    companion object PrivacyPageLauncher {
        fun start(context: Context, type: Int) {
            context.startActivity<PrivacyActivity>("type" to type)
        }
    }
}
