/*
 * Builds the app's root Compose UI. It obtains twelve view models, gives the permissions view
 * model the activity's permission handler, and then passes every view model plus the navigation
 * root component into AppNavigation inside the app theme. Data moves one way, from the calling
 * activity and component down into navigation, and this function keeps no state of its own.
 */
package com.ixdaria.alpharupee

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixdaria.alpharupee.application.ApplicationSubmittedViewModel
import com.ixdaria.alpharupee.bank.BankInformationViewModel
import com.ixdaria.alpharupee.basicinformation.BasicInformationViewModel
import com.ixdaria.alpharupee.createaccount.CreateAccountViewModel
import com.ixdaria.alpharupee.dashboard.DashboardViewModel
import com.ixdaria.alpharupee.loan.LoanDetailsViewModel
import com.ixdaria.alpharupee.navigation.AppNavigation
import com.ixdaria.alpharupee.navigation.decompose.RootComponent
import com.ixdaria.alpharupee.onboarding.OnboardingViewModel
import com.ixdaria.alpharupee.otpverification.OtpVerificationViewModel
import com.ixdaria.alpharupee.permissions.PermissionsViewModel
import com.ixdaria.alpharupee.selfie.SelfieVerificationViewModel
import com.ixdaria.alpharupee.theme.AppTheme
import com.ixdaria.alpharupee.verification.AadhaarVerificationViewModel
import com.ixdaria.alpharupee.viewmodel.AppViewModel

/**
 * Each view model parameter defaults to viewModel(), which returns the instance scoped to the
 * nearest ViewModelStoreOwner, so recompositions reuse the same objects. The loan details default
 * is built through an explicit factory lambda instead. The activity must be a MainActivity,
 * because the cast below throws ClassCastException otherwise. setPermissionHandler runs on every
 * recomposition, not once.
 */
@Composable
fun AndroidApp(
    activity: ComponentActivity,
    rootComponent: RootComponent,
    appViewModel: AppViewModel = viewModel(),
    createAccountViewModel: CreateAccountViewModel = viewModel(),
    otpVerificationViewModel: OtpVerificationViewModel = viewModel(),
    permissionsViewModel: PermissionsViewModel = viewModel(),
    onboardingViewModel: OnboardingViewModel = viewModel(),
    aadhaarVerificationViewModel: AadhaarVerificationViewModel = viewModel(),
    selfieVerificationViewModel: SelfieVerificationViewModel = viewModel(),
    basicInformationViewModel: BasicInformationViewModel = viewModel(),
    bankInformationViewModel: BankInformationViewModel = viewModel(),
    dashboardViewModel: DashboardViewModel = viewModel(),
    loanDetailsViewModel: LoanDetailsViewModel = viewModel { LoanDetailsViewModel() },
    applicationSubmittedViewModel: ApplicationSubmittedViewModel = viewModel(),
) {
    // Set up the permission handler for the permissions view model
    permissionsViewModel.setPermissionHandler((activity as MainActivity).permissionHandler)

    // AppTheme is called with a trailing lambda, so all of AppNavigation's content composes inside
    // the theme.
    AppTheme()  {
        // No CredeauSdkController is built, so the Permissions screen gets none.
        AppNavigation(
            rootComponent = rootComponent,
            viewModel = appViewModel,
            createAccountViewModel = createAccountViewModel,
            otpVerificationViewModel = otpVerificationViewModel,
            permissionsViewModel = permissionsViewModel,
            onboardingViewModel = onboardingViewModel,
            aadhaarVerificationViewModel = aadhaarVerificationViewModel,
            selfieVerificationViewModel = selfieVerificationViewModel,
            basicInformationViewModel = basicInformationViewModel,
            bankInformationViewModel = bankInformationViewModel,
            dashboardViewModel = dashboardViewModel,
            loanDetailsViewModel = loanDetailsViewModel,
            applicationSubmittedViewModel = applicationSubmittedViewModel,
            credeauSdkController = null,
        )
    }
}
