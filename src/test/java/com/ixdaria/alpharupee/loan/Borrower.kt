package com.ixdaria.alpharupee.loan

import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.core.content.FileProvider
import com.ixdaria.alpharupee.AppContext
import com.ixdaria.alpharupee.bank.data.dto.AlrpBankAccount
import com.ixdaria.alpharupee.bank.data.dto.BankAccount
import com.ixdaria.alpharupee.bank.data.dto.BankAccountSubmitRequest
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
import com.ixdaria.alpharupee.loan.data.dto.RepaymentReportRequest
import com.ixdaria.alpharupee.network.entityField
import com.ixdaria.alpharupee.payment.registerEasebuzzLauncher
import com.ixdaria.alpharupee.selfie.data.dto.LiveCapture
import com.ixdaria.alpharupee.selfie.data.dto.SelfieSection
import com.ixdaria.alpharupee.selfie.data.dto.SelfieSubmitRequest
import com.ixdaria.alpharupee.selfie.data.dto.SelfieVendorData
import com.ixdaria.alpharupee.verification.data.dto.AadhaarData
import com.ixdaria.alpharupee.verification.data.dto.AadhaarSubmitRequest
import com.ixdaria.alpharupee.verification.data.dto.AadhaarVendorData
import com.ixdaria.alpharupee.verification.data.dto.Age
import com.ixdaria.alpharupee.verification.data.dto.PanFrontImageValue
import com.ixdaria.alpharupee.verification.data.dto.PanSubmitData
import com.ixdaria.alpharupee.verification.data.dto.PanSubmitRequest
import io.ktor.client.request.forms.submitForm
import io.ktor.http.parameters
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate

/*
 * The signed-in borrower's application and loan, built through ApplicationRepository's own calls
 * (as the KYC, offer and bank screens make them) and the stand-in server's e-sign page.
 */

private val repo get() = AppModule.applicationRepository

/** A 1×1 PNG, the selfie's picture. */
const val SELFIE_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="

/** Saves PAN, Aadhaar and the selfie: an application in progress, resumed at basic information. */
suspend fun saveKyc(mobile: String) {
    val file = PanFrontImageValue("1", null, "pan.jpg", 1, "image/jpeg", null, null, "File", "1")
    repo.submitPan(PanSubmitRequest(
        PanSubmitData("RAHUL KUMAR SHARMA", "ABCPK1234F", mobile, "1990-05-14", "M", Age(35, 0), file),
        emptyList(), true, "NSDL", "PRIMARY", "2025-01-01", "SYSTEM", "PAN",
    )).getOrThrow()
    repo.submitAadhaar(AadhaarSubmitRequest(
        savedOn = "2025-01-01",
        vendorData = AadhaarVendorData(maskedAadhaarNumber = "XXXX XXXX 1234", displayFullName = "Rahul Kumar Sharma",
            displayAddress = "12, CMH Road, Indiranagar, Bengaluru, Karnataka 560038"),
        data = AadhaarData("XXXX XXXX 1234", "Rahul", "Kumar", "Sharma", "M", "14-05-1990", Age(35, 0), "Suresh Sharma", mobile,
            "12, CMH Road", "Indiranagar", "India", "IN", "Karnataka", "KA", "Bengaluru", "BLR", pincode = "560038",
            district = "Bengaluru Urban", districtCode = "BLRU"),
    )).getOrThrow()
    repo.submitSelfie(SelfieSubmitRequest(LiveCapture(SelfieSection(TypedField("File", "2"),
        SelfieVendorData(profileImageBase64 = SELFIE_PNG))))).getOrThrow()
}

/** Saves basic information with a monthly [income] and submits the application for its decision. */
suspend fun submitApplication(income: String) {
    fun f(value: String) = TypedField("String", value)
    repo.submitBasicInformation(BasicInformationSubmitRequest(BasicInformationBody(
        ReferenceDetails(f("Suresh Sharma"), f("9000000999"), f("Father")),
        FinancialIntent(f("BANK_TRANSFER"), f("SALARIED"), TypedField("BigDecimal", income)),
        PersonalIdentity(f("false"), f("Personal")),
        ResidentialAddress(f("560038"), f("12, CMH Road, Indiranagar, Bengaluru")),
    ))).getOrThrow()
    repo.submitApplication().getOrThrow()
}

/**
 * Takes [mobile] from sign-in to a disbursed loan of ₹10,000 (fee ₹1,500, 30 days at 1% a day, so
 * ₹13,000 repayable), disbursed [daysAgo] days ago. Returns the loan account id.
 */
suspend fun disbursedLoan(mobile: String, daysAgo: Long = 0): String {
    saveKyc(mobile)
    submitApplication("40000")
    fun n(value: Number) = entityField("BigDecimal", value)
    repo.submitLoanDetails(LoanDetailsSubmitRequest(AlrpLoanDetails(LoanDetails(
        n(10000), n(10000), n(1), n(30), n(1500), entityField("String", "ALRP"), n(365),
    )))).getOrThrow()
    repo.submitBankAccount(BankAccountSubmitRequest(AlrpBankAccount(BankAccount(
        entityField("String", "50100234567890"), entityField("IFSC", "HDFC0001234"), entityField("ReferenceCode", true),
        entityField("LocalDate", "2025-01-01"), entityField("String", "PENNY_DROP"),
    )))).getOrThrow()
    val signingUrl = repo.initiateESign().getOrThrow().signingUrl!!
    // The page answers a redirect, which the client reports as an error: the signing is done.
    runCatching { AppModule.httpClient.submitForm(signingUrl, parameters { append("consent", "yes"); append("action", "sign") }) }
    System.setProperty("stubs.today", LocalDate.now().minusDays(daysAgo).toString())
    try {
        repo.approveApplicationTask().getOrThrow()
    } finally {
        System.clearProperty("stubs.today")
    }
    return repo.fetchLoanDetails().getOrThrow().first().accountId!!
}

/** Books a repayment with the lender, as the app does after a paid checkout. */
suspend fun repay(accountId: String, amount: Double) {
    repo.submitRepaymentReport(RepaymentReportRequest(loanAccountNumber = accountId, amount = amount, txnId = "T${System.nanoTime()}",
        txnDate = "2025-01-01T10:00:00")).getOrThrow()
}

/** A host activity with the Easebuzz launcher registered in onCreate, as MainActivity does. */
fun paymentHost(): ComponentActivity {
    val controller = Robolectric.buildActivity(ComponentActivity::class.java)
    registerEasebuzzLauncher(controller.get())
    return controller.setup().get()
}

/**
 * Runs the main looper (view models post their results to it), and recomposes [compose]'s content,
 * until [condition] holds.
 */
fun waitFor(compose: ComposeTestRule? = null, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        compose?.waitForIdle()
        Thread.sleep(10)
    }
}

/** FileProvider caches its roots per JVM while each test has its own cache dir (see PdfDownloaderTest). */
fun forgetFileProviderRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/** Waits for the next activity started and asserts that it is a viewer for the PDF saved as [fileName]. */
fun assertPdfOpened(compose: ComposeTestRule, fileName: String) {
    val context = AppContext.get()
    val app = shadowOf(context as android.app.Application)
    waitFor(compose) { app.peekNextStartedActivity() != null }
    val chooser = app.nextStartedActivity
    @Suppress("DEPRECATION")
    val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals("application/pdf", view.type)
    assertEquals(fileName, view.data!!.lastPathSegment)
    assertEquals("%PDF", File(context.cacheDir, "downloads/$fileName").readText().take(4))
}
