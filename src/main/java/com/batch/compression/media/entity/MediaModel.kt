/*
 * Pairs an immutable path with a mutable tip; only the path is parcelled, so a tip is dropped when
 * an item passes between screens.
 */
package com.batch.compression.media.entity

import android.os.Parcel
import android.os.Parcelable

// Equal by path, so preselected items match loaded ones
data class MediaModel(val path: String) : Parcelable {
    var tip: String? = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(path)

    companion object CREATOR : Parcelable.Creator<MediaModel> {
        // !! turns a null string in the parcel into an exception rather than a null path.
        override fun createFromParcel(source: Parcel) = MediaModel(source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<MediaModel>(size)
    }
}
