/*
 * Exposes an observable Decompose child stack whose entries wrap either a create-account component
 * or an OTP component, each keyed by its own configuration.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import kotlinx.serialization.Serializable

interface AuthComponent {
    val stack: Value<ChildStack<*, Child>>

    sealed class Child {
        data class CreateAccount(val component: CreateAccountComponent) : Child()
        data class Otp(val component: OtpComponent) : Child()
    }

    /**
     * Configs are serializable so that the navigation stack can be saved and restored.
     */
    @Serializable
    sealed interface Config {
        @Serializable
        data object CreateAccount : Config
        @Serializable
        data object Otp : Config
    }
}
