/*
 * Highlights raw screen positions over the activity with TapTargetView, either as one target or as
 * a sequence that steps through a list of TourStep values. Each step's point and radius become a
 * square Rect handed to TapTarget.forBounds, so no real view has to sit under the highlight. A
 * list of invisible anchor views is kept in fakeTargetViews, with a helper that removes them. Two
 * helpers convert WebView-local touch positions to screen coordinates and subtract WebView scroll.
 */
package io.lorlavex.digiboost.utils

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.getkeepsafe.taptargetview.TapTargetView

class WebViewGuidedTour(
    private val activity: Activity,
    private val webView: WebView
) {
    
    /**
     * x and y are the screen-pixel centre of the highlight; targetRadius sets both the bounds
     * half-width and the drawn target circle.
     */
    data class TourStep(
        val x: Int,
        val y: Int,
        val title: String,
        val description: String,
        val targetRadius: Int = 60
    )
    
    /**
     * Anchor views added to the content root by createFakeTargetView, kept so cleanupFakeViews can
     * detach them later.
     */
    private val fakeTargetViews = mutableListOf<View>()
    
    /**
     * Show a single target at specified coordinates
     */
    fun showSingleTarget(step: TourStep, listener: TapTargetView.Listener? = null) {
        // Create invisible target using Rect bounds
        val targetBounds = Rect(
            step.x - step.targetRadius,
            step.y - step.targetRadius,
            step.x + step.targetRadius,
            step.y + step.targetRadius
        )
        val target = TapTarget.forBounds(targetBounds, step.title, step.description)
            .outerCircleColor(android.R.color.holo_blue_light)
            .targetCircleColor(android.R.color.transparent) // Make target invisible
            .titleTextColor(android.R.color.white)
            .descriptionTextColor(android.R.color.white)
            .textColor(android.R.color.white)
            .dimColor(android.R.color.black)
            .drawShadow(true)
            .cancelable(false)
            .tintTarget(true)
            .transparentTarget(true) // Make target transparent
            .targetRadius(step.targetRadius)
        
        TapTargetView.showFor(activity, target, listener)
    }
    
    /**
     * Show a sequence of targets
     */
    fun showTourSequence(steps: List<TourStep>, listener: TapTargetSequence.Listener? = null) {
        val targets = steps.map { step ->
            // Create target using Rect bounds
            val targetBounds = Rect(
                step.x - step.targetRadius,
                step.y - step.targetRadius,
                step.x + step.targetRadius,
                step.y + step.targetRadius
            )
            // Unlike showSingleTarget, sequence targets draw a white, opaque target circle.
            TapTarget.forBounds(targetBounds, step.title, step.description)
                .outerCircleColor(android.R.color.holo_blue_light)
                .targetCircleColor(android.R.color.white)
                .titleTextColor(android.R.color.white)
                .descriptionTextColor(android.R.color.white)
                .textColor(android.R.color.white)
                .dimColor(android.R.color.black)
                .drawShadow(true)
                .cancelable(false)
                .tintTarget(true)
                .transparentTarget(false)
                .targetRadius(step.targetRadius)
        }
        
        TapTargetSequence(activity)
            .targets(targets)
            .listener(object : TapTargetSequence.Listener {
                override fun onSequenceFinish() {
                    listener?.onSequenceFinish()
                }
                
                override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
                    listener?.onSequenceStep(lastTarget, targetClicked)
                }
                
                override fun onSequenceCanceled(lastTarget: TapTarget?) {
                    listener?.onSequenceCanceled(lastTarget)
                }
            })
            .start()
    }
    
    /**
     * Create an invisible view as a target anchor
     */
    private fun createFakeTargetView(x: Int, y: Int, radius: Int): View {
        val fakeView = View(activity)
        // INVISIBLE keeps the view in layout so its bounds stay measurable while nothing is drawn.
        fakeView.visibility = View.INVISIBLE
        
        // The double-bang throws if the activity has no content root.
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)!!
        
        // Create layout params for positioning
        val diameter = radius * 2
        val params = FrameLayout.LayoutParams(diameter, diameter)
        // Margins are measured from the content root, not the screen; x = 500 and radius 60 give a
        // 120-pixel square starting 440 pixels from the root's left edge.
        params.leftMargin = x - radius
        params.topMargin = y - radius
        
        rootView.addView(fakeView, params)
        fakeTargetViews.add(fakeView)
        
        return fakeView
    }
    
    /**
     * Clean up fake target views
     */
    private fun cleanupFakeViews() {
        fakeTargetViews.forEach { view ->
            (view.parent as? ViewGroup)?.removeView(view)
        }
        // The list is cleared so a later cleanup does not touch the same views again.
        fakeTargetViews.clear()
    }
    
    /**
     * Calculate screen coordinates from WebView coordinates
     * Use this when you get coordinates from WebView touch events
     */
    fun webViewToScreenCoordinates(webViewX: Float, webViewY: Float): Point {
        val location = IntArray(2)
        webView.getLocationOnScreen(location)
        
        // scaleX and scaleY are the view's transform scale, normally 1; with a WebView at (0,
        // 210), input (100, 50) gives (100, 260).
        val screenX = location[0] + (webViewX * webView.scaleX).toInt()
        val screenY = location[1] + (webViewY * webView.scaleY).toInt()
        
        return Point(screenX, screenY)
    }
    
    /**
     * Adjust coordinates for WebView scroll position
     * Use this when you need to account for vertical/horizontal scrolling
     */
    fun adjustForScroll(x: Int, y: Int): Point {
        val scrollX = webView.scrollX
        val scrollY = webView.scrollY
        
        // A point at y 900 with scrollY 300 maps to 600, its position within the visible area.
        return Point(x - scrollX, y - scrollY)
    }
}
