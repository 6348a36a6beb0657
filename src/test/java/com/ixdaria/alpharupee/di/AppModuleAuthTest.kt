/*
 * Checks how AppModule's HTTP client reacts to a 401 from the stub backend. With an expired token
 * that stays stored, the request clears the session and cached entity data, publishes a "session
 * expired" notification and fails with AuthRequiredException as cause. If a new token is stored
 * while the request is in flight, the client resends it once with only the new token. A 401 on a
 * path naming verify-otp reaches the caller unchanged. The companion adds an HttpSend interceptor
 * that records each attempt's X-Auth-Token headers and can run a one-shot hook between the first
 * 401 and the client's reaction.
 */
package com.ixdaria.alpharupee.di

import com.ixdaria.alpharupee.BASE_URL
import com.ixdaria.alpharupee.core.WidgetIds
import com.ixdaria.alpharupee.signIn
import com.ixdaria.alpharupee.verification.AuthRequiredException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** A 401 from the backend, as AppModule's HTTP client handles it. */
@RunWith(RobolectricTestRunner::class)
class AppModuleAuthTest {
    /**
     * Custom getters read AppModule on every access instead of once when the test instance is
     * built.
     */
    private val repository get() = AppModule.applicationRepository
    private val session get() = AppModule.sessionStore

    @Before
    fun start() {
        StubServer.start()
    }

    @Test
    fun expiredTokenClearsTheUsersDataAndSessionNotifiesAndThrows() = runBlocking {
        val mobile = "9000000201"
        signIn(mobile)
        // The user gets saved data and one successful fetch with a good token first, so the
        // clearing checked at the end follows from the 401.
        AppModule.entityDataApi.saveWidget(WidgetIds.PAN, null, JsonObject(emptyMap()))
        repository.fetchOwnedApplication().getOrThrow()
        session.setSession(mobile, "expired-token")
        // UNDISPATCHED starts collecting before the failing fetch runs, so a notification emitted
        // during that fetch is not missed.
        val notification = async(start = CoroutineStart.UNDISPATCHED) {
            AppModule.notificationService.notifications.first()
        }

        val failure = repository.fetchOwnedApplication().exceptionOrNull()

        assertTrue(failure?.cause is AuthRequiredException)
        assertEquals("Session expired. Please login again.", failure?.message)
        // withTimeout limits the wait, so a notification that never comes fails the test instead
        // of hanging it.
        assertEquals("Session expired. Please login again.", withTimeout(5000) { notification.await() }.message)
        assertNull(session.getToken())
        assertNull(session.mobile())
        assertNull(AppModule.entityDataStore.get(mobile))
    }

    @Test
    fun tokenStoredMeanwhileIsRetriedOnceWithOnlyTheNewHeader() = runBlocking {
        val mobile = "9000000202"
        val fresh = signIn(mobile)
        AppModule.entityDataApi.saveWidget(WidgetIds.PAN, null, JsonObject(emptyMap()))
        session.setSession(mobile, "stale-token")
        // sent is shared companion state across tests, so it is cleared after setup and only this
        // fetch's attempts are compared.
        sent.clear()
        // The user signs in again while the stale request is on its way.
        onUnauthorized = { session.setSession(mobile, fresh) }

        val result = repository.fetchOwnedApplication()

        assertTrue(result.isSuccess)
        // There are two attempts, so the request was retried exactly once. Each attempt carries a
        // single token value: the stale one first, then the fresh one, never both.
        assertEquals(listOf(listOf("stale-token"), listOf(fresh)), sent)
    }

    @Test
    fun unauthorizedOtpCallLeavesTheSessionAlone() = runBlocking {
        val mobile = "9000000203"
        signIn(mobile)
        session.setSession(mobile, "stale-token")

        // An authenticated path whose URL names verify-otp: its 401 reaches the caller untouched.
        val failure = runCatching {
            AppModule.httpClient.get("${BASE_URL}api/user-management/account-info?from=verify-otp")
        }.exceptionOrNull()

        // The plain ClientRequestException with status 401 shows this call was not turned into an
        // auth failure, and the stale token is still stored.
        assertEquals(401, (failure as ClientRequestException).response.status.value)
        assertEquals("stale-token", session.getToken())
    }

    companion object {
        /** X-Auth-Token values of each request the client sent, as the server receives them. */
        val sent = mutableListOf<List<String>?>()
        var onUnauthorized: (suspend () -> Unit)? = null

        /**
         * Companion initialisation runs once per class load, so the interceptor is added once and
         * every test goes through it.
         */
        init {
            StubServer.start()
            // Registered after AppModule's own interceptor, so it sits between that one and the
            // server: it sees every attempt, and runs onUnauthorized once on the first 401.
            AppModule.httpClient.plugin(HttpSend).intercept { request ->
                sent += request.headers.getAll("X-Auth-Token")?.toList()
                // The hook is read and the field cleared before it is invoked, so a 401 on the
                // retry or during the hook itself does not run it again.
                execute(request).also { call ->
                    if (call.response.status.value == 401) onUnauthorized?.also { onUnauthorized = null }?.invoke()
                }
            }
        }
    }
}
