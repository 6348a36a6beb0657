/*
 * Sealed set of e-sign events, currently holding the single GotoFundSent object.
 */
package com.ixdaria.alpharupee.esign

sealed class ESignEvent {
    data object GotoFundSent : ESignEvent()
}
