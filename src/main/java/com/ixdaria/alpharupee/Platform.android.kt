package com.ixdaria.alpharupee

import android.os.Build
import android.util.Log

class AndroidPlatform : Platform {
    override val name: String = "Android ${Build.VERSION.SDK_INT}"
}

fun getPlatform(): Platform = AndroidPlatform()

/** Writes a debug line to the Android log. */
fun kmpLog(tag: String, msg: String) {
    Log.d(tag, msg)
}
