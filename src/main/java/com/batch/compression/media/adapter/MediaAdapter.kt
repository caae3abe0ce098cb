/*
 * Lists media file names and keeps the chosen items in selectData, which starts as a copy of the
 * preselected list. Each tap toggles an item inside the click listener set in onBindViewHolder and
 * redraws that cell green or grey. It then reports the new count, or a full selection, to the
 * optional listener.
 */
package com.batch.compression.media.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.batch.compression.media.R
import com.batch.compression.media.entity.MediaModel
import kotlinx.android.synthetic.main.item_media.view.*
import java.io.File

/**
 * 媒体选择列表，点击切换选中，选满 selectMax 后不再选中
 */
class MediaAdapter(private var data: ArrayList<MediaModel>, preselected: ArrayList<MediaModel>?) :
    RecyclerView.Adapter<MediaAdapter.Holder>() {
    var selectMax = 1
    var selectMin = 1
    /**
     * Copied, so toggling never changes the caller's list; matching relies on MediaModel equality
     * by path.
     */
    val selectData = ArrayList(preselected ?: arrayListOf())
    val selectCount get() = selectData.size
    private var listener: AdapterListener? = null

    interface AdapterListener {
        fun updateSelectCount(count: Int)
        fun onMaxCountReached()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setAdapterListener(listener: AdapterListener) {
        this.listener = listener
    }

    fun setList(list: ArrayList<MediaModel>) {
        data = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.itemView.tv_item_media.apply {
            text = File(item.path).name
            setBackgroundColor(if (selectData.contains(item)) 0xFF81C784.toInt() else 0xFFEEEEEE.toInt())
            setOnClickListener {
                // remove returning true means the tap deselected; otherwise it is an add, refused
                // once size reaches selectMax. E.g. with selectMax 1, a second pick only fires
                // onMaxCountReached and nothing redraws.
                if (!selectData.remove(item)) {
                    if (selectData.size >= selectMax) {
                        listener?.onMaxCountReached()
                        return@setOnClickListener
                    }
                    selectData.add(item)
                }
                // adapterPosition is read at click time because the position bound earlier may
                // have shifted.
                notifyItemChanged(holder.adapterPosition)
                listener?.updateSelectCount(selectData.size)
            }
        }
    }
}
