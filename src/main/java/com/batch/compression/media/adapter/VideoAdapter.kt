/*
 * Shows each item to compress as its file name with the current tip on a second line. The compress
 * screen writes tips into the shared MediaModel objects and then asks for that cell to be redrawn.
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
 * 待压缩的列表，每格显示文件名和压缩提示
 */
class VideoAdapter(var data: ArrayList<MediaModel>) : RecyclerView.Adapter<VideoAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setList(list: ArrayList<MediaModel>) {
        data = list
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, not a copy, so callers see later tip changes.
     */
    fun getSelectData() = data

    fun getItemPosition(item: MediaModel) = data.indexOf(item)

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        // A null tip, as before any run, leaves the second line blank.
        holder.itemView.tv_item_media.text = File(item.path).name + "\n" + (item.tip ?: "")
    }
}
