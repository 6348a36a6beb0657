/*
 * Runs an identity-check and loan application flow as a Decompose child stack of screens, starting
 * at the screen that matches the given AppStage. Each child gets callbacks that move it forward
 * through the shared navigation, mostly with replaceAll, so the stack usually holds only the
 * current screen. Back and support requests from every child go through onBack and onSupport.
 * onBack tries to pop first and calls the caller's lambda only when nothing is left to pop.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.pop
import com.arkivanov.decompose.router.stack.push
import com.arkivanov.decompose.router.stack.replaceAll
import com.arkivanov.decompose.value.Value
import com.ixdaria.alpharupee.core.AppStage

/**
 * Both lambdas default to doing nothing, so a caller that omits onBackLambda gets no reaction when
 * back is pressed on the last remaining screen.
 */
class DefaultKycComponent(
    componentContext: ComponentContext,
    initialStage: AppStage = AppStage.PAN,
    private val onBackLambda: () -> Unit = {},
    private val onSupportLambda: () -> Unit = {},
) : KycComponent, ComponentContext by componentContext {

    // Every transition goes through this one navigation, since each child callback captures it.
    private val navigation = StackNavigation<KycComponent.Config>()

    // With handleBackButton set, the system back button also pops this stack. The serializer lets
    // the configs be saved, and initialConfiguration is used when there is no saved stack to
    // restore.
    override val stack: Value<ChildStack<*, KycComponent.Child>> = childStack(
        source = navigation,
        serializer = KycComponent.Config.serializer(),
        initialConfiguration = initialStage.toConfig(),
        handleBackButton = true,
        childFactory = ::child,
    )

    // Example: after BankInfo pushes the failure screen, the stack is [BankInfo,
    // BankAccountVerificationFailed], and onBack pops back to BankInfo. With a single entry, the
    // pop reports failure and control leaves the flow.
    override fun onBack() {
        navigation.pop { isSuccess ->
            // Pop within the KYC stack if possible; otherwise, hand the
            // back action to the caller.
            if (!isSuccess) {
                onBackLambda()
            }
        }
    }

    override fun onSupport() {
        // Children receive ::onSupport, so every child's support request reaches the same caller
        // lambda.
        onSupportLambda()
    }

    // The when has no else branch, so every AppStage must be mapped here. AadhaarSuccess,
    // LoanRejected, BankAccountVerified, BankAccountVerificationFailed and FundsSent have no stage
    // and can only be reached by navigating inside this component.
    private fun AppStage.toConfig(): KycComponent.Config = when (this) {
        AppStage.PAN -> KycComponent.Config.Pan
        AppStage.AADHAAR -> KycComponent.Config.AadhaarForm
        AppStage.SELFIE -> KycComponent.Config.Selfie
        AppStage.BASIC_INFORMATION -> KycComponent.Config.BasicInfo
        AppStage.LOAN_OFFER -> KycComponent.Config.LoanOffer
        AppStage.BANK_ACCOUNT -> KycComponent.Config.BankInfo
        AppStage.ESIGN -> KycComponent.Config.ESign
        AppStage.COMPLETED -> KycComponent.Config.ApplicationSubmitted
    }

    // childStack calls this once for each config placed on the stack, passing a separate
    // componentContext for that child.
    private fun child(config: KycComponent.Config, componentContext: ComponentContext): KycComponent.Child =
        when (config) {
            // replaceAll drops PAN from the stack, so pressing back on AadhaarForm leaves the flow
            // instead of returning to PAN.
            KycComponent.Config.Pan -> KycComponent.Child.Pan(
                DefaultPanComponent(
                    componentContext = componentContext,
                    onFinishedLambda = { navigation.replaceAll(KycComponent.Config.AadhaarForm) },
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            // On success the form is replaced, so the success screen cannot go back to it.
            KycComponent.Config.AadhaarForm -> KycComponent.Child.AadhaarForm(
                DefaultAadhaarFormComponent(
                    componentContext = componentContext,
                    onSuccessLambda = { navigation.replaceAll(KycComponent.Config.AadhaarSuccess) },
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            KycComponent.Config.AadhaarSuccess -> KycComponent.Child.AadhaarSuccess(
                DefaultAadhaarSuccessComponent(
                    componentContext = componentContext,
                    onFinishedLambda = { navigation.replaceAll(KycComponent.Config.Selfie) },
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            KycComponent.Config.Selfie -> KycComponent.Child.Selfie(
                DefaultSelfieComponent(
                    componentContext = componentContext,
                    onFinishedLambda = { navigation.replaceAll(KycComponent.Config.BasicInfo) },
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            // BasicInfo leads to ApplicationSubmitted, the same screen that the COMPLETED stage
            // opens.
            KycComponent.Config.BasicInfo -> KycComponent.Child.BasicInfo(
                DefaultBasicInfoComponent(
                    componentContext = componentContext,
                    onFinishedLambda = { navigation.replaceAll(KycComponent.Config.ApplicationSubmitted) },
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            // The decision is compared with two exact, case-sensitive strings. Any other value,
            // such as "PENDING" or "approved", calls onBackLambda directly without popping, which
            // leaves the flow.
            KycComponent.Config.ApplicationSubmitted -> KycComponent.Child.ApplicationSubmitted(
                DefaultApplicationSubmittedComponent(
                    componentContext = componentContext,
                    onDecisionLambda = { decision ->
                        when (decision) {
                            "APPROVED" -> navigation.replaceAll(KycComponent.Config.LoanOffer)
                            "REJECTED" -> navigation.replaceAll(KycComponent.Config.LoanRejected)
                            else -> onBackLambda()
                        }
                    },
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            // Accepting the offer replaces it with BankInfo.
            KycComponent.Config.LoanOffer -> KycComponent.Child.LoanOffer(
                DefaultLoanOfferComponent(
                    componentContext = componentContext,
                    onAcceptedLambda = { navigation.replaceAll(KycComponent.Config.BankInfo) },
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            // This screen has no forward callback. Because it is usually the only entry, back from
            // it exits the flow.
            KycComponent.Config.LoanRejected -> KycComponent.Child.LoanRejected(
                DefaultLoanRejectedComponent(
                    componentContext = componentContext,
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            // onVerificationFailedLambda uses push, not replaceAll, so BankInfo stays underneath and can be retried
            // after back.
            KycComponent.Config.BankInfo -> KycComponent.Child.BankInfo(
                DefaultBankInfoComponent(
                    componentContext = componentContext,
                    onVerifiedLambda = { navigation.replaceAll(KycComponent.Config.BankAccountVerified) },
                    onVerificationFailedLambda = { navigation.push(KycComponent.Config.BankAccountVerificationFailed) },
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            // After a successful verification, the stack moves on to ESign and can no longer
            // return to BankInfo.
            KycComponent.Config.BankAccountVerified -> KycComponent.Child.BankAccountVerified(
                DefaultBankAccountVerifiedComponent(
                    componentContext = componentContext,
                    onFinishedLambda = { navigation.replaceAll(KycComponent.Config.ESign) },
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            // Only back is offered here. Since this screen sits above BankInfo, ::onBack pops to
            // BankInfo so the user can retry.
            KycComponent.Config.BankAccountVerificationFailed -> KycComponent.Child.BankAccountVerificationFailed(
                DefaultBankAccountVerificationFailedComponent(
                    componentContext = componentContext,
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            // Finishing the signature replaces it with FundsSent.
            KycComponent.Config.ESign -> KycComponent.Child.ESign(
                DefaultESignComponent(
                    componentContext = componentContext,
                    onFinishedLambda = { navigation.replaceAll(KycComponent.Config.FundsSent) },
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )

            // Finishing this screen calls onBackLambda directly rather than onBack, so it leaves
            // the flow even if a pop would have been possible.
            KycComponent.Config.FundsSent -> KycComponent.Child.FundsSent(
                DefaultFundsSentComponent(
                    componentContext = componentContext,
                    onFinishedLambda = { onBackLambda() },
                    onBackLambda = ::onBack,
                    onSupportLambda = ::onSupport,
                ),
            )
        }
}
