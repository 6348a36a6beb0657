/*
 * Bridges a WebView page and native code to find on-screen pixel positions. A JavaScript object
 * named Android is registered at construction. Scripts injected by findElementBySelector and
 * findAllButtons call back into that object with page measurements. Element results are converted
 * on the main thread from CSS pixels to screen pixels and handed to the callback stored by the
 * latest findElementBySelector call, while button lists are only logged. Separately,
 * enableCoordinateDebugging reports each finger-down as screen coordinates to onCoordinateFound
 * until disableCoordinateDebugging removes the listener.
 */
package io.lorlavex.digiboost.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import timber.log.Timber

class WebViewCoordinateFinder(
    private val webView: WebView,
    private val onCoordinateFound: (x: Int, y: Int) -> Unit
) {
    
    private val TAG = "WebViewCoordFinder"
    /**
     * Posts bridge callbacks to the UI thread, because JavascriptInterface methods run on a
     * WebView background thread and view getters must be read on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var isDebuggingMode = false
    /**
     * Holds the callback of the most recent findElementBySelector call; a later call replaces it,
     * so any pending result goes to the newer callback.
     */
    private var currentCallback: ((Int, Int) -> Unit)? = null
    
    init {
        // The interface is registered before any script runs, and an injected object only appears
        // in JavaScript after the page next loads, so the page should load after construction.
        setupJavaScriptInterface()
    }
    
    private fun setupJavaScriptInterface() {
        // The name "Android" passed below must match the Android.onElementFound, onElementNotFound
        // and onButtonsFound calls in the injected scripts.
        webView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun onElementFound(x: Float, y: Float, tagName: String, text: String) {
                mainHandler.post {
                    // Debug coordinate conversion - test different methods
                    val webViewLocation = IntArray(2)
                    // Fills the array with the WebView's top-left corner in screen pixels, which
                    // is the origin every conversion below adds to.
                    webView.getLocationOnScreen(webViewLocation)
                    
                    Log.d(TAG, "=== COORDINATE CONVERSION DEBUG ===")
                    Log.d(TAG, "WebView location on screen: (${webViewLocation[0]}, ${webViewLocation[1]})")
                    Log.d(TAG, "WebView scale: X=${webView.scaleX}, Y=${webView.scaleY}")
                    Log.d(TAG, "WebView scroll: X=${webView.scrollX}, Y=${webView.scrollY}")
                    Log.d(TAG, "WebView size: ${webView.width} x ${webView.height}")
                    Log.d(TAG, "Element position in WebView: ($x, $y)")
                    
                    // Get device pixel density to handle different screen densities
                    val density = webView.context.resources.displayMetrics.density
                    
                    // Try multiple conversion methods
                    val method1X = webViewLocation[0] + (x * webView.scaleX).toInt()
                    val method1Y = webViewLocation[1] + (y * webView.scaleY).toInt()
                    
                    val method2X = webViewLocation[0] + x.toInt()
                    val method2Y = webViewLocation[1] + y.toInt()
                    
                    // Scales CSS pixels by display density to get physical pixels; for example,
                    // density 2.75, centre (100, 200) and WebView at (0, 150) give screen (275,
                    // 700).
                    val method3X = webViewLocation[0] + (x * density).toInt()
                    val method3Y = webViewLocation[1] + (y * density).toInt()
                    
                    val method4X = webViewLocation[0] + (x / density).toInt()
                    val method4Y = webViewLocation[1] + (y / density).toInt()
                    
                    Log.d(TAG, "Device density: $density")
                    Log.d(TAG, "Android Method 1 (with webview scale): ($method1X, $method1Y)")
                    Log.d(TAG, "Android Method 2 (no scale): ($method2X, $method2Y)")
                    Log.d(TAG, "Android Method 3 (with density): ($method3X, $method3Y)")
                    Log.d(TAG, "Android Method 4 (div by density): ($method4X, $method4Y)")
                    Log.d(TAG, "=== TARGET: Manual tap was (533, 1493) ===")
                    Log.d(TAG, "=== END DEBUG ===")
                    
                    // Use Method 3 (density-based) but log all for testing
                    val screenX = method3X
                    val screenY = method3Y
                    
                    Log.d(TAG, "Found $tagName element: '$text' at WebView($x, $y) -> Screen($screenX, $screenY)")
                    
                    // Nothing is delivered when no findElementBySelector call has set a callback,
                    // and a not-found result never invokes it.
                    currentCallback?.invoke(screenX, screenY)
                }
            }
            
            @JavascriptInterface
            fun onElementNotFound(selector: String) {
                // A missing element is only logged, so the stored callback is left waiting.
                mainHandler.post {
                    Log.w(TAG, "Element not found with selector: $selector")
                }
            }
            
            @JavascriptInterface
            fun onButtonsFound(buttonsJson: String) {
                mainHandler.post {
                    Log.d(TAG, "Found buttons: $buttonsJson")
                }
            }
        }, "Android")
    }
    
    /**
     * Enable coordinate finding mode - adds touch listener to WebView
     */
    @SuppressLint("ClickableViewAccessibility")
    fun enableCoordinateDebugging() {
        isDebuggingMode = true
        
        // Replaces any touch listener already set on the WebView.
        webView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && isDebuggingMode) {
                val webViewX = event.x.toInt()
                val webViewY = event.y.toInt()
                
                // Convert to screen coordinates
                val webViewLocation = IntArray(2)
                webView.getLocationOnScreen(webViewLocation)
                // event.x and event.y are view-relative physical pixels, so adding the view's
                // screen origin gives screen pixels; a touch at (540, 1200) in a WebView at (0,
                // 210) reports (540, 1410).
                val screenX = webViewLocation[0] + webViewX
                val screenY = webViewLocation[1] + webViewY
                
                Timber.tag(TAG).d("Touch coordinates - WebView: ($webViewX, $webViewY), Screen: ($screenX, $screenY)")
                
                onCoordinateFound(screenX, screenY)
                
                // Consuming the down event keeps the WebView's own touch handling from receiving
                // it; other events fall through to the WebView via false.
                true
            } else {
                false
            }
        }
    }
    
    /**
     * Disable coordinate finding mode
     */
    fun disableCoordinateDebugging() {
        isDebuggingMode = false
        // Removing the listener as well as clearing the flag hands all touches back to the
        // WebView.
        webView.setOnTouchListener(null)
    }
    
    /**
     * Find element by CSS selector and get its center coordinates
     */
    fun findElementBySelector(selector: String, callback: (Int, Int) -> Unit) {
        currentCallback = callback
        
        // Escape the selector so it stays inside the single-quoted JS string literals
        val escapedSelector = selector.replace("\\", "\\\\").replace("'", "\\'")
        
        // getBoundingClientRect is viewport-relative, so method1 is the centre within the visible
        // page in CSS pixels, as the WebView's screen position needs. Only method1 is sent to
        // Android; the other methods go to the console.
        val jsCode = """
            (function() {
                var element = document.querySelector('$escapedSelector');
                if (element) {
                    var rect = element.getBoundingClientRect();
                    
                    // Try different coordinate calculation methods
                    var method1X = rect.left + rect.width / 2;
                    var method1Y = rect.top + rect.height / 2;
                    
                    // Method 2: Use offsetLeft/offsetTop (relative to document)
                    var method2X = element.offsetLeft + element.offsetWidth / 2;
                    var method2Y = element.offsetTop + element.offsetHeight / 2;
                    
                    // Method 3: Account for device pixel ratio
                    var pixelRatio = window.devicePixelRatio || 1;
                    var method3X = (rect.left + rect.width / 2) * pixelRatio + window.scrollX;
                    var method3Y = (rect.top + rect.height / 2) * pixelRatio + window.scrollY;
                    
                    // Method 4: Account for viewport scale
                    var viewportScale = window.visualViewport ? window.visualViewport.scale : 1;
                    var method4X = (rect.left + rect.width / 2) * viewportScale + window.scrollX;
                    var method4Y = (rect.top + rect.height / 2) * viewportScale + window.scrollY;
                    
                    console.log('Element found:', element);
                    console.log('BoundingRect:', rect.left, rect.top, rect.width, rect.height);
                    console.log('Offset:', element.offsetLeft, element.offsetTop, element.offsetWidth, element.offsetHeight);
                    console.log('Scroll:', window.scrollX, window.scrollY);
                    console.log('PixelRatio:', pixelRatio);
                    console.log('ViewportScale:', viewportScale);
                    console.log('Method1 (rect+scroll):', method1X, method1Y);
                    console.log('Method2 (offset):', method2X, method2Y);
                    console.log('Method3 (pixelRatio):', method3X, method3Y);
                    console.log('Method4 (viewportScale):', method4X, method4Y);
                    
                    // Send all methods to Android for testing
                    Android.onElementFound(method1X, method1Y, element.tagName, element.textContent || element.value || '');
                } else {
                    console.log('Element not found with selector:', '$escapedSelector');
                    Android.onElementNotFound('$escapedSelector');
                }
            })();
        """.trimIndent()
        
        // The result callback is null because the script reports back through the Android
        // interface instead of a return value.
        webView.evaluateJavascript(jsCode, null)
    }
    
    /**
     * Find all buttons and their coordinates
     */
    fun findAllButtons(callback: (List<ButtonInfo>) -> Unit) {
        // Unlike findElementBySelector, these centres add the window scroll, so they are
        // document-relative CSS pixels; buttons without text or value get a label such as "Button
        // 1".
        val jsCode = """
            (function() {
                var buttons = document.querySelectorAll('button, input[type="button"], input[type="submit"]');
                var buttonInfos = [];
                
                for (var i = 0; i < buttons.length; i++) {
                    var button = buttons[i];
                    var rect = button.getBoundingClientRect();
                    var centerX = rect.left + rect.width / 2 + window.scrollX;
                    var centerY = rect.top + rect.height / 2 + window.scrollY;
                    
                    buttonInfos.push({
                        x: centerX,
                        y: centerY,
                        text: button.textContent || button.value || 'Button ' + (i + 1),
                        index: i
                    });
                }
                
                Android.onButtonsFound(JSON.stringify(buttonInfos));
            })();
        """.trimIndent()
        
        // The JSON array reaches onButtonsFound, which logs it.
        webView.evaluateJavascript(jsCode, null)
    }
    
    /**
     * One button's centre, label and position in the querySelectorAll result list.
     */
    data class ButtonInfo(
        val x: Int,
        val y: Int,
        val text: String,
        val index: Int
    )
    
    /**
     * Log where a debugging crosshair would be shown
     */
    fun showCrosshairAt(x: Int, y: Int) {
        /**
         * Only writes a log line; nothing is drawn.
         */
        Log.d(TAG, "Crosshair should be shown at: ($x, $y)")
    }
}
