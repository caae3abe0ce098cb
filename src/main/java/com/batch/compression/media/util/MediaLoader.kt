/*
 * Both loaders share load, which reads only the DATA column ordered by DATE_ADDED descending. It
 * passes the list to the callback on the calling thread before returning.
 */
package com.batch.compression.media.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.batch.compression.media.entity.MediaModel

/**
 * 从媒体库查询图片或视频的路径，新的在前
 */
object MediaLoader {
    interface LoadCallback {
        fun onLoaded(list: ArrayList<MediaModel>)
    }

    fun loadImages(context: Context, callback: LoadCallback) =
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, callback)

    fun loadVideos(context: Context, callback: LoadCallback) =
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, callback)

    private fun load(context: Context, uri: Uri, callback: LoadCallback) {
        val list = ArrayList<MediaModel>()
        context.contentResolver.query(
            uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC"
        )?.use {
            while (it.moveToNext()) {
                list.add(MediaModel(it.getString(0)))
            }
        }
        callback.onLoaded(list)
    }
}
