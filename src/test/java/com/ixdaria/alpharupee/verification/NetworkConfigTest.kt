/*
 * Tests how NetworkConfig.parseErrorMessage turns failures into text for the user. A known server
 * message is replaced by fixed wording, an unknown one passes through unchanged, and a transport
 * exception becomes a network message. The server failures come from real requests that
 * AppModule.httpClient sends to the stub server; failureOf captures them. One more test reads the
 * Ktor log tag to check that it holds neither the OTP nor the token.
 */
package com.ixdaria.alpharupee.verification

import com.ixdaria.alpharupee.BASE_URL
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.otpverification.OtpVerifyRequest
import com.ixdaria.alpharupee.signIn
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.net.SocketTimeoutException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.StubServer

/** NetworkConfig.parseErrorMessage over the server's error bodies and over transport errors. */
@RunWith(RobolectricTestRunner::class)
class NetworkConfigTest {
    @Before
    fun start() {
        StubServer.start()
    }

    /**
     * Returns the throwable from the block. The !! fails the test if the request succeeded, so
     * each use relies on the client throwing for an error status.
     */
    private suspend fun failureOf(block: suspend () -> Unit): Throwable = runCatching { block() }.exceptionOrNull()!!

    @Test
    fun aKnownServerMessageIsReworded() = runBlocking {
        val wrongOtp = failureOf {
            AppModule.httpClient.post("${BASE_URL}api/user-management/verify-otp") {
                contentType(ContentType.Application.Json)
                // "000000" is a wrong OTP for this mobile, which makes the server reject the
                // request.
                setBody(OtpVerifyRequest("9000000401", "", "000000", "9000000401"))
            }
        }
        assertEquals("The OTP entered is incorrect. Please try again.", NetworkConfig.parseErrorMessage(wrongOtp))
    }

    @Test
    fun anUnknownServerMessageIsShownAsItIs() = runBlocking {
        val missing = failureOf { AppModule.httpClient.get("${BASE_URL}api/nowhere") }
        // This message has no rewording, so the server's text is returned as it is.
        assertEquals("No such endpoint: GET /api/nowhere", NetworkConfig.parseErrorMessage(missing))
    }

    /** This build is no debug build: the HTTP log shows requests and headers, but no body with an OTP or a token. */
    @Test
    fun theHttpLogKeepsOtpsAndTokensOut() = runBlocking {
        val token = signIn("9000000403")
        // The OTP is the first run of six digits in the last SMS sent to this mobile.
        val otp = Regex("\\d{6}").find(StubServer.lastSms("9000000403")!!)!!.value
        val log = ShadowLog.getLogsForTag("Ktor").map { it.msg }
        // A verify-otp entry in the log shows that logging was on. The next check then proves that
        // the token, and the OTP as a quoted JSON value, are missing from every entry.
        assertTrue(log.any { "verify-otp" in it })
        assertTrue(log.none { token in it || "\"$otp\"" in it })
    }

    @Test
    fun aTransportErrorIsToldByItsText() = runBlocking {
        // No request is made here; the exception's type alone selects the network message.
        assertEquals(
            "Network error. Please check your internet connection.",
            NetworkConfig.parseErrorMessage(SocketTimeoutException("Read timeout")),
        )
    }
}
