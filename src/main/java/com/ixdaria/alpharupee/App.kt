/*
 * Collects one view model per onboarding and loan screen, then hands them all to AppNavigation
 * inside AppTheme. A view model passed in by the caller is used as is. When none is passed, the
 * view model is taken from the current ViewModelStoreOwner through a factory that calls the
 * class's no-argument constructor. The permissions view model also receives a PermissionHandler
 * tied to this composition's context. The navigation root component and the Credeau SDK controller
 * are never created here; they go to AppNavigation exactly as passed, which may be null.
 */
package com.ixdaria.alpharupee

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixdaria.alpharupee.application.ApplicationSubmittedViewModel
import com.ixdaria.alpharupee.bank.BankInformationViewModel
import com.ixdaria.alpharupee.basicinformation.BasicInformationViewModel
import com.ixdaria.alpharupee.createaccount.CreateAccountViewModel
import com.ixdaria.alpharupee.credeau.CredeauSdkController
import com.ixdaria.alpharupee.dashboard.DashboardViewModel
import com.ixdaria.alpharupee.loan.LoanDetailsViewModel
import com.ixdaria.alpharupee.navigation.AppNavigation
import com.ixdaria.alpharupee.navigation.decompose.RootComponent
import com.ixdaria.alpharupee.onboarding.OnboardingViewModel
import com.ixdaria.alpharupee.otpverification.OtpVerificationViewModel
import com.ixdaria.alpharupee.permissions.PermissionHandler
import com.ixdaria.alpharupee.permissions.PermissionsViewModel
import com.ixdaria.alpharupee.selfie.SelfieVerificationViewModel
import com.ixdaria.alpharupee.theme.AppTheme
import com.ixdaria.alpharupee.verification.AadhaarVerificationViewModel
import com.ixdaria.alpharupee.viewmodel.AppViewModel

/**
 * Every dependency defaults to null. A non-null argument skips the store lookup for that type
 * entirely, so callers can supply any subset and the rest are filled in.
 */
@Composable
fun App(
    rootComponent: RootComponent? = null,
    appViewModel: AppViewModel? = null,
    createAccountViewModel: CreateAccountViewModel? = null,
    otpVerificationViewModel: OtpVerificationViewModel? = null,
    permissionsViewModel: PermissionsViewModel? = null,
    onboardingViewModel: OnboardingViewModel? = null,
    aadhaarVerificationViewModel: AadhaarVerificationViewModel? = null,
    selfieVerificationViewModel: SelfieVerificationViewModel? = null,
    basicInformationViewModel: BasicInformationViewModel? = null,
    bankInformationViewModel: BankInformationViewModel? = null,
    dashboardViewModel: DashboardViewModel? = null,
    loanDetailsViewModel: LoanDetailsViewModel? = null,
    applicationSubmittedViewModel: ApplicationSubmittedViewModel? = null,
    credeauSdkController: CredeauSdkController? = null
) {
    // viewModel() asks the owner's store for an instance keyed by class. It builds one with the
    // factory only when the store has none, so recompositions and later App calls under the same
    // owner get the same object back.
    val resolvedAppViewModel =
        appViewModel ?: viewModel<AppViewModel>(
            factory = viewModelFactory {
                // This initializer runs at most once per store and key. It does not run when an
                // instance already exists or when appViewModel was passed in.
                initializer { AppViewModel() }
            }
        )

    // Same resolution as the app view model: the passed instance wins, otherwise the store's
    // shared instance is used.
    val resolvedCreateAccountViewModel =
        createAccountViewModel ?: viewModel<CreateAccountViewModel>(
            factory = viewModelFactory {
                initializer { CreateAccountViewModel() }
            }
        )

    val resolvedOtpVerificationViewModel =
        otpVerificationViewModel ?: viewModel<OtpVerificationViewModel>(
            factory = viewModelFactory {
                initializer { OtpVerificationViewModel() }
            }
        )

    // The handler setup below sits directly in the composable body with no remember. Each time App
    // recomposes, a fresh PermissionHandler is built and passed to setPermissionHandler, even when
    // the view model itself was supplied by the caller.
    val resolvedPermissionsViewModel =
        permissionsViewModel ?: viewModel<PermissionsViewModel>(
            factory = viewModelFactory {
                initializer { PermissionsViewModel() }
            }
        )
    // As AndroidApp does, with a handler that checks against this composition's context.
    resolvedPermissionsViewModel.setPermissionHandler(PermissionHandler().apply { setContext(LocalContext.current) })

    val resolvedOnboardingViewModel =
        onboardingViewModel ?: viewModel<OnboardingViewModel>(
            factory = viewModelFactory {
                initializer { OnboardingViewModel() }
            }
        )

    val resolvedAadhaarVerificationViewModel =
        aadhaarVerificationViewModel ?: viewModel<AadhaarVerificationViewModel>(
            factory = viewModelFactory {
                initializer { AadhaarVerificationViewModel() }
            }
        )

    val resolvedSelfieVerificationViewModel =
        selfieVerificationViewModel ?: viewModel<SelfieVerificationViewModel>(
            factory = viewModelFactory {
                initializer { SelfieVerificationViewModel() }
            }
        )

    val resolvedBasicInformationViewModel =
        basicInformationViewModel ?: viewModel<BasicInformationViewModel>(
            factory = viewModelFactory {
                initializer { BasicInformationViewModel() }
            }
        )

    val resolvedBankInformationViewModel =
        bankInformationViewModel ?: viewModel<BankInformationViewModel>(
            factory = viewModelFactory {
                initializer { BankInformationViewModel() }
            }
        )

    // The dashboard, loan details and application-submitted models come from the same store as the
    // earlier screens. A screen reached later in navigation therefore sees the same instance for
    // as long as the owner lives.
    val resolvedDashboardViewModel =
        dashboardViewModel ?: viewModel<DashboardViewModel>(
            factory = viewModelFactory {
                initializer { DashboardViewModel() }
            }
        )

    val resolvedLoanDetailsViewModel =
        loanDetailsViewModel ?: viewModel<LoanDetailsViewModel>(
            factory = viewModelFactory {
                initializer { LoanDetailsViewModel() }
            }
        )

    val resolvedApplicationSubmittedViewModel =
        applicationSubmittedViewModel ?: viewModel<ApplicationSubmittedViewModel>(
            factory = viewModelFactory {
                initializer { ApplicationSubmittedViewModel() }
            }
        )

    // Everything composed inside AppNavigation reads its theme values from this wrapper.
    AppTheme {
        // Only the resolved view models are guaranteed non-null here. rootComponent and
        // credeauSdkController may still be null, and the modifier is the empty Modifier.
        AppNavigation(
            rootComponent = rootComponent,
            viewModel = resolvedAppViewModel,
            createAccountViewModel = resolvedCreateAccountViewModel,
            otpVerificationViewModel = resolvedOtpVerificationViewModel,
            permissionsViewModel = resolvedPermissionsViewModel,
            onboardingViewModel = resolvedOnboardingViewModel,
            aadhaarVerificationViewModel = resolvedAadhaarVerificationViewModel,
            selfieVerificationViewModel = resolvedSelfieVerificationViewModel,
            basicInformationViewModel = resolvedBasicInformationViewModel,
            bankInformationViewModel = resolvedBankInformationViewModel,
            dashboardViewModel = resolvedDashboardViewModel,
            loanDetailsViewModel = resolvedLoanDetailsViewModel,
            applicationSubmittedViewModel = resolvedApplicationSubmittedViewModel,
            credeauSdkController = credeauSdkController,
            modifier = Modifier
        )
    }
}
