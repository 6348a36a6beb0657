/*
 * Checks the checkout pieces that loan repayment uses. It compares easebuzzHash with a fixed
 * digest and checks how AndroidEasebuzzLauncher turns activity results into EasebuzzResult values,
 * including a result that arrives after the activity is recreated. It also checks how
 * LoanDetailsViewModel books a successful payment with StubServer. The launcher tests answer the
 * checkout through Robolectric's shadow activity instead of opening it.
 */
package com.ixdaria.alpharupee.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.disbursedLoan
import com.ixdaria.alpharupee.idleUntil
import com.ixdaria.alpharupee.loan.LoanDetailsEvent
import com.ixdaria.alpharupee.loan.LoanDetailsViewModel
import com.ixdaria.alpharupee.signIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** The Easebuzz rules the repayment rests on: the request hash, the checkout's answers, its response. */
@RunWith(RobolectricTestRunner::class)
class EasebuzzTest {

    @Test
    fun hashIsSha512OfTheFieldsTenEmptyUdfsAndTheSalt() {
        // The expected digest is fixed, so any change to the fields, their order or the salt makes
        // this fail.
        assertEquals(
            "3640c7819c8a4eff8f1c31288b5bfe2f20f77b88ba1be1d8f26f3ee0d4b39d23c585ac05f13826d3d0509f440ccf6fa3fc3c05d777167bff256330a629a9a4fd",
            easebuzzHash("KEY1", "ALRP_1", "10100.00", "Loan Repayment", "Rahul", "test@example.com", "SALT1"),
        )
    }

    @Test
    fun checkoutAnswersMapToStatusesAndNoAnswerStillCallsBack() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java)
        // The launcher is made on the not-yet-created activity and setup() runs afterwards, the
        // same order Host keeps by making its launcher before super.onCreate.
        val launcher = AndroidEasebuzzLauncher(controller.get())
        val activity = controller.setup().get()
        // Starts a payment, takes the intent started for a result, and answers it with RESULT_OK
        // and the given data. The !! fails the test if the callback never ran.
        fun answer(data: Intent?): EasebuzzResult {
            var result: EasebuzzResult? = null
            launcher.launchPayment("key", "test") { result = it }
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
            return result!!
        }
        assertEquals(EasebuzzStatus.BACK_PRESSED, answer(Intent().putExtra("result", "back_pressed")).status)
        // An answer with no data still calls back, with UNKNOWN and no response.
        assertEquals(EasebuzzResult(EasebuzzStatus.UNKNOWN, null), answer(null))
        // The success answer's payment_response string is passed through as it is.
        assertEquals(
            EasebuzzResult(EasebuzzStatus.SUCCESS, "{}"),
            answer(Intent().putExtra("result", "payment_successfull").putExtra("payment_response", "{}")),
        )
    }

    /** Makes its launcher in onCreate, as MainActivity does. */
    class Host : ComponentActivity() {
        lateinit var launcher: AndroidEasebuzzLauncher
        override fun onCreate(savedInstanceState: Bundle?) {
            launcher = AndroidEasebuzzLauncher(this)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun anAnswerThatReachesTheRecreatedActivityStillCallsBack() {
        val controller = Robolectric.buildActivity(Host::class.java).setup()
        var result: EasebuzzResult? = null
        controller.get().launcher.launchPayment("key", "test") { result = it }
        // The request code is read before recreate() so that the answer can be sent to the new
        // activity's registry.
        val requestCode = shadowOf(controller.get()).nextStartedActivityForResult.requestCode
        controller.recreate() // e.g. the phone turned while the checkout was open
        // Only the lambda given to the first activity's launcher sets result, so SUCCESS here
        // shows that this callback still runs after recreation.
        controller.get().activityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, Intent().putExtra("result", "payment_successfull"))
        assertEquals(EasebuzzStatus.SUCCESS, result?.status)
    }

    @Test
    fun aPaidAnswerIsBookedWithTheFiguresOfItsResponse() {
        StubServer.start()
        val mobile = "9000000821"
        // Signs in and sets up a disbursed loan for that number, returning the loan's id.
        val id = runBlocking { signIn(mobile); disbursedLoan(mobile) }
        val vm = LoanDetailsViewModel()
        vm.loadLoanDetails(id)
        // Waits for the loan details to load before the repayment starts.
        idleUntil { !vm.uiState.value.isDetailLoading }
        var event: LoanDetailsEvent? = null
        // Unconfined starts the collector at once, so it is already waiting before
        // initiateRepayment emits and it takes the first event.
        CoroutineScope(Dispatchers.Unconfined).launch { event = vm.events.first() }
        val response = """{"data":{"net_amount_debit":"2500.00","txn_id":"EZ42","bank_ref_no":"BR7","addedon":"2025-01-02 10:11:12"}}"""
        // A launcher that answers SUCCESS at once, with a response holding the debit, transaction
        // and bank reference fields.
        vm.initiateRepayment(object : EasebuzzPaymentLauncher {
            override fun launchPayment(accessKey: String, payMode: String, onResult: (EasebuzzResult) -> Unit) =
                onResult(EasebuzzResult(EasebuzzStatus.SUCCESS, response))
        })
        idleUntil { event != null }

        // The event carries 10,100 and the txn_id, while the repayment booked below takes
        // net_amount_debit, which is 2500.
        assertEquals(LoanDetailsEvent.PaymentSuccess("₹10,100", "EZ42"), event)
        val loan = runBlocking { AppModule.applicationRepository.fetchSingleLoanDetails(id).getOrThrow() }
        assertEquals(2500.0, loan.totalRepaid!!, 0.0)
        // The booked transaction is named after the txn_id.
        assertEquals("Repayment EZ42", loan.transactions.last().description)
        // The view model keeps the same transaction id as the server's loan record.
        assertEquals(loan.lastRepaymentTransactionId, vm.uiState.value.lastRepaymentTransactionId)
    }
}
