package com.ixdaria.alpharupee.basicinformation

import com.ixdaria.alpharupee.core.AppStage

/**
 * Sealed, so a `when` expression over events needs no else branch.
 */
sealed class BasicInformationEvent {
    /** Navigate the user to another stage. */
    data class Goto(val stage: AppStage) : BasicInformationEvent()
}
