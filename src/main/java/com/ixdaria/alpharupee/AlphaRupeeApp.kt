/*
 * Application start-up: stores the application context in AppContext, then runs the settings
 * initializer so settings can be created later.
 */
package com.ixdaria.alpharupee

import android.app.Application
import androidx.startup.AppInitializer
import com.russhwolf.settings.SettingsInitializer

class AlphaRupeeApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.set(this)
        // Settings() (AppModule) reads the context this initializer stores.
        AppInitializer.getInstance(this).initializeComponent(SettingsInitializer::class.java)
    }
}
