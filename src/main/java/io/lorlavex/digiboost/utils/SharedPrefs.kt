/*
 * Stores two integers, a maximum count and a used count, in one private SharedPreferences file.
 * Each is read with its own default when nothing has been saved.
 */
package io.lorlavex.digiboost.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPrefs {

    private const val PREFS_NAME = "lorlavex_prefs"
    private const val KEY_MAX_COUNT = "max_count"
    private const val KEY_USED_COUNT = "used_count"

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // === Max Count ===
    fun saveMaxCount(ctx: Context, count: Int) {
        // apply() writes to disk in the background, but later reads see the new value at once.
        prefs(ctx).edit().putInt(KEY_MAX_COUNT, count).apply()
    }

    fun getMaxCount(ctx: Context): Int {
        // Before any save, the maximum reads as 2 and the used count as 1.
        return prefs(ctx).getInt(KEY_MAX_COUNT, 2) // default 2
    }

    // === Used Count ===
    fun saveUsedCount(ctx: Context, count: Int) {
        // Any int is stored as given; nothing here keeps it at or below the maximum.
        prefs(ctx).edit().putInt(KEY_USED_COUNT, count).apply()
    }


    fun getUsedCount(ctx: Context): Int {
        return prefs(ctx).getInt(KEY_USED_COUNT, 1) // default 1
    }

}
