/*
 * Wraps MediaScannerConnection.scanFile for one path, with no MIME type and no completion
 * callback.
 */
package com.batch.compression.media.util

import android.content.Context
import android.media.MediaScannerConnection

object MediaUtils {
    /**
     * 通知媒体库收录新文件
     */
    fun scanMediaFile(context: Context, path: String) =
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
}
