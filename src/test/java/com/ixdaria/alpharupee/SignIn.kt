package com.ixdaria.alpharupee

import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.otpverification.OtpVerifyRequest
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import stubs.StubServer

/**
 * Signs [mobile] in on the stand-in server the way the OTP screens do (otp-sign-in, the code from
 * the SMS, verify-otp) and stores the session. Returns the token.
 */
suspend fun signIn(mobile: String): String {
    val client = AppModule.httpClient
    client.post("${BASE_URL}api/user-management/otp-sign-in") {
        contentType(ContentType.Application.Json)
        setBody(buildJsonObject { put("userName", mobile) })
    }
    val otp = Regex("\\d{6}").find(StubServer.lastSms(mobile)!!)!!.value
    val token = client.post("${BASE_URL}api/user-management/verify-otp") {
        contentType(ContentType.Application.Json)
        setBody(OtpVerifyRequest(mobile, "", otp, mobile))
    }.headers["X-Auth-Token"]!!
    AppModule.sessionStore.setSession(mobile, token)
    return token
}
