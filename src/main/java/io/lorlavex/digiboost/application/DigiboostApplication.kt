/*
 * Application subclass whose onCreate only calls the superclass, adding no startup work.
 */
package io.lorlavex.digiboost.application

import android.app.Application

class DigiboostApplication : Application() {
    override fun onCreate() {
        super.onCreate()
    }}
