package com.ixdaria.alpharupee.selfie

/** Lets the platform camera register a capture hook that the shared screen can invoke. */
class CameraController {
    var captureTrigger: ((onImage: (ByteArray?) -> Unit) -> Unit)? = null
    /**
     * Does nothing, and never calls back, until the platform sets captureTrigger.
     */
    fun capture(callback: (ByteArray?) -> Unit) {
        captureTrigger?.invoke(callback)
    }
}
