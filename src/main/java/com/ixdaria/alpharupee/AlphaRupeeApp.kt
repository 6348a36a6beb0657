package com.ixdaria.alpharupee

import android.app.Application

class AlphaRupeeApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.set(this)
    }
}
