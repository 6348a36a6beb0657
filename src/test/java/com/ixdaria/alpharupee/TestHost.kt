package com.ixdaria.alpharupee

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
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
import com.ixdaria.alpharupee.selfie.data.dto.SelfieVendorData
import com.ixdaria.alpharupee.verification.data.dto.AadhaarData
import com.ixdaria.alpharupee.verification.data.dto.AadhaarSubmitRequest
import com.ixdaria.alpharupee.verification.data.dto.AadhaarVendorData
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
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, and [compose]'s frames, until [done] holds (15 s at most): the view models'
 * coroutines run on it, their HTTP replies from the stand-in server come back through it, and its
 * clock moves on 50 ms a round, so their delays run out.
 */
fun idleUntil(compose: ComposeTestRule? = null, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting on the main looper" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        compose?.waitForIdle()
        Thread.sleep(10)
    }
}

/**
 * Holds a test's view models in a store that is cleared after the test, as a screen's owner does,
 * so none keeps watching the session in later tests.
 */
class ViewModels : ExternalResource() {
    @PublishedApi internal val store = ViewModelStore()
    @PublishedApi internal var count = 0

    inline fun <reified T : ViewModel> make(noinline create: () -> T): T =
        ViewModelProvider(store, viewModelFactory { initializer { create() } })["vm${count++}", T::class.java]

    override fun after() = store.clear()
}

/** Collects [vm]'s one-shot events as the navigation effects would. */
fun <T> Flow<T>.collectIn(vm: ViewModel): List<T> =
    mutableListOf<T>().also { list -> vm.viewModelScope.launch { collect { list += it } } }

/** FileProvider keeps each authority's roots in a static cache that outlives a test, while each test has its own cache dir. */
fun forgetFileProviderRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/*
 * Application states on the stand-in server, built through ApplicationRepository's own save and
 * submit calls as the screens make them. The applicant is the stand-in PAN holder RAHUL KUMAR
 * SHARMA, whose account 50100234567890 (IFSC HDFC0001234) is in bank_accounts.json.
 */

private val repository get() = AppModule.applicationRepository

/** A 1×1 PNG, the selfie's picture. */
const val SELFIE_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="

/** Saves widget bodies (JSON text) to the signed-in user's application and caches it, as earlier steps leave it. */
fun saveStages(vararg stages: Pair<String, String>) = runBlocking {
    var id = repository.currentEntityId()
    for ((widgetId, body) in stages) id = AppModule.entityDataApi.saveWidget(widgetId, id, Json.parseToJsonElement(body) as JsonObject).id
    repository.fetchOwnedApplication().getOrThrow()!!
}

/** The PAN widget as the PAN step saves it for [pan], linked to [maskedAadhaar]. */
fun panStage(pan: String, maskedAadhaar: String?) =
    """{"data":{"panNumber":"$pan"},"vendorData":{"rawPanNumber":"$pan"${maskedAadhaar?.let { ",\"maskedAadhaar\":\"$it\"" } ?: ""}}}"""

/** Saves PAN, Aadhaar (its name shown as [name]) and the selfie: an application in progress, resumed at basic information. */
suspend fun saveKyc(mobile: String, name: String = "Rahul Kumar Sharma") {
    val file = PanFrontImageValue("1", null, "pan.jpg", 1, "image/jpeg", null, null, "File", "1")
    repository.submitPan(PanSubmitRequest(
        PanSubmitData("RAHUL KUMAR SHARMA", "ABCPK1234F", mobile, "1990-05-14", "M", Age(35, 0), file),
        emptyList(), true, "NSDL", "PRIMARY", "2025-01-01", "SYSTEM", "PAN",
    )).getOrThrow()
    repository.submitAadhaar(AadhaarSubmitRequest(
        savedOn = "2025-01-01",
        vendorData = AadhaarVendorData(maskedAadhaarNumber = "XXXX XXXX 1234", displayFullName = name,
            displayAddress = "12, CMH Road, Indiranagar, Bengaluru, Karnataka 560038"),
        data = AadhaarData("XXXX XXXX 1234", "Rahul", "Kumar", "Sharma", "M", "14-05-1990", Age(35, 0), "Suresh Sharma", mobile,
            "12, CMH Road", "Indiranagar", "India", "IN", "Karnataka", "KA", "Bengaluru", "BLR", pincode = "560038",
            district = "Bengaluru Urban", districtCode = "BLRU"),
    )).getOrThrow()
    repository.submitSelfie(SelfieSubmitRequest(LiveCapture(SelfieSection(TypedField("File", "2"),
        SelfieVendorData(profileImageBase64 = SELFIE_PNG))))).getOrThrow()
}

/** Saves basic information with a monthly [income] and submits the application for its credit decision. */
suspend fun submitApplication(income: Int) {
    fun f(value: String) = TypedField("String", value)
    repository.submitBasicInformation(BasicInformationSubmitRequest(BasicInformationBody(
        ReferenceDetails(f("Suresh Sharma"), f("9000000999"), f("Father")),
        FinancialIntent(f("BANK_TRANSFER"), f("SALARIED"), TypedField("BigDecimal", "$income")),
        PersonalIdentity(f("false"), f("Personal")),
        ResidentialAddress(f("560038"), f("12, CMH Road, Indiranagar, Bengaluru")),
    ))).getOrThrow()
    repository.submitApplication().getOrThrow()
}

/** Signs [mobile] in, saves its KYC (names as on the PAN) and submits the application with a monthly [income]. */
suspend fun submittedApplication(mobile: String, income: Int = 42_000) {
    signIn(mobile)
    saveKyc(mobile, "RAHUL KUMAR SHARMA")
    submitApplication(income)
}

/** The offer accepted for [amount] with its 15% fee, for 30 days at [interest] % a day. */
suspend fun acceptedOffer(amount: Int = 12_500, interest: Number = 1.75) {
    fun n(value: Number) = entityField("BigDecimal", value)
    repository.submitLoanDetails(LoanDetailsSubmitRequest(AlrpLoanDetails(LoanDetails(
        n(amount), n(amount), n(interest), n(30), n(amount * 15 / 100), entityField("String", "ALRP-PERSONAL-LOAN"), n(638.75),
    )))).getOrThrow()
}

/** The applicant's account verified by penny drop and saved. */
suspend fun verifiedAccount() {
    val outcome = repository.verifyBankAccountPennyDrop("50100234567890", "HDFC0001234") as PennyDropOutcome.Verified
    repository.submitBankAccount(BankAccountSubmitRequest(AlrpBankAccount(outcome.account))).getOrThrow()
}

/**
 * Takes the signed-in [mobile] to a disbursed loan of ₹10,000 (fee ₹1,500, 30 days at 1% a day, so
 * ₹13,000 repayable), disbursed [daysAgo] days ago. Returns the loan account id.
 */
suspend fun disbursedLoan(mobile: String, daysAgo: Long = 0): String {
    saveKyc(mobile)
    submitApplication(40_000)
    acceptedOffer(10_000, interest = 1)
    verifiedAccount()
    submitPage(repository.initiateESign().getOrThrow().signingUrl!!, "consent=yes&action=sign")
    System.setProperty("stubs.today", LocalDate.now().minusDays(daysAgo).toString())
    try {
        repository.approveApplicationTask().getOrThrow()
    } finally {
        System.clearProperty("stubs.today")
    }
    return repository.fetchLoanDetails().getOrThrow().first().accountId!!
}

/** Posts [form] to the stand-in server's page at [url] as a browser would; returns where its answer redirects (it must). */
fun submitPage(url: String, form: String): String {
    val page = URL(url).openConnection() as HttpURLConnection
    page.instanceFollowRedirects = false
    page.requestMethod = "POST"
    page.doOutput = true
    page.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    page.outputStream.use { it.write(form.toByteArray()) }
    return page.getHeaderField("Location").also { page.disconnect() }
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

    /** "http://127.0.0.1:<port>" of this backend. */
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    /** A repository on this backend, with [mobile] signed in and its application ALRP1 cached. */
    suspend fun repository(mobile: String): ApplicationRepository {
        AppModule.sessionStore.setSession(mobile, "token")
        AppModule.entityDataStore.save(mobile, EntitySaveResponse("app", "LOAN-APPLICATION", "ALRP1"))
        val api = EntityDataApi(AppModule.httpClient, "$baseUrl/")
        return ApplicationRepository(api, AppModule.fileUploadApi, AppModule.entityDataStore, AppModule.sessionStore, AppModule.json)
    }
}
