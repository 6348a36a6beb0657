/*
 * Declares the root navigation contract: an observable stack of screens plus a back action. Each
 * Config is a serializable route key holding only plain arguments, and each Child wraps the live
 * component built for it. Implementations turn configs into children.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import com.ixdaria.alpharupee.core.AppStage
import kotlinx.serialization.Serializable

interface RootComponent {
    /**
     * The configuration type is erased, so callers read only the Child instances.
     */
    val stack: Value<ChildStack<*, Child>>

    fun onBack()

    /**
     * Every variant pairs by name with a Config below, and screens are picked by matching on this
     * class.
     */
    sealed class Child {
        data class Splash(val component: SplashComponent) : Child()
        data class Onboarding(val component: OnboardingComponent) : Child()
        data class Auth(val component: AuthComponent) : Child()
        data class Permissions(val component: PermissionsComponent) : Child()
        data class Dashboard(val component: DashboardComponent) : Child()
        data class LoanRepaidSuccess(val component: LoanRepaidSuccessComponent) : Child()
        data class LoanDetails(val component: LoanDetailsComponent) : Child()
        data class RepaidLoanDetails(val component: RepaidLoanDetailsComponent) : Child()
        data class AccountInfo(val component: AccountInfoComponent) : Child()
        data class Kyc(val component: KycComponent) : Child()
        data class Support(val component: SupportComponent) : Child()
    }

    /**
     * Being serializable lets the navigation stack be saved and restored, so every argument must
     * be serializable too.
     */
    @Serializable
    sealed interface Config {
        @Serializable
        data object Splash : Config

        @Serializable
        data object Onboarding : Config

        @Serializable
        data object Auth : Config

        @Serializable
        data object Permissions : Config

        @Serializable
        data object Dashboard : Config

        @Serializable
        data class LoanRepaidSuccess(val amount: String, val txnId: String) : Config

        @Serializable
        data class LoanDetails(val accountId: String) : Config

        @Serializable
        data class RepaidLoanDetails(val accountId: String) : Config

        @Serializable
        data object AccountInfo : Config

        /**
         * Because it is a field here, AppStage must also be serializable.
         */
        @Serializable
        data class Kyc(val initialStage: AppStage) : Config

        @Serializable
        data object Support : Config
    }
}
