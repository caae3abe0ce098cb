/*
 * Shows a grid of picked videos, compresses each one at the quality chosen by a radio button and
 * reports progress as text on every item. The video list comes from the launching intent's
 * "selectData" extra, and the picker launched from the top bar can replace it. The start button
 * runs compressVideos and hides the controls. Listener callbacks then update each item's tip and
 * add to compressedCount. handleBack reads that count and the start button's visibility to decide
 * whether leaving is allowed.
 */
package com.batch.compression.media.activity

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.batch.compression.media.App
import com.batch.compression.media.R
import com.batch.compression.media.adapter.VideoAdapter
import com.batch.compression.media.base.BaseActivity
import com.batch.compression.media.entity.MediaModel
import com.batch.compression.media.util.MediaUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.vincent.videocompressor.h_2

/**
视频压缩
 */
class CompressVideosActivity : BaseActivity() {

    /**
     * Assigned in initViews only after a non-empty selection is found.
     */
    private lateinit var adapter: VideoAdapter
    /**
     * Counts items that have ended, whether they succeeded, failed or were skipped. handleBack
     * compares it with the adapter's item count.
     */
    private var compressedCount: Int = 0
    /**
     * Keyed by view id, and only created on the first findCachedView call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // The picker's result replaces the adapter's list
    private val pickMediaLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A cancelled result or a result without data leaves the current list in place.
        if (it.resultCode == RESULT_OK && it.data != null) {
            adapter.setList(it.data!!.getParcelableArrayListExtra<MediaModel>("selectData"))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_compress_videos
    }

    override fun handleBack() {
        // Back is refused only while some items are unfinished and the start button is hidden. For
        // example, with 3 items, 2 ended and the button GONE, the toast shows and the activity
        // stays. Before starting, the button is visible, so back proceeds.
        if (compressedCount < adapter.itemCount) {
            if ((findCachedView(R.id.ib_compress_videos_start) as QMUIAlphaImageButton).visibility == View.GONE) {
                Toast.makeText(this, "正在压缩，请稍后！", Toast.LENGTH_SHORT).show()
                return
            }
        }
        super.handleBack()
    }

    override fun initViews() {
        //标题栏
        (findCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("视频压缩")
        (findCachedView(R.id.topBar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener { handleBack() }
        (findCachedView(R.id.topBar) as QMUITopBarLayout).addRightTextButton("添加视频", R.id.top_bar_right_text)
                .setOnClickListener {
                    // The current list is sent under the same "selectData" key that the launcher
                    // callback reads back.
                    pickMediaLauncher.launch(Intent(this@CompressVideosActivity, PickerMediaActivity::class.java).apply {
                        putExtra("flag", 4)
                        putExtra("type", "video")
                        putExtra("isResultCallback", true)
                        putExtra("selectMax", 20)
                        putParcelableArrayListExtra("selectData", adapter.getSelectData())
                    })
                }

        // A missing or empty selection closes the activity, and the return stops the adapter from
        // being built.
        val selectData = intent.getParcelableArrayListExtra<MediaModel>("selectData")
        if (selectData == null || selectData.isEmpty()) {
            finish()
            return
        }
        adapter = VideoAdapter(selectData)
        (findCachedView(R.id.recycler_compress_videos) as RecyclerView).layoutManager = GridLayoutManager(this, 3)
        (findCachedView(R.id.recycler_compress_videos) as RecyclerView).adapter = adapter
        ((findCachedView(R.id.recycler_compress_videos) as RecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        (findCachedView(R.id.ib_compress_videos_start) as QMUIAlphaImageButton).setOnClickListener {
            // If neither radio button is checked, nothing is compressed, but the controls below
            // are still hidden.
            when {
                (findCachedView(R.id.rb_compress_videos1) as RadioButton).isChecked -> compressVideos(1)
                (findCachedView(R.id.rb_compress_videos2) as RadioButton).isChecked -> compressVideos(2)
            }
            (findCachedView(R.id.ib_compress_videos_start) as QMUIAlphaImageButton).visibility = View.GONE
            (findCachedView(R.id.cv_compress_videos) as CardView).visibility = View.GONE
            (findCachedView(R.id.topBar) as QMUITopBarLayout).removeAllRightViews()
        }
    }

    /**
     * Quality 1 goes to h_2.b and any other value goes to h_2.a.
     */
    private fun compressVideos(compressQuality: Int) {
        adapter.data.forEach {
            // Despite its name, this holds the item's adapter position, which is used both for
            // redraws and in the output name.
            var viewHolder = adapter.getItemPosition(it)
            var path = it.path
            // Any path containing "compress" anywhere, directories included, is skipped. It still
            // counts as ended so the total can be reached.
            if (path.contains("compress")) {
                it.tip = "不能二次压缩哦~"
                adapter.notifyItemChanged(viewHolder)
                compressedCount++
                return@forEach
            }
            // The timestamp plus the position keeps each output name distinct, within a run as well as
            // from earlier runs, for example "compress_1700000000000.mp4".
            val compressPath = App.getContext().getOutputDir() + "/compress_" + (System.currentTimeMillis() + viewHolder) + ".mp4"
            // The callbacks capture this item, its position and its output path.
            val listener = object : h_2.a {
                override fun onStart() {
                    it.tip = "准备压缩..."
                    adapter.notifyItemChanged(viewHolder)
                }

                // toInt truncates, so 42.9 shows as "42%".
                override fun a(percent: Float) {
                    it.tip = "正在压缩${percent.toInt()}%"
                    adapter.notifyItemChanged(viewHolder)
                }

                // Only a successful output is handed to MediaUtils.scanMediaFile. This callback
                // and b each add one, so every item counts once when it ends.
                override fun c() {
                    it.tip = "压缩成功！"
                    adapter.notifyItemChanged(viewHolder)
                    MediaUtils.scanMediaFile(this@CompressVideosActivity, compressPath)
                    compressedCount++
                }

                override fun b() {
                    it.tip = "压缩失败！"
                    adapter.notifyItemChanged(viewHolder)
                    compressedCount++
                }
            }
            if (compressQuality == 1) {
                h_2.b(it.path, compressPath, listener)
            } else {
                h_2.a(it.path, compressPath, listener)
            }
        }
    }

    // Looks a view up once and keeps it for later calls
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null result is stored, but it reads as missing, so the lookup is repeated on the next
        // call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

}
