package com.batch.compression.media.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 一个媒体文件，按路径判等，预选的条目才能与加载出的条目对上
 */
data class MediaModel(val path: String) : Parcelable {
    var tip: String? = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(path)

    companion object CREATOR : Parcelable.Creator<MediaModel> {
        override fun createFromParcel(source: Parcel) = MediaModel(source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<MediaModel>(size)
    }
}
