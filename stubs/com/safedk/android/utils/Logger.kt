// Stand-in for com.safedk.android.utils.Logger, which no package registry serves: it writes each
// message to android.util.Log.
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
