/*
 * Runs the sign-up flow as a Decompose child stack that starts on account creation and moves to
 * the OTP screen once a code is requested. The create-account callback only pushes the Otp config.
 * The Otp child passes verification and support straight to the parent's onAuthComplete and
 * onSupport lambdas.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.push
import com.arkivanov.decompose.value.Value

class DefaultAuthComponent(
    componentContext: ComponentContext,
    private val onAuthComplete: () -> Unit,
    private val onSupport: () -> Unit,
) : AuthComponent, ComponentContext by componentContext {

    /**
     * Only the create-account callback pushes through this; popping is left to the back-button
     * handling below.
     */
    private val navigation = StackNavigation<AuthComponent.Config>()

    /**
     * The serializer lets Decompose save and restore the config stack. With handleBackButton set,
     * system back pops Otp to return to CreateAccount.
     */
    override val stack: Value<ChildStack<*, AuthComponent.Child>> =
        childStack(
            source = navigation,
            serializer = AuthComponent.Config.serializer(),
            initialConfiguration = AuthComponent.Config.CreateAccount,
            handleBackButton = true,
            childFactory = ::child,
        )

    private fun child(config: AuthComponent.Config, componentContext: ComponentContext): AuthComponent.Child =
        when (config) {
            AuthComponent.Config.CreateAccount -> AuthComponent.Child.CreateAccount(
                DefaultCreateAccountComponent(
                    componentContext = componentContext,
                    onOtpRequestedLambda = { _, _ ->
                        navigation.push(AuthComponent.Config.Otp)
                    },
                ),
            )

            AuthComponent.Config.Otp -> AuthComponent.Child.Otp(
                DefaultOtpComponent(
                    componentContext = componentContext,
                    onVerifiedLambda = onAuthComplete,
                    onSupportLambda = onSupport,
                ),
            )
        }
}
