/*
 * Shows the selected pictures in a three-column grid and, once start is pressed, re-encodes each
 * as JPEG into the app's output folder on one background thread. Each item's result is posted to
 * the UI thread. There the tip is written, the cell is redrawn, a successful file is registered
 * with the media scanner and compressedCount is raised. handleBack reads that counter and the
 * start button's visibility to refuse leaving while work runs.
 */
package com.batch.compression.media.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.batch.compression.media.App
import com.batch.compression.media.R
import com.batch.compression.media.adapter.VideoAdapter
import com.batch.compression.media.base.BaseActivity
import com.batch.compression.media.entity.MediaModel
import com.batch.compression.media.util.MediaUtils
import kotlinx.android.synthetic.main.activity_compress_videos.*
import java.io.FileOutputStream

/**
图片压缩
 */
class CompressPicturesActivity : BaseActivity() {

    private lateinit var adapter: VideoAdapter
    /**
     * Counts items that have reported, success or not; it is only read and written on the UI
     * thread.
     */
    private var compressedCount: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_compress_videos
    }

    override fun handleBack() {
        // Leaving is blocked only after start hid the button and before every item has reported;
        // e.g. with 3 items and 2 done, back shows the toast and stays.
        if (compressedCount < adapter.itemCount && ib_compress_videos_start.visibility == View.GONE) {
            Toast.makeText(this, "正在压缩，请稍后！", Toast.LENGTH_SHORT).show()
            return
        }
        super.handleBack()
    }

    override fun initViews() {
        topBar.setTitle("图片压缩")
        topBar.addLeftBackImageButton().setOnClickListener { handleBack() }

        val selectData = intent.getParcelableArrayListExtra<MediaModel>("selectData")
        if (selectData == null || selectData.isEmpty()) {
            finish()
            return
        }
        adapter = VideoAdapter(selectData)
        recycler_compress_videos.layoutManager = GridLayoutManager(this, 3)
        recycler_compress_videos.adapter = adapter

        ib_compress_videos_start.setOnClickListener {
            when {
                rb_compress_videos1.isChecked -> compressPictures(1)
                rb_compress_videos2.isChecked -> compressPictures(2)
            }
            ib_compress_videos_start.visibility = View.GONE
            cv_compress_videos.visibility = View.GONE
        }
    }

    private fun compressPictures(compressQuality: Int) {
        // Option 1 maps to JPEG quality 30 and any other value to 60.
        val jpegQuality = if (compressQuality == 1) 30 else 60
        Thread {
            adapter.data.forEachIndexed { position, it ->
                // The position keeps the names within a run apart
                val compressPath = App.getContext().getOutputDir() + "/compress_" + (System.currentTimeMillis() + position) + ".jpg"
                val tip = when {
                    // Paths containing "compress", such as earlier outputs, are never decoded
                    // again and get the skip tip instead.
                    it.path.contains("compress") -> "不能二次压缩哦~"
                    compressPicture(it.path, compressPath, jpegQuality) -> "压缩成功！"
                    else -> "压缩失败！"
                }
                runOnUiThread {
                    it.tip = tip
                    adapter.notifyItemChanged(position)
                    if (tip == "压缩成功！") {
                        MediaUtils.scanMediaFile(this, compressPath)
                    }
                    compressedCount++
                }
            }
        }.start()
    }

    private fun compressPicture(path: String, compressPath: String, jpegQuality: Int): Boolean {
        // A file the decoder cannot read yields null, which counts as a failure rather than an
        // exception.
        val bitmap = BitmapFactory.decodeFile(path) ?: return false
        return FileOutputStream(compressPath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, it) }
    }
}
