/*
 * Shows a feedback screen: the top bar's back button closes it, and the submit button shows a
 * thank-you toast and then closes it. The code reads no input before closing.
 */
package com.batch.compression.media.activity

import android.widget.Toast
import com.batch.compression.media.R
import com.batch.compression.media.base.BaseActivity
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        topBar.apply {
            setTitle("给点意见")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        submitFeedback.apply {
            setOnClickListener {
                Toast.makeText(this@FeedbackActivity, "谢谢您的宝贵意见~", Toast.LENGTH_LONG)
                    .show()
                finish()
            }
        }

    }

}
