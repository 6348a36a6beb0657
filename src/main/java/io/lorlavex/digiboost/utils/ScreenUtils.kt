package io.lorlavex.digiboost.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Utility functions for getting screen coordinates
 */
object ScreenUtils {
    
    /**
     * Get the center point of the screen
     */
    fun getScreenCenter(context: Context): Point {
        val displayMetrics = getDisplayMetrics(context)
        // Integer division rounds down. For example, a width of 1081 gives x 540.
        val centerX = displayMetrics.widthPixels / 2
        val centerY = displayMetrics.heightPixels / 2
        return Point(centerX, centerY)
    }
    
    /**
     * Get the center point of the screen from an Activity
     */
    fun getScreenCenter(activity: Activity): Point {
        // Uses the activity's window display instead of the system `WindowManager` service.
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val centerX = displayMetrics.widthPixels / 2
        val centerY = displayMetrics.heightPixels / 2
        return Point(centerX, centerY)
    }
    
    /**
     * Get screen width and height
     */
    fun getScreenSize(context: Context): Point {
        val displayMetrics = getDisplayMetrics(context)
        return Point(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }
    
    private fun getDisplayMetrics(context: Context): DisplayMetrics {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        
        return displayMetrics
    }
    
    /**
     * Get status bar height
     */
    fun getStatusBarHeight(context: Context): Int {
        // `getIdentifier` returns 0 when the platform has no such dimen, so the height falls back
        // to 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
    
    /**
     * Get navigation bar height
     */
    fun getNavigationBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
    
    /**
     * Get the usable screen height (excluding status bar and nav bar)
     */
    fun getUsableScreenHeight(context: Context): Int {
        // The whole display: the app window's metrics already leave out the navigation bar.
        val realMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(realMetrics)
        val statusBar = getStatusBarHeight(context)
        val navBar = getNavigationBarHeight(context)
        // For example, a height of 2400 minus a status bar of 63 and a nav bar of 126 gives 2211.
        return realMetrics.heightPixels - statusBar - navBar
    }
    
    /**
     * Get the usable screen center point
     */
    fun getUsableScreenCenter(context: Context): Point {
        val screenSize = getScreenSize(context)
        val statusBar = getStatusBarHeight(context)
        val usableHeight = getUsableScreenHeight(context)
        
        val centerX = screenSize.x / 2
        // Centers within the usable band below the status bar. For example, width 1080 gives x
        // 540, and 63 + 2211/2 gives y 1168.
        val centerY = statusBar + (usableHeight / 2)
        
        return Point(centerX, centerY)
    }
}
