// Stand-in for the part of Anko (not served) that the app calls: intents with extras from pairs.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(context: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        context.startActivity(createIntent(context, activity, params))

    @JvmStatic
    fun internalStartActivityForResult(
        activity: Activity, target: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>
    ) = activity.startActivityForResult(createIntent(activity, target, params), requestCode)

    @Suppress("UNCHECKED_CAST")
    fun createIntent(context: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(context, activity)
        for ((key, value) in params) {
            // This stub silently drops other types and null, whereas Anko stores a null extra and
            // throws AnkoException for unsupported types.
            when (value) {
                is Int -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is ArrayList<*> -> intent.putParcelableArrayListExtra(key, value as ArrayList<Parcelable>)
            }
        }
        return intent
    }
}
