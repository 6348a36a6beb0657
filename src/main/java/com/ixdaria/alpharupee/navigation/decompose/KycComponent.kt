/*
 * Models the KYC flow as a navigation stack whose entries are keyed by a serializable Config and
 * exposed to the UI as a Child that wraps that screen's component. Config values are what the
 * stack stores and can persist through kotlinx.serialization, while Child values are what the UI
 * renders. onBack and onSupport are user actions the implementing class handles.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import kotlinx.serialization.Serializable

/**
 * Navigation component for KYC flow.
 */
interface KycComponent {

    /**
     * Value lets observers receive each new ChildStack, and the star projection hides the config
     * type from callers, leaving only Child instances readable.
     */
    val stack: Value<ChildStack<*, Child>>

    fun onBack()

    fun onSupport()

    /**
     * Because Child is sealed, a when over it must cover all thirteen screen cases.
     */
    sealed class Child {
        data class BasicInfo(val component: BasicInfoComponent) : Child()
        data class Pan(val component: PanComponent) : Child()
        data class BankInfo(val component: BankInfoComponent) : Child()
        data class BankAccountVerified(val component: BankAccountVerifiedComponent) : Child()
        data class BankAccountVerificationFailed(val component: BankAccountVerificationFailedComponent) : Child()
        data class AadhaarForm(val component: AadhaarFormComponent) : Child()
        data class AadhaarSuccess(val component: AadhaarSuccessComponent) : Child()
        data class Selfie(val component: SelfieComponent) : Child()
        data class ESign(val component: ESignComponent) : Child()
        data class LoanOffer(val component: LoanOfferComponent) : Child()
        data class ApplicationSubmitted(val component: ApplicationSubmittedComponent) : Child()
        data class FundsSent(val component: FundsSentComponent) : Child()
        data class LoanRejected(val component: LoanRejectedComponent) : Child()
    }

    @Serializable
    sealed interface Config {
        @Serializable
        data object BasicInfo : Config

        @Serializable
        data object Pan : Config

        @Serializable
        data object BankInfo : Config

        @Serializable
        data object BankAccountVerified : Config

        @Serializable
        data object BankAccountVerificationFailed : Config

        @Serializable
        data object AadhaarForm : Config

        @Serializable
        data object AadhaarSuccess : Config

        @Serializable
        data object Selfie : Config

        @Serializable
        data object ESign : Config

        @Serializable
        data object LoanOffer : Config

        @Serializable
        data object ApplicationSubmitted : Config

        @Serializable
        data object FundsSent : Config

        @Serializable
        data object LoanRejected : Config
    }
}
