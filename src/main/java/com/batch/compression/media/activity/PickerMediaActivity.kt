/*
 * Lets the user pick images or videos from a three-column grid and hands the selection on. The
 * launching Intent carries the type, the selection limits, an optional preselected list, a
 * result-mode switch and a flag. initView reads them, builds the MediaAdapter, wires the confirm
 * button and then calls requestStoragePermission. Its success callback loads media on a background
 * thread and posts the list to the adapter on the UI thread. The adapter calls back into
 * updateSelectCount and onMaxCountReached. On confirm, the selection is either returned as the
 * activity result or forwarded to the screen chosen by flag, and the activity finishes.
 */
package com.batch.compression.media.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.batch.compression.media.R
import com.batch.compression.media.activity.video.CropActivity
import com.batch.compression.media.activity.video.CutterActivity
import com.batch.compression.media.activity.video.SplicingActivity
import com.batch.compression.media.adapter.MediaAdapter
import com.batch.compression.media.base.BaseActivity
import com.batch.compression.media.entity.MediaModel
import com.batch.compression.media.util.MediaLoader
import g.e.a.e_2
import g.e.a.f_2
import g.e.a.k_2
import kotlinx.android.synthetic.main.activity_picker_media.*
import org.jetbrains.anko.startActivity

class PickerMediaActivity : BaseActivity(), MediaAdapter.AdapterListener {
    /**
     * initView overwrites this from the required "type" extra, and any value other than "image" is
     * treated as video throughout.
     */
    private var type: String = "image"
    private lateinit var adapter: MediaAdapter
    /**
     * When true, confirm returns the selection through setResult instead of opening another
     * screen; only launchForResult sets it.
     */
    private var resultCallback: Boolean = false
    /**
     * Chooses the destination when not in result mode: 1 compress pictures, 2 compress videos, 3
     * crop, 4 splice, 5 cut. Any other value, including the default 0, just finishes.
     */
    private var flag: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    override fun initView() {
        topBar.apply {
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        // The !! makes the "type" extra mandatory; every Launcher method supplies it.
        type = intent.getStringExtra("type")!!
        resultCallback = intent.getBooleanExtra("isResultCallback", resultCallback)
        flag = intent.getIntExtra("flag", flag)
        when (type) {
            "image" -> topBar.apply { setTitle("选择图片") }
            else -> topBar.apply { setTitle("选择视频") }
        }
        // Only launchForResult sends a preselected list, so with the other launchers this is null.
        val list = intent.getParcelableArrayListExtra<MediaModel>("selectData")
        adapter = MediaAdapter(arrayListOf(), list).apply {
            // selectMax falls back to 1 here. launchSingle and launchForResult send no selectMin,
            // so it stays at 1.
            selectMax = intent.getIntExtra("selectMax", 1)
            selectMin = intent.getIntExtra("selectMin", 1)
            setAdapterListener(this@PickerMediaActivity)
        }
        recycler_picker_media.apply {
            layoutManager = GridLayoutManager(this@PickerMediaActivity, 3)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = this@PickerMediaActivity.adapter
        }
        // Sets the badge and button state from any preselected items before the user touches the
        // grid.
        updateSelectCount(adapter.selectData.size)
        tv_picker_picture_sure.apply {
            setOnClickListener {
                // For example, launchFixedCount with 3 sets both limits to 3, so confirming with 2
                // selected shows the minimum toast and keeps the screen open.
                val selectedCount = adapter.selectCount
                if (selectedCount < adapter.selectMin) {
                    showMinCountToast()
                    return@setOnClickListener
                }
                if (resultCallback) {
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("selectData", adapter.selectData)
                    setResult(RESULT_OK, intent)
                } else {
                    // flag picks the screen that receives the selection
                    when (flag) {
                        1 -> startActivity<CompressPicturesActivity>(
                            "selectData" to adapter.selectData
                        )
                        2 -> startActivity<CompressVideosActivity>("selectData" to adapter.selectData)
                        // Crop and cutter receive a single path, taken from the first selected
                        // item.
                        3 -> startActivity<CropActivity>("videoPath" to adapter.selectData[0].path)
                        4 -> startActivity<SplicingActivity>("selectData" to adapter.selectData)
                        5 -> startActivity<CutterActivity>("videoPath" to adapter.selectData[0].path)
                    }
                }
                // Reached on every path past the minimum check, even when flag matches no branch.
                finish()
            }

        }
        // Media loads only from the success callback below, so the grid stays empty until then.
        requestStoragePermission()
    }

    private fun requestStoragePermission() {
        val permissions = k_2.h(this)
        permissions.e(f_2.a.a)
        permissions.f(
            object : e_2 {
                override fun a(permissions: List<String>, allGranted: Boolean) {
                    // When allGranted is true the media loads; otherwise a failure toast is shown
                    // and nothing loads.
                    if (allGranted) {
                        loadMedia()
                    } else {
                        Toast.makeText(this@PickerMediaActivity, "访问相册失败", Toast.LENGTH_LONG)
                            .show()
                    }
                }

                // Runs the interface's default b first and then shows the same failure toast.
                override fun b(permissions: List<String>, neverAsked: Boolean) {
                    super.b(permissions, neverAsked)
                    Toast.makeText(this@PickerMediaActivity, "访问相册失败", Toast.LENGTH_LONG).show()
                }

            }
        )
    }

    private fun loadMedia() {
        showLoading("")
        // MediaLoader runs on a plain background thread. Adapter and view updates are posted with
        // runOnUiThread because views may only be touched on the main thread, and each branch
        // hides the loading indicator shown just before.
        Thread {
            when (type) {
                "image" -> MediaLoader.loadImages(this@PickerMediaActivity,
                    object : MediaLoader.LoadCallback {
                        override fun onLoaded(list: ArrayList<MediaModel>) {
                            runOnUiThread {
                                hideLoading()
                                adapter.setList(list)
                                updateEmptyView()
                            }
                        }
                    })
                else -> MediaLoader.loadVideos(this@PickerMediaActivity,
                    object : MediaLoader.LoadCallback {
                        override fun onLoaded(list: ArrayList<MediaModel>) {
                            runOnUiThread {
                                hideLoading()
                                adapter.setList(list)
                                updateEmptyView()
                            }
                        }
                    })
            }
        }.start()
    }

    private fun updateEmptyView() {
        // The empty-state image is visible only when the adapter holds no items after loading.
        iv_picker_media.visibility =
            if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    /**
     * Called by the adapter and once from initView. Zero hides the count badge and disables
     * confirm; any positive count shows the badge and enables confirm.
     */
    override fun updateSelectCount(count: Int) {
        if (count > 0) {
            tv_picker_picture_count.apply {
                visibility = View.VISIBLE
                text = count.toString()
            }
            tv_picker_picture_sure.apply {
                isEnabled = true
                text = "已完成"
            }
        } else {
            tv_picker_picture_count.visibility = View.GONE
            tv_picker_picture_sure.apply {
                isEnabled = false
                text = "请选择"
            }
        }
    }

    /**
     * Called by the adapter when the selection hits selectMax; the wording follows type.
     */
    override fun onMaxCountReached() {
        Toast.makeText(
            this,
            when (type) {
                "image" -> "最多${adapter.selectMax}张图片！"
                else -> "最多${adapter.selectMax}个视频！"
            }, Toast.LENGTH_LONG
        ).show()
    }

    private fun showMinCountToast() {
        Toast.makeText(
            this,
            when (type) {
                "image" -> "最少${adapter.selectMin}张图片！"
                else -> "最少${adapter.selectMin}个视频！"
            }, Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Entry points that package the extras initView reads.
     */
    companion object Launcher {
        interface SelectCallback {
            fun onResult(selected: ArrayList<MediaModel>)
        }

        /**
         * Sends selectMax 1 and no selectMin, which falls back to 1, so exactly one item must be
         * picked.
         */
        fun launchSingle(activity: ComponentActivity, flag: Int, type: String) {
            activity.startActivity<PickerMediaActivity>(
                "type" to type,
                "selectMax" to 1,
                "flag" to flag
            )
        }

        /**
         * Allows 1 to 20 items.
         */
        fun launchDefault(activity: ComponentActivity, flag: Int, type: String) {
            launch(activity, flag, 20, 1, type)
        }

        fun launch(
            activity: ComponentActivity,
            flag: Int,
            selectMax: Int,
            selectMin: Int,
            type: String
        ) {
            activity.startActivity<PickerMediaActivity>(
                "type" to type,
                "selectMax" to selectMax,
                "selectMin" to selectMin,
                "flag" to flag
            )
        }

        /**
         * Opens in result mode with up to 20 items and a minimum that falls back to 1. No flag is
         * sent, which is harmless because result mode skips the flag switch. The given list
         * preloads the adapter's selection, and SelectResultHandler passes the returned list to
         * callback.
         */
        fun launchForResult(
            activity: ComponentActivity,
            type: String,
            selectData: ArrayList<MediaModel>,
            callback: SelectCallback
        ) {
            val i = Intent(activity, PickerMediaActivity::class.java)
            i.putExtra("isResultCallback", true)
            i.putExtra("type", type)
            i.putExtra("selectMax", 20)
            i.putParcelableArrayListExtra("selectData", selectData)
            activity.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                SelectResultHandler(callback)
            ).launch(i)
        }

        /**
         * Using fixedCount as both limits forces exactly that many items.
         */
        fun launchFixedCount(
            activity: ComponentActivity,
            flag: Int,
            fixedCount: Int,
            type: String
        ) {
            launch(activity, flag, fixedCount, fixedCount, type)
        }

        private class SelectResultHandler(
            private val callback: SelectCallback
        ) : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                // A cancelled result or one without data ends without calling the callback.
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    val selectData = result.data!!.getParcelableArrayListExtra<MediaModel>(
                        "selectData"
                    )
                    callback.onResult(selectData)
                }
            }
        }
    }


}
