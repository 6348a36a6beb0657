package com.ixdaria.alpharupee

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.bank.data.dto.AlrpBankAccount
import com.ixdaria.alpharupee.bank.data.dto.BankAccountSubmitRequest
import com.ixdaria.alpharupee.bank.data.dto.PennyDropOutcome
import com.ixdaria.alpharupee.basicinformation.data.dto.BasicInformationBody
import com.ixdaria.alpharupee.basicinformation.data.dto.BasicInformationSubmitRequest
import com.ixdaria.alpharupee.basicinformation.data.dto.FinancialIntent
import com.ixdaria.alpharupee.basicinformation.data.dto.PersonalIdentity
import com.ixdaria.alpharupee.basicinformation.data.dto.ReferenceDetails
import com.ixdaria.alpharupee.basicinformation.data.dto.ResidentialAddress
import com.ixdaria.alpharupee.basicinformation.data.dto.TypedField
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.loan.data.dto.AlrpLoanDetails
import com.ixdaria.alpharupee.loan.data.dto.LoanDetails
import com.ixdaria.alpharupee.loan.data.dto.LoanDetailsSubmitRequest
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.network.entityField
import com.ixdaria.alpharupee.selfie.data.dto.LiveCapture
import com.ixdaria.alpharupee.selfie.data.dto.SelfieSection
import com.ixdaria.alpharupee.selfie.data.dto.SelfieSubmitRequest
import com.ixdaria.alpharupee.verification.data.dto.AadhaarData
import com.ixdaria.alpharupee.verification.data.dto.AadhaarSubmitRequest
import com.ixdaria.alpharupee.verification.data.dto.Age
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import com.ixdaria.alpharupee.verification.data.dto.PanFrontImageValue
import com.ixdaria.alpharupee.verification.data.dto.PanSubmitData
import com.ixdaria.alpharupee.verification.data.dto.PanSubmitRequest
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import org.robolectric.Shadows.shadowOf

/*
 * Application states of the steps from offer to money, built on the stand-in server through
 * ApplicationRepository's own save and submit calls. The applicant is the stand-in PAN holder
 * RAHUL KUMAR SHARMA, whose account 50100234567890 (IFSC HDFC0001234) is in bank_accounts.json.
 */

private val repository get() = AppModule.applicationRepository

private fun field(value: String) = TypedField("String", value)

/** Signs [mobile] in and submits an application with a monthly income of [income] for its credit decision. */
suspend fun submittedApplication(mobile: String, income: Int = 42_000) {
    signIn(mobile)
    val pan = PanSubmitData(
        "RAHUL KUMAR SHARMA", "ABCPK1234F", mobile, "1990-05-14", "M", Age(35, 0),
        PanFrontImageValue("1", null, "pan.jpg", 1, "image/jpeg", null, null, "File", "1"),
    )
    repository.submitPan(PanSubmitRequest(pan, emptyList(), true, "NSDL", "PAN", "2025-01-01", "NSDL", "INDIVIDUAL")).getOrThrow()
    val aadhaar = AadhaarData(
        "XXXXXXXX1234", "RAHUL", "KUMAR", "SHARMA", "M", "1990-05-14", Age(35, 0), null, mobile,
        "1 Janpath", "", "India", "IN", "Delhi", "DL", "New Delhi", "ND", "", "110001", "New Delhi", "ND",
    )
    repository.submitAadhaar(AadhaarSubmitRequest(savedOn = "2025-01-01", data = aadhaar)).getOrThrow()
    repository.submitSelfie(SelfieSubmitRequest(LiveCapture(SelfieSection(field("1001"))))).getOrThrow()
    val basic = BasicInformationBody(
        ReferenceDetails(field("ASHA SHARMA"), field("9000000799"), field("Mother")),
        FinancialIntent(field("Bank transfer"), field("Salaried"), field("$income")),
        PersonalIdentity(field("No"), field("Education")),
        ResidentialAddress(field("110001"), field("1 Janpath, New Delhi")),
    )
    repository.submitBasicInformation(BasicInformationSubmitRequest(basic)).getOrThrow()
    repository.submitApplication().getOrThrow()
}

/** The offer accepted for [amount] with its 15% fee. */
suspend fun acceptedOffer(amount: Int = 12_500) {
    val details = LoanDetails(
        entityField("BigDecimal", "$amount"), entityField("BigDecimal", "$amount"), entityField("BigDecimal", 1.75),
        entityField("BigDecimal", 30), entityField("BigDecimal", "${amount * 15 / 100}"),
        entityField("String", "ALRP-PERSONAL-LOAN"), entityField("BigDecimal", 638.75),
    )
    repository.submitLoanDetails(LoanDetailsSubmitRequest(AlrpLoanDetails(details))).getOrThrow()
}

/** The applicant's account verified by penny drop and saved. */
suspend fun verifiedAccount() {
    val outcome = repository.verifyBankAccountPennyDrop("50100234567890", "HDFC0001234") as PennyDropOutcome.Verified
    repository.submitBankAccount(BankAccountSubmitRequest(AlrpBankAccount(outcome.account))).getOrThrow()
}

/**
 * Submits the stand-in signing page's form at [signingUrl] as a browser would ([action] "sign"
 * with consent, or "decline") and returns the URL its answer redirects to.
 */
fun submitSigningPage(signingUrl: String, action: String = "sign"): String {
    val page = URL(signingUrl).openConnection() as HttpURLConnection
    page.instanceFollowRedirects = false
    page.requestMethod = "POST"
    page.doOutput = true
    page.outputStream.use { it.write("consent=yes&action=$action".toByteArray()) }
    return page.getHeaderField("Location").also { page.disconnect() }
}

/** Runs the main looper (where view models work), and [compose]'s frames, until [condition] holds. */
fun awaitUntil(compose: ComposeTestRule? = null, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        compose?.waitForIdle()
        Thread.sleep(10)
    }
}

/** A backend on 127.0.0.1 that answers what a test sets, for the answers the stand-in server never gives. */
object Fixture {
    /** The (HTTP status, JSON body) answered to a request for a path. */
    @Volatile
    var answer: (path: String) -> Pair<Int, String> = { 404 to "{}" }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            val (status, body) = answer(ex.requestURI.path)
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /** A repository on this backend, with [mobile] signed in and its application ALRP1 cached. */
    suspend fun repository(mobile: String): ApplicationRepository {
        AppModule.sessionStore.setSession(mobile, "token")
        AppModule.entityDataStore.save(mobile, EntitySaveResponse("app", "LOAN-APPLICATION", "ALRP1"))
        val api = EntityDataApi(AppModule.httpClient, "http://127.0.0.1:${server.address.port}/")
        return ApplicationRepository(api, AppModule.fileUploadApi, AppModule.entityDataStore, AppModule.sessionStore, AppModule.json)
    }
}
