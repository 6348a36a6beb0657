package com.ixdaria.alpharupee.loan

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.ixdaria.alpharupee.AppContext
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.loan.data.dto.RepaymentReportRequest
import com.ixdaria.alpharupee.payment.registerEasebuzzLauncher
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

private val repo get() = AppModule.applicationRepository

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

/** Waits for the next activity started and asserts that it is a viewer for the PDF saved as [fileName]. */
fun assertPdfOpened(compose: ComposeTestRule, fileName: String) {
    val context = AppContext.get()
    val app = shadowOf(context as android.app.Application)
    idleUntil(compose) { app.peekNextStartedActivity() != null }
    val chooser = app.nextStartedActivity
    @Suppress("DEPRECATION")
    val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals("application/pdf", view.type)
    assertEquals(fileName, view.data!!.lastPathSegment)
    assertEquals("%PDF", File(context.cacheDir, "downloads/$fileName").readText().take(4))
}
