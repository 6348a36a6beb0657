/*
 * Defines navigation events, so far only a jump to a given app stage.
 */
package com.ixdaria.alpharupee.selfie

import com.ixdaria.alpharupee.core.AppStage

sealed class SelfieEvent {
    data class Goto(val stage: AppStage) : SelfieEvent()
}
