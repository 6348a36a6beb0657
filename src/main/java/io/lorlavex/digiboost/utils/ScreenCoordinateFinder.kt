/*
 * Lets the user tap the screen once to read raw coordinates. Starting adds a translucent
 * full-screen overlay and a label to the activity's content view. The first ACTION_DOWN on the
 * overlay logs the point, updates the label, calls onCoordinateFound and then removes both views.
 * isActive guards start and stop, so each overlay is added and removed only once. The two helper
 * entry points just set the callback and then start.
 */
package io.lorlavex.digiboost.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Utility class for finding and logging screen coordinates
 */
class ScreenCoordinateFinder(private val activity: Activity) {
    
    private val TAG = "ScreenCoordFinder"
    /**
     * Guards against adding a second overlay on a repeated start, and against removing views on a
     * stop while idle.
     */
    private var isActive = false
    private var overlayView: View? = null
    private var coordinateDisplay: TextView? = null
    
    // Callback for when coordinates are found
    var onCoordinateFound: ((x: Int, y: Int) -> Unit)? = null
    
    /**
     * Start coordinate finding mode
     */
    fun startCoordinateFinding() {
        if (isActive) return
        
        isActive = true
        createOverlay()
        Log.d(TAG, "Coordinate finding started - tap anywhere on screen")
    }
    
    /**
     * Stop coordinate finding mode
     */
    fun stopCoordinateFinding() {
        if (!isActive) return
        
        isActive = false
        removeOverlay()
        Log.d(TAG, "Coordinate finding stopped")
    }
    
    private fun createOverlay() {
        // The !! throws if the activity has no content view yet, so start only after
        // setContentView.
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)!!
        
        // Create semi-transparent overlay
        overlayView = View(activity).apply {
            // An ARGB colour giving mostly transparent black, so the page stays visible behind the
            // overlay.
            setBackgroundColor(Color.parseColor("#30000000"))
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            
            // Returning true for ACTION_DOWN consumes the tap, so views underneath do not react to
            // it.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // rawX and rawY are measured on the screen, not within the overlay, so they
                    // include any offset from the status bar.
                    val x = event.rawX.toInt()
                    val y = event.rawY.toInt()
                    
                    Log.d(TAG, "Screen coordinates: ($x, $y)")
                    updateCoordinateDisplay(x, y)
                    // The callback runs while isActive is still true, so a startCoordinateFinding
                    // call made inside it returns at once without effect.
                    onCoordinateFound?.invoke(x, y)
                    
                    // Stop after first touch
                    stopCoordinateFinding()
                    true
                } else {
                    false
                }
            }
        }
        
        // Create coordinate display
        coordinateDisplay = TextView(activity).apply {
            text = "Tap to find coordinates"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#AA000000"))
            setPadding(20, 10, 20, 10)
            textSize = 16f
            
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                // The label sits 100 pixels below the top, centred horizontally; these values are
                // raw pixels, not dp.
                it.topMargin = 100
            }
        }
        
        // The label is added last so it draws above the overlay.
        rootView.addView(overlayView)
        rootView.addView(coordinateDisplay)
    }
    
    private fun updateCoordinateDisplay(x: Int, y: Int) {
        coordinateDisplay?.text = "Coordinates: ($x, $y)\nTap overlay to stop"
    }
    
    private fun removeOverlay() {
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)!!
        
        // let skips views that are already gone. Nulling both fields lets a later start build
        // fresh views.
        overlayView?.let { rootView.removeView(it) }
        coordinateDisplay?.let { rootView.removeView(it) }
        
        overlayView = null
        coordinateDisplay = null
    }
    
    /**
     * Get coordinates as Point object
     */
    fun findCoordinateAsPoint(callback: (Point) -> Unit) {
        // Replaces any earlier callback, so only the latest caller is told about the next tap.
        onCoordinateFound = { x, y ->
            callback(Point(x, y))
        }
        startCoordinateFinding()
    }
    
    /**
     * Quick method to find coordinate and auto-create guided tour step
     */
    fun findCoordinateForGuidedTour(guidedTour: WebViewGuidedTour) {
        // Turns the tap into a one-step tour at that point and shows it through the given guided
        // tour.
        onCoordinateFound = { x, y ->
            val step = WebViewGuidedTour.TourStep(
                x = x,
                y = y,
                title = "Found Element",
                description = "Element at coordinates ($x, $y)"
            )
            guidedTour.showSingleTarget(step)
        }
        startCoordinateFinding()
    }
}
