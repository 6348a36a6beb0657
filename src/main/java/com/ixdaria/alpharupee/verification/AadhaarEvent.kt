/*
 * Sealed event type in which Goto carries an AppStage, so when-expressions over events can be
 * exhaustive.
 */
package com.ixdaria.alpharupee.verification

import com.ixdaria.alpharupee.core.AppStage

sealed class AadhaarEvent {
    data class Goto(val stage: AppStage) : AadhaarEvent()
}
