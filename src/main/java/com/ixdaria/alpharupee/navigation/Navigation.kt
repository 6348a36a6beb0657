/*
 * Builds the app's whole screen tree in Compose from a Decompose root component. Each root child
 * becomes a screen, and the Auth and Kyc children each host a nested stack of their own. View
 * models come in from the caller and are shared across screens, so data entered or fetched on one
 * screen, such as the OTP state, is read later by the permissions, PAN and account screens. User
 * actions go to view models for work and to component callbacks for moves between screens. Several
 * steps move on only through suspend event collectors started in LaunchedEffect blocks. App-wide
 * notifications are collected here and shown in one Scaffold snackbar host.
 */
package com.ixdaria.alpharupee.navigation

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.arkivanov.decompose.extensions.compose.stack.Children
import com.arkivanov.decompose.extensions.compose.stack.animation.stackAnimation
import com.ixdaria.alpharupee.account.AccountInfoScreen
import com.ixdaria.alpharupee.account.SupportScreen
import com.ixdaria.alpharupee.application.ApplicationSubmittedScreen
import com.ixdaria.alpharupee.application.ApplicationSubmittedViewModel
import com.ixdaria.alpharupee.bank.BankAccountVerifiedScreen
import com.ixdaria.alpharupee.bank.BankAccountVerificationFailedScreen
import com.ixdaria.alpharupee.bank.BankInformationScreen
import com.ixdaria.alpharupee.bank.BankInformationViewModel
import com.ixdaria.alpharupee.basicinformation.BasicInformationScreen
import com.ixdaria.alpharupee.basicinformation.BasicInformationViewModel
import com.ixdaria.alpharupee.core.NotificationDuration
import com.ixdaria.alpharupee.createaccount.CreateAccountScreen
import com.ixdaria.alpharupee.createaccount.CreateAccountViewModel
import com.ixdaria.alpharupee.credeau.CredeauSdkController
import com.ixdaria.alpharupee.dashboard.DashboardScreen
import com.ixdaria.alpharupee.dashboard.DashboardViewModel
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.disbursement.FundsSentScreen
import com.ixdaria.alpharupee.esign.ESignScreen
import com.ixdaria.alpharupee.loan.LoanDetailsScreen
import com.ixdaria.alpharupee.loan.LoanDetailsViewModel
import com.ixdaria.alpharupee.loan.LoanOfferScreen
import com.ixdaria.alpharupee.loan.LoanRejectedScreen
import com.ixdaria.alpharupee.loan.LoanRepaidSuccessScreen
import com.ixdaria.alpharupee.loan.RepaidLoanDetailsScreen
import com.ixdaria.alpharupee.navigation.decompose.RootComponent
import com.ixdaria.alpharupee.onboarding.OnboardingScreen
import com.ixdaria.alpharupee.onboarding.OnboardingViewModel
import com.ixdaria.alpharupee.otpverification.OtpVerificationScreen
import com.ixdaria.alpharupee.otpverification.OtpVerificationViewModel
import com.ixdaria.alpharupee.permissions.PermissionsScreen
import com.ixdaria.alpharupee.permissions.PermissionsViewModel
import com.ixdaria.alpharupee.selfie.SelfieVerificationScreen
import com.ixdaria.alpharupee.selfie.SelfieVerificationViewModel
import com.ixdaria.alpharupee.splash.SplashScreen
import com.ixdaria.alpharupee.verification.AadhaarVerificationScreen
import com.ixdaria.alpharupee.verification.AadhaarVerificationViewModel
import com.ixdaria.alpharupee.verification.PanVerificationScreen
import com.ixdaria.alpharupee.verification.VerificationSuccessScreen
import com.ixdaria.alpharupee.verification.VerificationSuccessUiState
import com.ixdaria.alpharupee.viewmodel.AppViewModel
import com.ixdaria.alpharupee.navigation.decompose.AuthComponent
import com.ixdaria.alpharupee.navigation.decompose.KycComponent

/**
 * Renders the current root child inside a Scaffold, wiring each screen's callbacks either to the
 * shared view models or to the child's component. The view models are parameters, so they live as
 * long as the caller keeps them and not as long as any one child. A KYC step left and re-entered
 * therefore sees its earlier state unless something resets it. When rootComponent is null only the
 * Scaffold and the empty Box are drawn. The modifier parameter goes to individual screens, not to
 * the Scaffold. credeauSdkController may be null and is handed to the permissions screen as it
 * stands.
 */
@Composable
fun AppNavigation(
    rootComponent: RootComponent?,
    viewModel: AppViewModel,
    createAccountViewModel: CreateAccountViewModel,
    otpVerificationViewModel: OtpVerificationViewModel,
    permissionsViewModel: PermissionsViewModel,
    onboardingViewModel: OnboardingViewModel,
    aadhaarVerificationViewModel: AadhaarVerificationViewModel,
    selfieVerificationViewModel: SelfieVerificationViewModel,
    basicInformationViewModel: BasicInformationViewModel,
    bankInformationViewModel: BankInformationViewModel,
    dashboardViewModel: DashboardViewModel,
    loanDetailsViewModel: LoanDetailsViewModel,
    applicationSubmittedViewModel: ApplicationSubmittedViewModel,
    credeauSdkController: CredeauSdkController?,
    modifier: Modifier = Modifier
) {
    // These states are collected at the top, outside any branch, so every screen branch reads the
    // same values. otpState in particular feeds the OTP, permissions, PAN and account-info
    // screens.
    val createAccountState by createAccountViewModel.uiState.collectAsState()
    // Holds mobileNumber, authToken and accountInfo after login; later branches read these, so
    // resetting the OTP view model clears them for those screens too.
    val otpState by otpVerificationViewModel.uiState.collectAsState()
    val permissionsState by permissionsViewModel.uiState.collectAsState()
    val onboardingState by onboardingViewModel.uiState.collectAsState()
    // Read only by the AadhaarSuccess branch, which builds its display state from these fields on
    // every recomposition.
    val verificationState by aadhaarVerificationViewModel.uiState.collectAsState()

    // rememberSaveable keeps this flag across activity recreation; it is set from the screen's
    // value just before the create-account view model is asked for an OTP.
    var otpRequested by rememberSaveable { mutableStateOf(false) }
    // Remembered so the same host survives recomposition; the notification collector below and the
    // Scaffold's SnackbarHost must share this one instance.
    val snackbarHostState = remember { SnackbarHostState() }

    // Collect global in-app notifications from NotificationService and render via SnackbarHost
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collector starts once when AppNavigation enters composition and
        // stays for its lifetime. showSnackbar suspends until the snackbar is dismissed or times
        // out, so the next notification is not taken from this collector until the current one is
        // gone; notifications are shown one at a time.
        AppModule.notificationService.notifications.collect { notification ->
            val duration = when (notification.duration) {
                // Because this when is an expression it must be exhaustive, so a new
                // NotificationDuration case will not compile until it is mapped to a
                // SnackbarDuration here.
                NotificationDuration.SHORT -> SnackbarDuration.Short
                NotificationDuration.LONG -> SnackbarDuration.Long
            }
            // The returned SnackbarResult is discarded, so pressing the action label only
            // dismisses the snackbar; withDismissAction adds a close button as well.
            snackbarHostState.showSnackbar(
                message = notification.message,
                actionLabel = notification.actionLabel,
                withDismissAction = true,
                duration = duration,
            )
        }
    }

    // fillMaxSize is applied to a fresh Modifier, not to the modifier parameter; that parameter is
    // passed to individual screens instead.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { padding ->
        Box(
            // Consumed once padded here, so a screen's own bars don't add the system bars twice.
            modifier = Modifier.fillMaxSize().padding(padding).consumeWindowInsets(padding),
            contentAlignment = Alignment.TopStart,
        ) {

        // Safely handle nullable root component
        rootComponent?.let { nonNullComponent ->
            Children(stack = nonNullComponent.stack, animation = stackAnimation()) {
                // Each root child carries its own component; a branch reads that component's
                // fields, such as accountId, and calls its methods to move on, while screen data
                // comes from the shared view models.
                when (val instance = it.instance) {
                    is RootComponent.Child.Splash -> {
                        // The splash screen decides when it is done; the component then chooses
                        // the next root child.
                        SplashScreen(
                            onSplashComplete = { instance.component.onSplashComplete() },
                            modifier = modifier,
                        )
                    }
                    is RootComponent.Child.Auth -> {
                        // A nested Children on the auth component's own stack, so CreateAccount
                        // and Otp animate within the root's Auth slot while the root stack stays
                        // on Auth.
                        Children(
                            stack = instance.component.stack,
                            animation = stackAnimation()
                        ) { authChild ->
                            when (val authInstance = authChild.instance) {
                                is AuthComponent.Child.CreateAccount -> {
                                    // Input changes go straight to the view model through method
                                    // references; the screen redraws from createAccountState,
                                    // which is collected at the top.
                                    CreateAccountScreen(
                                        state = createAccountState,
                                        onMobileNumberChange = createAccountViewModel::onMobileNumberChange,
                                        onCountrySelect = createAccountViewModel::onCountrySelected,
                                        // The screen keeps the consent boxes and hands the
                                        // terms to onGetOtpClick; no policy page exists to open.
                                        onPrivacyPolicyAcceptedChange = {},
                                        onTermsAndConditionsAcceptedChange = {},
                                        onPrivacyPolicyClick = {},
                                        onGetOtpClick = { requested ->
                                            otpRequested = requested
                                            createAccountViewModel.onGetOtpClick(requested) { mobileNumber ->
                                                val selectedCountry = createAccountState.selectedCountry
                                                // The OTP view model is set up before the component
                                                // pushes the Otp child, so the OTP screen opens with
                                                // the number and country already filled.
                                                // selectedCountry is read from the delegated state
                                                // when the callback runs, so it is the latest value
                                                // and not one captured at composition.
                                                otpVerificationViewModel.initialize(mobileNumber, selectedCountry)
                                                // Pushes the Otp child onto the auth stack; the view
                                                // model's onGetOtpClick calls this lambda with the
                                                // mobile number it returns.
                                                authInstance.component.onOtpRequested(mobileNumber, selectedCountry)
                                            }
                                        },
                                        modifier = modifier,
                                    )
                                }

                                is AuthComponent.Child.Otp -> {
                                    // Back goes through the system back dispatcher, which the
                                    // auth stack handles by popping to CreateAccount.
                                    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
                                    // The State holder itself is kept, not a snapshot, so
                                    // onOtpVerified can read the current OTP state whenever it
                                    // needs to rather than the value from this composition.
                                    val otpUiState = otpVerificationViewModel.uiState.collectAsState()
                                    // The screen draws from otpState, the top-level collection of
                                    // the same flow that otpUiState reads.
                                    OtpVerificationScreen(
                                        state = otpState,
                                        onBackClick = { backDispatcher?.onBackPressed() },
                                        onOtpChange = OtpValuesChangeHandler(otpVerificationViewModel),
                                        onVerifyClick = { otpVerificationViewModel.verifyOtp() },
                                        onResendClick = ResendOtpHandler(otpVerificationViewModel),
                                        onRaiseTokenRequestClick = { authInstance.component.onSupport() },
                                        modifier = modifier,
                                    )

                                    // Once verification succeeds, the Otp component reports it and
                                    // the root routes after authentication.
                                    LaunchedEffect(otpState.verificationSuccess) {
                                        // Keyed on verificationSuccess, the effect runs once on
                                        // entry with whatever value the flag has, then again each
                                        // time the flag changes, with the previous run cancelled
                                        // first. onOtpVerified therefore also runs while the flag
                                        // is still false.
                                        onOtpVerified(otpVerificationViewModel, authInstance, otpUiState)
                                    }
                                }
                            }
                        }
                    }

                    is RootComponent.Child.Onboarding -> {
                        // Continue lets the view model record the step first and then finishes the
                        // onboarding component; with onSkipClick null there is no skip path, and
                        // support does nothing here.
                        OnboardingScreen(
                            state = onboardingState,
                            onContinueClick = {
                                onboardingViewModel.onContinueClick()
                                instance.component.onFinished()
                            },
                            onSkipClick = null,
                            onSupportClick = { },
                            modifier = modifier,
                        )
                    }

                    is RootComponent.Child.Permissions -> {
                        // Back and submit both finish the permissions step through the same call.
                        // accountInfo comes from the OTP view model, so this screen sees only what
                        // login has already loaded.
                        PermissionsScreen(
                            state = permissionsState,
                            onBackClick = { instance.component.onFinished() },
                            onSubmitClick = { instance.component.onFinished() },
                            onSupportClick = { instance.component.onSupport() },
                            modifier = modifier,
                            permissionsViewModel = permissionsViewModel,
                            controller = credeauSdkController,
                            accountInfo = otpState.accountInfo,
                        )
                    }

                    // --- Dashboard ---

                    is RootComponent.Child.Dashboard -> {
                        // Before a new application starts, the four KYC view models are reset.
                        // They are shared parameters that outlive the KYC children, so without
                        // this a second application would open with the previous one's answers and
                        // results. The reset happens before onStartNewApplication so the first KYC
                        // screen composes from cleared state.
                        DashboardScreen(
                            viewModel = dashboardViewModel,
                            onApplyClick = {
                                aadhaarVerificationViewModel.resetForNewApplication()
                                selfieVerificationViewModel.resetForNewApplication()
                                basicInformationViewModel.resetForNewApplication()
                                bankInformationViewModel.resetForNewApplication()
                                instance.component.onStartNewApplication()
                            },
                            onNavigateToResume = { appStage ->
                                instance.component.onResumeKyc(appStage)
                            },
                            onLoanClick = { accountId ->
                                instance.component.onPayNow(accountId)
                            },
                            onRepaidLoanClick = { accountId ->
                                instance.component.onRepaidLoanClick(accountId)
                            },
                            onSupportClick = {
                                instance.component.onSupport()
                            },
                            onProfileClick = {
                                instance.component.onProfileClick()
                            },
                        )
                    }

                    // --- Loan Details ("Pay Now") ---
                    is RootComponent.Child.LoanDetails -> {
                        // The loan id comes from the component's accountId, which was passed when
                        // this child was pushed from the dashboard's loan click. A successful
                        // payment hands the amount and transaction id to the component.
                        LoanDetailsScreen(
                            viewModel = loanDetailsViewModel,
                            loanId = instance.component.accountId,
                            onBackClick = {
                                instance.component.onBack()
                            },
                            onSupportClick = { instance.component.onSupport() },
                            onPaymentSuccess = { amount, txnId ->
                                instance.component.onSuccess(amount, txnId)
                            },
                        )
                    }

                    // --- Loan Repaid Success Screen ---
                    is RootComponent.Child.LoanRepaidSuccess -> {
                        // Amount and transaction id come from this child's component. Done reloads
                        // the dashboard before leaving, so the repaid loan's new status is already
                        // on its way when the dashboard appears.
                        LoanRepaidSuccessScreen(
                            paidAmount = instance.component.amount,
                            transactionId = instance.component.txnId,
                            onDoneClick = {
                                // Refresh dashboard data before leaving.
                                dashboardViewModel.loadDashboardData()
                                instance.component.onDone()
                            },
                            onViewReceipt = {
                                loanDetailsViewModel.downloadPaymentReceipt()
                            },
                            onDownloadNoc = {
                                loanDetailsViewModel.downloadNoc()
                            },
                        )
                    }

                    // --- Repaid Loan Details ---
                    is RootComponent.Child.RepaidLoanDetails -> {
                        // Shares loanDetailsViewModel with the Pay Now screen; the loan to show is
                        // the accountId stored in this child's component.
                        RepaidLoanDetailsScreen(
                            viewModel = loanDetailsViewModel,
                            loanId = instance.component.accountId,
                            onBackClick = { instance.component.onBack() },
                            onSupportClick = { instance.component.onSupport() },
                        )
                    }

                    // --- KYC Flow (sub-navigation via KycComponent's Children) ---

                    is RootComponent.Child.Kyc -> {
                        // The KYC flow runs in its own stack, so back within KYC steps pops KYC
                        // children while the root stays on Kyc.
                        Children(
                            stack = instance.component.stack,
                            animation = stackAnimation(),
                        ) { kycChild ->
                            when (val kycInstance = kycChild.instance) {
                                is KycComponent.Child.Pan -> {
                                    // Unlike most KYC screens, the PAN view model is taken from
                                    // the child's component rather than from this function's
                                    // parameters. authToken is the one the OTP view model obtained
                                    // at login.
                                    val panVerificationViewModel = kycInstance.component.viewModel

                                    // Continue does nothing here; the move to the Aadhaar form
                                    // comes from the PAN events collected below.
                                    PanVerificationScreen(
                                        viewModel = panVerificationViewModel,
                                        onContinueClick = {},
                                        onBackClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                        authToken = otpState.authToken,
                                    )

                                    // Keyed on Unit, the collector starts when this child
                                    // composes, is cancelled when it leaves, and starts again on
                                    // the next entry. Each Goto finishes the PAN step.
                                    LaunchedEffect(Unit) {
                                        // panNavigationEffect is a suspend call; while it suspends
                                        // the effect stays alive, and leaving the PAN child
                                        // cancels it.
                                        panNavigationEffect(kycInstance)
                                    }
                                }

                                is KycComponent.Child.AadhaarForm -> {
                                    // Both the form and the success screen after it share
                                    // aadhaarVerificationViewModel, which is how the success
                                    // screen gets the name, address and photo.
                                    AadhaarVerificationScreen(
                                        viewModel = aadhaarVerificationViewModel,
                                        onBackClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                        onVerifySuccessNavigation = {
                                            kycInstance.component.onSuccess()
                                        },
                                    )
                                }

                                is KycComponent.Child.AadhaarSuccess -> {
                                    // Rebuilt on every recomposition from the Aadhaar view model's
                                    // state. The status falls back to the literal "Verified" when
                                    // the view model has none, and the step counter is fixed at 1
                                    // of 3.
                                    val aadhaarSuccessUiState = VerificationSuccessUiState(
                                        fullName = verificationState.displayFullName,
                                        fullAddress = verificationState.displayFullAddress,
                                        profileImage = verificationState.profileImageBase64,
                                        verificationStatus = verificationState.displayVerificationStatus ?: "Verified",
                                        currentStep = 1,
                                        totalSteps = 3,
                                    )

                                    // Continue only informs the view model; the move to the next
                                    // screen comes from the Aadhaar events collected below.
                                    VerificationSuccessScreen(
                                        uiState = aadhaarSuccessUiState,
                                        viewModel = aadhaarVerificationViewModel,
                                        onContinueClick = {
                                            aadhaarVerificationViewModel.onContinueFromSuccess()
                                        },
                                        onBackClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                    )

                                    // Each Goto finishes the Aadhaar step.
                                    LaunchedEffect(Unit) {
                                        // Receives the shared Aadhaar view model together with
                                        // this KYC child; it is cancelled when the success child
                                        // leaves composition.
                                        collectAadhaarEvents(aadhaarVerificationViewModel, kycInstance)
                                    }
                                }

                                is KycComponent.Child.Selfie -> {
                                    // There is no direct move forward on continue; the captured
                                    // bytes go to the view model under the fixed file name
                                    // "selfie.jpg", and any step change comes from the selfie
                                    // events collected below.
                                    SelfieVerificationScreen(
                                        viewModel = selfieVerificationViewModel,
                                        onContinueClick = { bytes ->
                                            selfieVerificationViewModel.onContinue(bytes, "selfie.jpg")
                                        },
                                        onBackClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                    )

                                    LaunchedEffect(Unit) {
                                        // Each Goto finishes the selfie step.
                                        collectSelfieEvents(selfieVerificationViewModel, kycInstance)
                                    }
                                }

                                is KycComponent.Child.BasicInfo -> {
                                    // The screen gets no continue callback. Moving past basic
                                    // information relies only on the events collected in the
                                    // effect below.
                                    BasicInformationScreen(
                                        viewModel = basicInformationViewModel,
                                        onBackClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                    )

                                    LaunchedEffect(Unit) {
                                        // A suspend collector over the basic-information view
                                        // model, started on each entry to this child and cancelled
                                        // when it leaves.
                                        collectBasicInformationEvents(basicInformationViewModel, kycInstance)
                                    }
                                }

                                is KycComponent.Child.ApplicationSubmitted -> {
                                    // Done and back both pop this child through onBack; there is
                                    // no separate completion call on the component.
                                    ApplicationSubmittedScreen(
                                        viewModel = applicationSubmittedViewModel,
                                        onBackClick = { kycInstance.component.onBack() },
                                        onDoneClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                        modifier = modifier
                                    )

                                    // collect suspends for as long as this child is composed, so
                                    // onScreenShown and the dashboard reload run once per entry to
                                    // this screen, before any navigation event is handled.
                                    LaunchedEffect(Unit) {
                                        applicationSubmittedViewModel.onScreenShown()

                                        // Refresh dashboard data
                                        dashboardViewModel.loadDashboardData()

                                        // Receives the dashboard view model as well as the
                                        // submitted-screen view model and this KYC child; it is
                                        // the last call in the effect and is cancelled when this
                                        // child leaves.
                                        applicationSubmittedNavigationEffect(
                                            applicationSubmittedViewModel, dashboardViewModel, kycInstance,
                                        )
                                    }
                                }

                                is KycComponent.Child.LoanOffer -> {
                                    // The offer's view model comes from the child's component;
                                    // accepting calls the component directly without going through
                                    // a view model.
                                    LoanOfferScreen(
                                        viewModel = kycInstance.component.viewModel,
                                        onAcceptClick = {
                                            kycInstance.component.onAccept()
                                        },
                                        onBackClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                    )
                                }

                                is KycComponent.Child.LoanRejected -> {
                                    // Has no view model; only back and support are wired.
                                    LoanRejectedScreen(
                                        onBackClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                        modifier = modifier,
                                    )
                                }

                                is KycComponent.Child.BankInfo -> {
                                    // The bank screen reports the verification outcome and the
                                    // component picks the next child. The verified and failed
                                    // screens that follow read this same bankInformationViewModel.
                                    BankInformationScreen(
                                        viewModel = bankInformationViewModel,
                                        onVerificationSuccess = { kycInstance.component.onVerified() },
                                        onVerificationFailed = { kycInstance.component.onVerificationFailed() },
                                        onBackClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                    )
                                }

                                is KycComponent.Child.BankAccountVerified -> {
                                    // The State holder is kept for the navigation effect below,
                                    // which can read fresh values from it; bankState reads the
                                    // same holder for drawing.
                                    val bankUiState = bankInformationViewModel.uiState.collectAsState()
                                    val bankState by bankUiState
                                    // Holder name and account number are the ones entered on the
                                    // BankInfo screen, still held by the shared view model.
                                    // Continue only saves; the move to E-Sign waits for isSaved in
                                    // the effect below.
                                    BankAccountVerifiedScreen(
                                        bankHolderName = bankState.accountHolderName,
                                        bankAccountNumber = bankState.accountNumber,
                                        onContinueClick = { bankInformationViewModel.saveBankAccount() },
                                        onBackClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                        isLoading = bankState.isLoading,
                                        error = bankState.errorMessage,
                                    )

                                    // Navigate to E-Sign on save success
                                    LaunchedEffect(bankState.isSaved) {
                                        // Keyed on isSaved, the effect runs on entry and again
                                        // whenever the flag flips, cancelling the previous run
                                        // first; the current state is passed as the holder, not a
                                        // copy.
                                        bankAccountVerifiedNavigationEffect(bankInformationViewModel, kycInstance, bankUiState)
                                    }
                                }

                                is KycComponent.Child.BankAccountVerificationFailed -> {
                                    // failureReason was set by the BankInfo screen's attempt;
                                    // trying another account pops back to that screen, whose view
                                    // model still holds the earlier input.
                                    val bankState by bankInformationViewModel.uiState.collectAsState()
                                    BankAccountVerificationFailedScreen(
                                        failureReason = bankState.failureReason,
                                        onTryAnotherAccountClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                    )
                                }

                                is KycComponent.Child.ESign -> {
                                    // The E-Sign view model belongs to the child's component; its
                                    // state is collected here and passed to the screen as plain
                                    // values.
                                    val eSignViewModel = kycInstance.component.viewModel
                                    val eSignUiState by eSignViewModel.uiState.collectAsState()

                                    // Tapping the agreement does nothing. The rest of the signing
                                    // flow runs through the view model: sign fetches signingUrl,
                                    // URL redirects seen by the screen are forwarded, and
                                    // completion and cancel are reported back to it.
                                    ESignScreen(
                                        onAgreementClick = {},
                                        onBackClick = { kycInstance.component.onBack() },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                        onSignClick = { eSignViewModel.onSignClick() },
                                        isLoading = eSignUiState.isLoading,
                                        errorMessage = eSignUiState.errorMessage,
                                        onErrorDismiss = { eSignViewModel.clearError() },
                                        signingUrl = eSignUiState.signingUrl,
                                        onUrlRedirect = { url ->
                                            eSignViewModel.onUrlRedirect(url)
                                        },
                                        onSigningComplete = {
                                            eSignViewModel.onSigningCompleteConfirmed()
                                        },
                                        onCancelSigning = {
                                            eSignViewModel.onCancelSigning()
                                        },
                                    )

                                    // Navigate to funds-sent success after loan disbursement
                                    LaunchedEffect(Unit) {
                                        // Receives only the KYC child, not the E-Sign view model;
                                        // keyed on Unit, so it starts on each entry to the E-Sign
                                        // child and is cancelled when it leaves.
                                        eSignNavigationEffect(kycInstance)
                                    }
                                }

                                is KycComponent.Child.FundsSent -> {
                                    // Leaving for the dashboard finishes the KYC component after
                                    // the reload is requested.
                                    FundsSentScreen(
                                        viewModel = kycInstance.component.viewModel,
                                        onNavigateToDashboard = {
                                            // Refresh dashboard so the newly disbursed loan appears.
                                            dashboardViewModel.loadDashboardData()
                                            kycInstance.component.onFinished()
                                        },
                                        onSupportClick = { kycInstance.component.onSupport() },
                                    )
                                }
                            }
                        }
                    }

                    // --- Account Info ---

                    is RootComponent.Child.AccountInfo -> {
                        // Back here calls onBack on the root component, not on this child's
                        // component. Logout clears the app view model first, then resets the OTP
                        // and create-account view models, so that the next login starts without
                        // the old number, token and account info. Only then does the component
                        // navigate away.
                        AccountInfoScreen(
                            state = otpState.accountInfo,
                            mobileNumber = otpState.mobileNumber,
                            onBackClick = { nonNullComponent.onBack() },
                            onLogoutClick = {
                                viewModel.logout()
                                otpVerificationViewModel.resetOtp()
                                createAccountViewModel.reset()
                                instance.component.onLogout()
                            },
                            onSupportClick = { instance.component.onSupport() },
                            onEditClick = { otpVerificationViewModel.fetchAccountInfo() },
                        )
                    }

                    // --- Support ---

                    is RootComponent.Child.Support -> {
                        // Support has only a back action, which goes to this child's own
                        // component.
                        SupportScreen(
                            onBackClick = { instance.component.onBack() },
                        )
                    }
                }
            }
        }
        }
    }
}
