// Stand-in for the mediation host's main-thread handler (com.cleversolutions.basement).
package com.cleversolutions.basement

import android.os.Handler
import android.os.Looper

object CASHandler {
    /** Runs the block later on the main looper. */
    fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
