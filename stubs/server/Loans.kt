/*
 * Stand-in for the lending backend's loan side and for Easebuzz's initiateLink (servers that can't
 * be had here): loans disbursed when the e-sign approval task is approved, their figures computed
 * from the accepted offer and the date, repayments booked against them, reports made as PDFs from
 * the data (a minimal PDF writer below), and payment links checked by their SHA-512 hash. See
 * StubServer.kt for the values tests may use.
 */
package stubs

import com.ixdaria.alpharupee.BuildConfig
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.serialization.json.JsonObject

/**
 * Loan terms from the accepted offer (data.alrpLoanDetails.alrpLoanDetails.loanDetails): principal
 * sanctioned_amount (1000 up to the credit decision's loanAmount), fee processing_fees, tenure in
 * days (30 unless "tenure" says otherwise) and interest per day in percent (1.75 unless "interest").
 */
internal class Terms(val principal: Double, val fee: Double, val tenureDays: Int, val ratePerDay: Double) {
    val dailyInterest = principal * ratePerDay / 100
    val repayable = principal + dailyInterest * tenureDays
    val annualRate = ratePerDay * 365
    val apr = (dailyInterest * tenureDays + fee) / principal / tenureDays * 365 * 100
}

internal fun termsOf(app: Application): Terms {
    val d = app.loanDetails() ?: fail(422, "The loan offer has not been accepted")
    val approved = app.data.str("credeau", "loanAmount")?.toDoubleOrNull() ?: 0.0
    if (app.data.str("credeau", "decision") != "APPROVE") fail(422, "Application ${app.value} has no approved credit decision")
    val principal = d.str("sanctioned_amount")?.toDoubleOrNull() ?: fail(422, "sanctioned_amount missing from the loan offer")
    if (principal < 1000 || principal > approved) fail(422, "Sanctioned amount must be between 1000 and the approved ${rupees(approved)}")
    val fee = d.str("processing_fees")?.toDoubleOrNull() ?: fail(422, "processing_fees missing from the loan offer")
    return Terms(principal, fee, d.str("tenure")?.toDoubleOrNull()?.toInt() ?: 30, d.str("interest")?.toDoubleOrNull() ?: 1.75)
}

internal class Repayment(val id: String, val loan: Loan, val amount: Double, val txnId: String, val bankTxnId: String, val txnDate: String, val on: LocalDate)

internal class Loan(val accountId: String, val app: Application, val terms: Terms, val disbursedOn: LocalDate) {
    val repayments = ArrayList<Repayment>()
    var closedOn: LocalDate? = null
    val name = app.applicantName() ?: app.owner
    val maturity: LocalDate = disbursedOn.plusDays(terms.tenureDays.toLong())
    val repaid get() = repayments.sumOf { it.amount }

    /** Principal plus interest for each day since disbursement (at least one), less what was repaid. */
    fun payOff(on: LocalDate = closedOn ?: today()) =
        maxOf(0.0, terms.principal + terms.dailyInterest * maxOf(1L, ChronoUnit.DAYS.between(disbursedOn, on)) - repaid)

    val daysPastDue get() = if (closedOn == null && today().isAfter(maturity)) ChronoUnit.DAYS.between(maturity, today()) else 0L

    fun json(): JsonObject {
        val bank = app.bankAccount()
        val names = name.split(" ")
        return obj(
            "accountId" to accountId,
            "displayStatus" to when { closedOn != null -> "Closed"; daysPastDue > 0 -> "Overdue"; else -> "Active" },
            "operationalStatus" to if (closedOn != null) "CLOSED" else "ACTIVE",
            "lastRepaymentTransactionId" to repayments.lastOrNull()?.id,
            "amount" to r2(terms.principal), "payOffAmount" to r2(payOff()), "payOffAndDueAmount" to r2(payOff()),
            "totalRepaid" to r2(repaid), "totalFeeRepaid" to r2(terms.fee), "fee" to r2(terms.fee),
            "normalInterestRate" to amount(terms.annualRate), "apr" to amount(terms.apr) + "%",
            "tenureMagnitude" to terms.tenureDays.toString(), "tenureUnit" to "Day",
            "valueDateStr" to today().toString(), "accountOpenDateStr" to disbursedOn.toString(),
            "firstDisbursementDateStr" to disbursedOn.toString(), "maturityDateStr" to maturity.toString(),
            "nextDemandRunDateStr" to maturity.takeIf { closedOn == null }?.toString(),
            "lastRepaymentDateStr" to repayments.lastOrNull()?.on?.toString(), "closedOnValueDateStr" to closedOn?.toString(),
            "daysPastDue" to daysPastDue.toDouble(),
            "repaymentSchedule" to listOf(obj("amount1" to amount(terms.repayable), "dueDate" to maturity.toString())),
            "transactions" to listOf(
                obj("transactionName" to "Disbursement", "amount1" to amount(terms.principal - terms.fee), "description" to "Disbursed to account ${bank.str("account_number")}"),
                obj("transactionName" to "Fee Charge", "amount1" to amount(terms.fee), "description" to "Processing fee"),
            ) + repayments.map { obj("transactionName" to "Repayment", "amount1" to amount(it.amount), "description" to "Repayment ${it.txnId}") },
            "applicants" to listOf(obj(
                "firstName" to names.first(), "middleName" to names.drop(1).dropLast(1).joinToString(" ").ifEmpty { null },
                "lastName" to names.drop(1).lastOrNull(), "bankName1" to bankName(bank.str("ifsc_code")),
                "accountNumber1" to bank.str("account_number"), "accountHolderName1" to name, "ifscCode1" to bank.str("ifsc_code"),
            )),
        )
    }
}

internal val loans = ArrayList<Loan>()
private var loanSeq = 5000000
private var repaymentSeq = 700000

private fun r2(x: Double) = Math.round(x * 100) / 100.0
private fun amount(x: Double) = String.format(Locale.ROOT, "%.2f", x)
internal fun rupees(x: Double) = "Rs. " + String.format(Locale.ROOT, "%,.2f", x)
private fun bankName(ifsc: String?) = when (ifsc?.take(4)) {
    "HDFC" -> "HDFC Bank"; "SBIN" -> "State Bank of India"; "UTIB" -> "Axis Bank"; "ICIC" -> "ICICI Bank"; "KKBK" -> "Kotak Mahindra Bank"; else -> "Bank"
}

/** Disburses the loan of an approved, signed application: net of the fee to its verified account. */
internal fun disburse(app: Application): Loan {
    val loan = Loan("ALRPL${++loanSeq}", app, termsOf(app), today())
    loans += loan
    app.stage = "DISBURSED"
    app.status = "DISBURSED"
    app.data = JsonObject(app.data + ("disbursementDetails" to obj(
        "loanAccountNumber" to loan.accountId, "amount" to loan.terms.principal, "netDisbursed" to loan.terms.principal - loan.terms.fee,
        "disbursedOn" to loan.disbursedOn.toString(), "accountNumber" to app.bankAccount().str("account_number"), "utr" to "UTR" + hex(6).uppercase(),
    )))
    return loan
}

private fun Call.loan(accountId: String) = loans.firstOrNull { it.accountId == accountId && it.app.owner == owner }
    ?: fail(404, "No loan account $accountId for this user")

private fun Call.user(): String = q("userId").also { if (it != owner) fail(403, "Forbidden: userId must be the signed-in user") }

// ---- documents ----

/** The key facts of an offer, as the KFS, sanction letter and agreement print them. */
internal fun keyFacts(app: Application, t: Terms) = listOf(
    "Borrower: ${app.applicantName() ?: app.owner}   Mobile: ${app.owner}",
    "Application: ${app.value}",
    "Loan amount (principal): ${rupees(t.principal)}",
    "Processing fee: ${rupees(t.fee)}",
    "Net amount disbursed: ${rupees(t.principal - t.fee)}",
    "Tenure: ${t.tenureDays} days, repaid in one instalment",
    "Interest: ${t.ratePerDay}% per day (${amount(t.annualRate)}% per year)",
    "Interest for the tenure: ${rupees(t.dailyInterest * t.tenureDays)}",
    "Total repayable: ${rupees(t.repayable)} on ${today().plusDays(t.tenureDays.toLong())}",
    "Annual percentage rate (APR): ${amount(t.apr)}%",
)

internal fun agreementPdf(app: Application, t: Terms, signedAt: String) = pdfOf("Loan Agreement", listOf(
    "This agreement is made between AlphaRupee (the lender) and the borrower named below.", "") +
    keyFacts(app, t) + listOf("",
    "The borrower agrees to repay the total repayable by the due date. Interest accrues daily on the",
    "principal until it is repaid; repaying early reduces the interest.",
    "Disbursement account: ${app.bankAccount().str("account_number")} (IFSC ${app.bankAccount().str("ifsc_code")})", "",
    "Signed electronically by ${app.applicantName() ?: app.owner} on $signedAt"))

private fun statementPdf(l: Loan): ByteArray {
    val to = l.closedOn ?: today()
    var balance = 0.0
    val rows = listOf(
        Triple(l.disbursedOn, "Disbursement (net ${rupees(l.terms.principal - l.terms.fee)}, fee ${rupees(l.terms.fee)})", l.terms.principal),
        Triple(to, "Interest at ${l.terms.ratePerDay}% per day to $to", l.payOff() + l.repaid - l.terms.principal),
    ) + l.repayments.map { Triple(it.on, "Repayment ${it.txnId}", -it.amount) }
    return pdfOf("Statement of Account", listOf(
        "Loan account: ${l.accountId}   Borrower: ${l.name}", "Application: ${l.app.value}",
        "Disbursed on ${l.disbursedOn}; due on ${l.maturity}; ${if (l.closedOn != null) "closed on ${l.closedOn}" else "active"}", "",
    ) + rows.map { (d, what, amt) -> balance += amt; "$d  $what  ${rupees(amt)}  balance ${rupees(balance)}" } + listOf("",
        "Total repaid: ${rupees(l.repaid)}", "Outstanding on ${today()}: ${rupees(l.payOff())}",
        if (l.daysPastDue > 0) "Days past due: ${l.daysPastDue}" else ""))
}

/**
 * A minimal PDF 1.4: A4 pages of Helvetica text, [title] in bold on the first, 50 lines a page.
 * Text outside Latin-1 is printed as '?'.
 */
internal fun pdfOf(title: String, lines: List<String>): ByteArray {
    val pages = lines.chunked(50).ifEmpty { listOf(emptyList()) }
    fun esc(s: String) = s.map { if (it.code > 255) '?' else it }.joinToString("").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    val objects = mutableListOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${5 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>",
    )
    pages.forEachIndexed { i, page ->
        val text = StringBuilder("BT 50 792 Td 15 TL ")
        if (i == 0) text.append("/F2 16 Tf (${esc(title)}) Tj T* T* ")
        text.append("/F1 10 Tf ")
        page.forEach { text.append("(${esc(it)}) Tj T* ") }
        text.append("ET")
        objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents ${6 + 2 * i} 0 R >>"
        objects += "<< /Length ${text.length} >>\nstream\n$text\nendstream"
    }
    val out = ByteArrayOutputStream()
    fun write(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
    write("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> out.size().also { write("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.size()
    write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { write(String.format("%010d 00000 n \n", it)) }
    write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toByteArray()
}

private fun sha512(s: String) = MessageDigest.getInstance("SHA-512").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

internal val loanRoutes = listOf(
    get("/api/loans/detailed/all") { c -> val user = c.user(); ok(j(loans.filter { it.app.owner == user }.reversed().map { it.json() })) },
    get("/api/loans/loan-details") { c -> c.user(); ok(c.loan(c.q("accountNumber")).json()) },
    get("/api/loans/overdue") { c ->
        val user = c.user()
        ok(j(loans.filter { it.app.owner == user && it.daysPastDue > 0 }.map {
            obj("accountId" to it.accountId, "operationalStatus" to "ACTIVE", "daysPastDue" to it.daysPastDue, "totalDemandDue" to amount(it.payOff()))
        }))
    },
    post("/api/lms/repayment/reports") { c ->
        val body = c.json()
        val loan = c.loan(body.str("loanAccountNumber") ?: fail(400, "loanAccountNumber missing"))
        val amount = body.str("amount")?.toDoubleOrNull()?.takeIf { it > 0 } ?: fail(400, "amount must be a positive number")
        val txnId = body.str("txnId") ?: fail(400, "txnId missing")
        val booked = loan.repayments.firstOrNull { it.txnId == txnId } ?: run {
            if (loan.closedOn != null) fail(422, "Loan ${loan.accountId} is already closed")
            Repayment("RP${++repaymentSeq}", loan, amount, txnId, body.str("bankTxnId") ?: "", body.str("txnDate") ?: now(), today()).also {
                loan.repayments += it
                if (loan.payOff() < 0.01) loan.closedOn = today()
            }
        }
        ok(obj("transactionId" to booked.id, "accountId" to loan.accountId, "status" to "SUCCESS",
            "description" to "Repayment of ${rupees(booked.amount)} booked; outstanding ${rupees(loan.payOff())}", "response" to "${booked.id},SUCCESS"))
    },
    post("/api/report-queue/reports/download/static/{}/{}") { c ->
        val app = c.application(c.arg(0), c.arg(1))
        val docs = (c.json()["documents"] as? kotlinx.serialization.json.JsonArray)?.takeIf { it.isNotEmpty() } ?: fail(400, "documents missing")
        val t = termsOf(app)
        val lines = docs.flatMap { d ->
            listOf("${d.str("documentName") ?: "Document"} (checklist ${d.str("documentChecklistId")}) for ${d.str("name") ?: app.applicantName()}", "") +
                keyFacts(app, t) + "" + ""
        }
        ok(storeFile(c.owner, "KFS_${app.value}.pdf", "application/pdf", pdfOf("Key Fact Statement", lines)).json("REPORT_QUEUE"))
    },
    get("/api/lms/download/reports/StatementOfAccount/{}") { c -> pdf(statementPdf(c.loan(c.arg(0)))) },
    get("/api/lms/download/reports/NOCReport/{}") { c ->
        val l = c.loan(c.arg(0))
        val closed = l.closedOn ?: fail(422, "Loan ${l.accountId} is not closed yet: ${rupees(l.payOff())} outstanding")
        pdf(pdfOf("No Objection Certificate", listOf(
            "Date: ${today()}", "",
            "This is to certify that ${l.name} has repaid in full loan account ${l.accountId},",
            "disbursed on ${l.disbursedOn} for ${rupees(l.terms.principal)}, and that the account was closed on $closed.",
            "Total repaid: ${rupees(l.repaid)}. No dues remain and AlphaRupee has no objection to any claim on it.")))
    },
    get("/api/lms/dowload/receipt/{}") { c ->
        val r = loans.filter { it.app.owner == c.owner }.flatMap { it.repayments }.firstOrNull { it.id == c.arg(0) }
            ?: fail(404, "No repayment ${c.arg(0)}")
        pdf(pdfOf("Payment Receipt", listOf(
            "Receipt number: ${r.id}", "Date: ${r.txnDate}", "Received from: ${r.loan.name}", "Loan account: ${r.loan.accountId}",
            "Amount received: ${rupees(r.amount)}", "Payment reference: ${r.txnId}" + if (r.bankTxnId.isNotEmpty()) " (bank ref ${r.bankTxnId})" else "",
            "Outstanding after this payment: ${rupees(r.loan.payOff())}")))
    },
    get("/api/esign/lorlavex/signed-document/{}") { c -> signedDocument(c.loan(c.arg(0)).app) },
    post("/easebuzz/{}/payment/initiateLink", auth = false) { c ->
        val f = c.form()
        fun field(name: String) = f[name]?.takeIf { it.isNotBlank() }
        val missing = listOf("key", "txnid", "amount", "productinfo", "firstname", "email", "phone", "surl", "furl", "hash").filter { field(it) == null }
        val error = when {
            missing.isNotEmpty() -> "Missing fields: ${missing.joinToString()}"
            f["key"] != BuildConfig.EASEBUZZ_KEY -> "Invalid merchant key"
            f["amount"]!!.toBigDecimalOrNull()?.signum() != 1 -> "Invalid amount ${f["amount"]}"
            f["hash"]!!.lowercase() != sha512((listOf("key", "txnid", "amount", "productinfo", "firstname", "email") + (1..10).map { "udf$it" })
                .joinToString("|") { f[it] ?: "" } + "|" + BuildConfig.EASEBUZZ_SALT) -> "Hash mismatch"
            else -> null
        }
        ok(if (error != null) obj("status" to 0, "error_desc" to error) else obj("status" to 1, "data" to hex(32)))
    },
)
