/*
 * Builds the app's root navigation stack, which starts at a splash screen and routes the user
 * through onboarding, permissions, sign-in and a dashboard. A single StackNavigation is both the
 * source of the child stack and the target of every screen callback, so each screen moves the
 * stack only through lambdas built in child. A coroutine watches the session store, and when a
 * signed-in session ends it resets the whole stack to Auth. Routing choices read the session store
 * and the permission check at the moment a screen finishes, not when the component is created.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.pop
import com.arkivanov.decompose.router.stack.push
import com.arkivanov.decompose.router.stack.replaceAll
import com.arkivanov.decompose.router.stack.replaceCurrent
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.navigation.decompose.RootComponent.Config
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The defaults take the repository and session store from AppModule, and
 * requiredPermissionsGranted defaults to returning true, so a caller that passes no check never
 * gets routed to Permissions from Splash or Auth.
 */
class DefaultRootComponent(
    componentContext: ComponentContext,
    internal val appRepository: ApplicationRepository = AppModule.applicationRepository,
    internal val sessionStore: SessionStore = AppModule.sessionStore,
    internal val requiredPermissionsGranted: () -> Boolean = { true }
) : RootComponent,
    ComponentContext by componentContext {

    // Holds the one navigation instance that the child stack reads and every callback writes; it
    // is internal, so code in the same module can drive it directly.
    internal val navigation = StackNavigation<Config>()
    // The scope comes from the component's lifecycle, so the session observer and the routing
    // coroutines launched from callbacks are cancelled when this component is destroyed.
    private val scope: CoroutineScope = coroutineScope()

    init {
        scope.launch {
            // Starting at false means a first emission of logged-out, such as at a cold start with
            // no session, does not navigate; only a true-then-false change does.
            var wasLoggedIn = false
            sessionStore.observe().collect { state ->
                if (!state.isLoggedIn && wasLoggedIn) {
                    // replaceAll clears every entry, so back cannot return to screens that
                    // belonged to the ended session; for example, a stack of Dashboard then
                    // LoanDetails becomes just Auth.
                    navigation.replaceAll(Config.Auth)
                }
                wasLoggedIn = state.isLoggedIn
            }
        }
    }

    // The serializer lets the stack of configs be saved and restored, and handleBackButton makes
    // the system back button pop the top child while more than one entry is on the stack.
    override val stack: Value<ChildStack<*, RootComponent.Child>> =
        childStack(
            source = navigation,
            serializer = Config.serializer(),
            initialConfiguration = Config.Splash,
            handleBackButton = true,
            childFactory = ::child
        )

    override fun onBack() {
        navigation.pop()
    }

    // Called by childStack for each config that needs a live child; each branch wires its screen's
    // exits to navigation, with replace calls for forward flow and push or pop for screens meant
    // to return to the one below.
    private fun child(config: Config, componentContext: ComponentContext): RootComponent.Child =
        when (config) {
            Config.Splash -> RootComponent.Child.Splash(
                DefaultSplashComponent(
                    componentContext = componentContext,
                    onFinishedLambda = {
                        scope.launch {
                            val hasSession = sessionStore.isLoggedIn()

                            // Decision when splash finishes: signed in without permissions goes to
                            // Permissions, signed in with permissions goes to Dashboard, signed
                            // out goes to Auth if onboarding was seen and to Onboarding otherwise.
                            if (hasSession) {
                                // With or without an application: the dashboard offers Apply.
                                when {
                                    !requiredPermissionsGranted() -> navigation.replaceAll(Config.Permissions)
                                    else -> navigation.replaceAll(Config.Dashboard)
                                }
                            } else {
                                if (sessionStore.hasSeenOnboarding()) {
                                    navigation.replaceAll(Config.Auth)
                                } else {
                                    navigation.replaceAll(Config.Onboarding)
                                }
                            }
                        }
                    }
                )
            )

            Config.Auth -> RootComponent.Child.Auth(
                DefaultAuthComponent(
                    componentContext = componentContext,
                    onAuthComplete = {
                        routeAfterAuthentication()
                    },
                    onSupport = {
                        navigation.push(Config.Support)
                    }
                )
            )

            // Onboarding swaps itself for Permissions, so a first-time user goes Splash,
            // Onboarding, Permissions and then Auth, and back from Permissions does not reach
            // onboarding again.
            Config.Onboarding -> RootComponent.Child.Onboarding(
                DefaultOnboardingComponent(
                    componentContext = componentContext,
                    onFinishedLambda = {
                        navigation.replaceCurrent(Config.Permissions)
                    }
                )
            )

            Config.Permissions -> RootComponent.Child.Permissions(
                DefaultPermissionsComponent(
                    componentContext = componentContext,
                    onFinishedLambda = {
                        scope.launch {
                            // The flag is written before routing, so it is stored on both the
                            // signed-in and signed-out paths below.
                            sessionStore.setPermissionsCompleted(true)
                            // A first-time user, not yet signed in, signs in next.
                            if (!sessionStore.isLoggedIn()) {
                                navigation.replaceAll(Config.Auth)
                            } else {
                                navigation.replaceAll(Config.Dashboard)
                            }
                        }
                    },
                    onSupportClickLambda = {
                        navigation.push(Config.Support)
                    }
                )
            )

            // Everything the dashboard opens is pushed on top of it, so popping those screens
            // returns here; a new application starts KYC at the PAN stage, while resume passes the
            // stage given by the dashboard. LoanDetails later swaps itself for LoanRepaidSuccess,
            // so Done on that screen pops straight back to the dashboard.
            Config.Dashboard -> RootComponent.Child.Dashboard(
                DefaultDashboardComponent(
                    componentContext = componentContext,
                    onResumeKycLambda = { stage ->
                        navigation.push(Config.Kyc(stage))
                    },
                    onStartNewApplicationLambda = {
                        navigation.push(Config.Kyc(AppStage.PAN))
                    },
                    onProfileClickLambda = {
                        navigation.push(Config.AccountInfo)
                    },
                    onPayNowLambda = { accountId ->
                        navigation.push(Config.LoanDetails(accountId))
                    },
                    onRepaidLoanClickLambda = { accountId ->
                        navigation.push(Config.RepaidLoanDetails(accountId))
                    },
                    onSupportLambda = {
                        navigation.push(Config.Support)
                    }
                )
            )

            is Config.LoanDetails -> RootComponent.Child.LoanDetails(
                DefaultLoanDetailsComponent(
                    componentContext = componentContext,
                    accountId = config.accountId,
                    onBackLambda = {
                        navigation.pop()
                    },
                    onSupportLambda = {
                        navigation.push(Config.Support)
                    },
                    onSuccessLambda = { amount, txnId ->
                        navigation.replaceCurrent(Config.LoanRepaidSuccess(amount, txnId))
                    }
                )
            )

            is Config.LoanRepaidSuccess -> RootComponent.Child.LoanRepaidSuccess(
                DefaultLoanRepaidSuccessComponent(
                    componentContext = componentContext,
                    amount = config.amount,
                    txnId = config.txnId,
                    onDoneLambda = {
                        navigation.pop()
                    }
                )
            )

            is Config.RepaidLoanDetails -> RootComponent.Child.RepaidLoanDetails(
                DefaultRepaidLoanDetailsComponent(
                    componentContext = componentContext,
                    accountId = config.accountId,
                    onBackLambda = {
                        navigation.pop()
                    },
                    onSupportLambda = {
                        navigation.push(Config.Support)
                    }
                )
            )

            is Config.Kyc -> RootComponent.Child.Kyc(
                DefaultKycComponent(
                    componentContext = componentContext,
                    initialStage = config.initialStage,
                    onBackLambda = {
                        navigation.pop()
                    },
                    onSupportLambda = {
                        navigation.push(Config.Support)
                    }
                )
            )

            // Logout replaces only the top entry, so the Dashboard entry beneath AccountInfo stays
            // on the stack under Auth unless the session observer above then resets the stack.
            Config.AccountInfo -> RootComponent.Child.AccountInfo(
                DefaultAccountInfoComponent(
                    componentContext = componentContext,
                    onLogoutLambda = {
                        navigation.replaceCurrent(Config.Auth)
                    },
                    onSupportClickLambda = {
                        navigation.push(Config.Support)
                    }
                )
            )

            // Support is only ever pushed, so its back action pops to whichever screen opened it.
            Config.Support -> RootComponent.Child.Support(
                DefaultSupportComponent(
                    componentContext = componentContext,
                    onBackLambda = {
                        navigation.pop()
                    }
                )
            )
        }

    // Runs when Auth reports success; replaceCurrent swaps out the Auth entry, which is the whole
    // stack when Auth was reached by replaceAll, so back does not return to the sign-in screen.
    private fun routeAfterAuthentication() {
        scope.launch {
            // With or without an application: the dashboard offers Apply.
            when {
                // If permissions are missing
                !requiredPermissionsGranted() -> {
                    println("ROOT_NAV: Signed in, but permissions are missing. Navigating to PERMISSIONS.")
                    navigation.replaceCurrent(Config.Permissions)
                }
                // Otherwise, go to Dashboard
                else -> {
                    println("ROOT_NAV: Signed in with permissions. Navigating to DASHBOARD.")
                    // The completed flag is stored here only when the check passes; on the
                    // missing-permissions path it is stored later by the Permissions screen's
                    // finish callback.
                    sessionStore.setPermissionsCompleted(true)
                    navigation.replaceCurrent(Config.Dashboard)
                }
            }
        }
    }
}
