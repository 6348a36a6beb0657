/*
 * Watches session-state emissions and resets the root navigation stack to Auth when a later
 * emission shows the user logged out. The seen-flag is a Ref passed in from outside, so whoever
 * creates it decides whether the first emission gets skipped.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.ixdaria.alpharupee.data.local.SessionState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class SessionObserver(
    private val hasSeenInitialSession: Ref.BooleanRef,
    private val root: DefaultRootComponent,
) : FlowCollector<SessionState> {
    override suspend fun emit(value: SessionState) {
        println("ROOT_NAV: Session observed. isLoggedIn: ${value.isLoggedIn}, hasSeenInitial: ${hasSeenInitialSession.element}")

        // The first emission only marks the session as seen; later logouts reset the stack to Auth.
        if (!hasSeenInitialSession.element) {
            hasSeenInitialSession.element = true
        } else if (!value.isLoggedIn) {
            println("ROOT_NAV: Session cleared. Navigating to AUTH.")
            // The lambda ignores the current stack, so all entries, including back history, become
            // a single Auth entry.
            root.navigation.navigate({ listOf(RootComponent.Config.Auth) }, { _, _ -> })
        }
    }
}
