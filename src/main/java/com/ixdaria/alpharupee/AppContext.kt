package com.ixdaria.alpharupee

import android.content.Context

/** The application context, for code that runs outside an Activity. Set by [AlphaRupeeApp]. */
object AppContext {
    private lateinit var context: Context

    fun set(context: Context) {
        this.context = context.applicationContext
    }

    fun get(): Context = context
}
