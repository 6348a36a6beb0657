/*
 * Sealed event type whose only subtype, Goto, carries an AppStage.
 */
package com.ixdaria.alpharupee.verification

import com.ixdaria.alpharupee.core.AppStage

sealed class PanEvent {
    data class Goto(val stage: AppStage) : PanEvent()
}
