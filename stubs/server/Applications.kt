/*
 * Stand-in for the lending backend's application side (a server that can't be had here): loan
 * applications (entity data) saved widget by widget, submitted, decided by the credit rule below,
 * then e-signed on a page of this server and approved through the workflow task, which disburses
 * the loan (Loans.kt). See StubServer.kt for how to start it and the data tests may use.
 */
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/** Widget ids of the save/v2 endpoint and the keys their bodies are kept under in data. */
private val widgetKeys = mapOf(
    "6a0adb5f695b5fca78263176" to "pan",
    "6a0c5ada2fe38239f1424391" to "aadhaar",
    "6a0d45c22fe38239f142439c" to "livecapture",
    "6a05abba3f3a831d79f60c0a" to "basicInformation",
    "6a1e760742d59874694ad9a3" to "alrpLoanDetails",
    "6a1e68b342d59874694ad997" to "alrpBankAccount",
)

internal class Application(val id: String, val owner: String, val value: String) {
    val type = "LOAN-APPLICATION"
    var stage = "APPLICATION"
    var status = "PENDING"
    var data = JsonObject(emptyMap())
    val widgets = LinkedHashMap<String, Int>()
    var version = 0
    var submittedOn: String? = null
    var processId: String? = null
    val created = now()

    fun json() = obj(
        "id" to id, "entityType" to type, "entityTypeValue" to value, "baseEntityCode" to "ALRP",
        "stage" to stage, "status" to status,
        "widgetMetadata" to widgets.mapValues { obj("entityVersion" to it.value, "widgetStatus" to "COMPLETED") },
        "data" to data, "isSubmitted" to (submittedOn != null), "submittedOn" to submittedOn, "createdDate" to created,
        "workFlowDetails" to processId?.let {
            obj("workflowProcessInstanceId" to it, "workflowProcessDefinitionId" to "alrp-loan:1", "workflowCode" to "ALRP_LOAN", "workflowVersion" to "1")
        },
    )

    /** Aadhaar name, else the PAN name, as the app reads it. */
    fun applicantName(): String? = data.str("aadhaar", "vendorData", "displayFullName")
        ?: data.str("pan", "data", "nameAsOnCard") ?: data.str("pan", "vendorData", "rawNameAsOnCard")

    fun loanDetails() = data.at("alrpLoanDetails", "alrpLoanDetails", "loanDetails")
    fun bankAccount() = data.at("alrpBankAccount", "alrpBankAccount", "bankAccount")
}

internal val applications = ArrayList<Application>()
private var applicationSeq = 1000000

/** The owner's applications, newest first. */
internal fun applicationsOf(owner: String) = applications.filter { it.owner == owner }.reversed()

/** The caller's application with that entityType/entityTypeValue. */
internal fun Call.application(type: String, value: String): Application =
    applications.firstOrNull { it.type == type && it.value == value && it.owner == owner }
        ?: fail(404, "No application $type/$value for this user")

/**
 * The credit rule, the one place the decision is made: from the submitted basic information, a
 * monthly income of at least 15,000 is approved for 30% of it, rounded down to 500 and capped at
 * 50,000; a lower income is rejected.
 */
internal fun creditDecision(basicInformation: JsonObject?): JsonObject {
    val income = basicInformation.str("financialIntent", "monthly_income")?.toBigDecimalOrNull()?.toLong() ?: 0L
    return if (income >= 15_000) {
        obj("decision" to "APPROVE", "decisionReason" to "Monthly income of $income meets the minimum of 15000",
            "loanAmount" to minOf(50_000L, income * 30 / 100 / 500 * 500))
    } else {
        obj("decision" to "REJECT", "decisionReason" to "Monthly income of $income is below the minimum of 15000", "loanAmount" to 0)
    }
}

internal val applicationRoutes = listOf(
    get("/api/entity-data/search") { c ->
        val owner = c.q("ownedBy").removePrefix("eq:")
        if (owner != c.owner) fail(403, "Forbidden: ownedBy must be the signed-in user")
        val type = c.query["entityType"]?.removePrefix("eq:")
        val found = applicationsOf(owner).filter { type == null || it.type == type }
        val page = c.query["page"]?.toIntOrNull() ?: 0
        val size = c.query["size"]?.toIntOrNull() ?: 20
        ok(obj("content" to found.drop(page * size).take(size).map { it.json() }, "totalElements" to found.size))
    },
    get("/api/entity-data/fetch/{}/{}") { c -> ok(c.application(c.arg(0), c.arg(1)).json()) },
    post("/api/entity-data/save/v2") { c ->
        val key = widgetKeys[c.q("widgetId")] ?: fail(400, "Unknown widgetId ${c.query["widgetId"]}")
        val body = c.json()
        val app = c.query["entityDataId"]?.let { id ->
            applications.firstOrNull { it.id == id && it.owner == c.owner } ?: fail(404, "No application with id $id")
        } ?: Application(hex(12), c.owner, "ALRP${++applicationSeq}").also { applications += it }
        val before = app.data
        app.data = JsonObject(app.data + (key to merge(app.data[key], body)))
        if (key == "alrpLoanDetails") {
            try { termsOf(app) } catch (e: HttpError) { app.data = before; throw e }
        }
        app.widgets[key] = ++app.version
        ok(app.json())
    },
    post("/api/entity-data/submit/{}/{}") { c ->
        val app = c.application(c.arg(0), c.arg(1))
        c.json().str("id")?.let { if (it != app.id) fail(400, "Body id $it is not application ${app.id}") }
        val missing = listOf("pan", "aadhaar", "livecapture", "basicInformation").filter { it !in app.widgets }
        if (missing.isNotEmpty()) fail(422, "Save ${missing.joinToString()} before submitting the application")
        val basic = app.data.at("basicInformation", "basicInformation") as? JsonObject
            ?: fail(422, "basicInformation.basicInformation missing from the saved basic information")
        if (app.status !in setOf("PENDING", "OFFER_GENERATED", "BRE_REJECTED")) fail(422, "Application ${app.value} is already ${app.status}")
        val decision = creditDecision(basic)
        app.data = JsonObject(app.data + ("credeau" to decision))
        app.submittedOn = app.submittedOn ?: now()
        app.processId = app.processId ?: hex(8)
        app.stage = "PROCESSING"
        app.status = if (decision.str("decision") == "APPROVE") "OFFER_GENERATED" else "BRE_REJECTED"
        ok(app.json())
    },

    // E-sign: initiate answers a signing URL on this server; its page's sign action signs
    post("/api/esign/initiateESign/{}/{}") { c ->
        val app = c.application(c.arg(0), c.arg(1))
        val documents = (c.json()["documents"] as? JsonArray)?.takeIf { it.isNotEmpty() } ?: fail(400, "documents missing")
        if (app.status != "OFFER_GENERATED") fail(422, "Application ${app.value} is ${app.status}, not open for e-sign")
        termsOf(app)
        if (app.bankAccount().str("isVerified") != "true") fail(422, "Verify a bank account before signing")
        val e = ESign(app, documents).also { esigns += it }
        ok(obj(
            "id" to e.id, "entityId" to app.id, "entityType" to app.type, "entityValue" to app.value, "documentName" to "Loan Agreement",
            "documentNames" to documents.map { it.str("esigndocumentId") ?: it.str("formId") }, "status" to "INITIATED",
            "createdAt" to e.created, "updatedAt" to e.created,
            "lorlaVexInitializeResponseDTO" to obj(
                "data" to obj("token" to e.token, "client_id" to e.clientId, "url" to "${StubServer.baseUrl}/esign/${e.clientId}"),
                "success" to true, "message_code" to "success", "status_code" to "200",
            ),
        ))
    },
    get("/esign/{}", auth = false) { c -> signingPage(c.esign()) },
    post("/esign/{}", auth = false) { c ->
        val e = c.esign()
        val f = c.form()
        if (f["action"] == "decline") return@post redirect("${StubServer.baseUrl}/esign/${e.clientId}/done?state=declined")
        if (f["consent"] != "yes") return@post signingPage(e, "Please tick the box to agree before signing.")
        if (e.signedFileId == null) {
            val at = now()
            e.signedFileId = storeFile(e.app.owner, "Loan_Agreement_${e.app.value}.pdf", "application/pdf", agreementPdf(e.app, termsOf(e.app), at)).id
            e.app.status = "SIGNED"
            tasks += Task("task_" + hex(8), e.app)
        }
        redirect("${StubServer.baseUrl}/esign/${e.clientId}/done?state=test")
    },
    get("/esign/{}/done", auth = false) { c ->
        val e = c.esign()
        html(page("E-sign", if (e.signedFileId != null) "<p>The agreement is signed. You can return to the app.</p>" else "<p>The agreement was not signed.</p>"))
    },
    get("/api/esign/lorlavex/signed-document/{}/{}") { c -> signedDocument(c.application(c.arg(0), c.arg(1))) },

    // Workflow: signing opens an approval task; approving it disburses the loan
    get("/api/workflow/tasks/by-entity") { c ->
        val app = c.application(c.q("entityType"), c.q("entityValue"))
        val task = tasks.firstOrNull { it.app == app && !it.done } ?: fail(404, "No pending task for ${app.value}")
        ok(obj("taskId" to task.id, "taskName" to task.name, "processInstanceId" to app.processId, "category" to "LOAN_APPROVAL", "suspended" to false))
    },
    post("/api/workflow/task/approve") { c ->
        val id = c.json().str("taskId")
        val task = tasks.firstOrNull { it.id == id && it.app.owner == c.owner }
        when {
            task == null -> ok(obj("errorId" to "TASK_NOT_FOUND", "message" to "No task $id", "taskId" to id))
            task.done -> ok(obj("errorId" to "TASK_ALREADY_COMPLETED", "message" to "Task $id is already approved", "taskId" to id, "taskName" to task.name))
            else -> {
                task.done = true
                val loan = disburse(task.app)
                ok(obj("message" to "Approved; loan ${loan.accountId} disbursed", "taskId" to id, "taskName" to task.name))
            }
        }
    },
)

private class ESign(val app: Application, val documents: JsonArray) {
    val id = hex(12)
    val clientId = "esign_" + hex(10)
    val token = hex(24)
    val created = now()
    var signedFileId: String? = null
}

private val esigns = ArrayList<ESign>()

private class Task(val id: String, val app: Application) {
    val name = "E-Sign Approval"
    var done = false
}

private val tasks = ArrayList<Task>()

private fun Call.esign() = esigns.firstOrNull { it.clientId == arg(0) } ?: fail(404, "No such e-sign session")

/** The signed agreement of the application's latest signing, as SignedDocumentResponse. */
internal fun signedDocument(app: Application): Reply {
    val file = esigns.lastOrNull { it.app == app && it.signedFileId != null }?.signedFileId
        ?: return ok(obj("status_code" to "422", "message_code" to "esign_pending", "message" to "The agreement has not been signed yet", "success" to false))
    return ok(obj("data" to obj("url" to "${StubServer.baseUrl}/api/files/stream/$file"), "status_code" to "200",
        "message_code" to "success", "message" to "Document signed", "success" to true))
}

internal fun page(title: String, body: String) =
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>$title</title></head>" +
        "<body style=\"font-family:sans-serif;margin:24px\"><h2>$title</h2>$body</body></html>"

private fun signingPage(e: ESign, error: String? = null): Reply {
    val facts = keyFacts(e.app, termsOf(e.app)).joinToString("") { "<li>${it.replace("&", "&amp;").replace("<", "&lt;")}</li>" }
    return html(page("Sign your loan agreement",
        (error?.let { "<p style=\"color:#b00020\">$it</p>" } ?: "") + "<ul>$facts</ul>" +
            "<form method=\"post\" action=\"/esign/${e.clientId}\"><p><label><input type=\"checkbox\" name=\"consent\" value=\"yes\"> " +
            "I have read the loan agreement and sign it electronically</label></p>" +
            "<button name=\"action\" value=\"sign\">Sign</button> <button name=\"action\" value=\"decline\">Decline</button></form>"))
}
