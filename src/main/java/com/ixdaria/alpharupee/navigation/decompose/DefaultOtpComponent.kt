/*
 * Screen component for OTP entry that forwards successful verification and support requests to the
 * two lambdas given at construction, while delegating ComponentContext.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext

class DefaultOtpComponent(
    componentContext: ComponentContext,
    private val onVerifiedLambda: () -> Unit,
    private val onSupportLambda: () -> Unit
) : OtpComponent, ComponentContext by componentContext {

    override fun onVerified() = onVerifiedLambda()
    override fun onSupport() = onSupportLambda()
}
