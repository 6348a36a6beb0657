/*
 * Stand-in for the outside servers AlphaRupee talks to, which can't be had here: the lending
 * backend (BASE_URL, paths under api/), the verification service (LORLAVEX_BASE_URL), the bundled
 * SDK's service (options, footprint, digilocker_redirect, status), the e-sign signing page, the
 * DigiLocker page and Easebuzz's initiateLink. One HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver), compiled with the tests only; no canned answers. State lives in memory
 * for the JVM's life: tests stay apart by using their own mobile numbers.
 *
 *   StubServer.start()     binds a free port once and returns baseUrl ("http://127.0.0.1:<port>");
 *                          sets BASE_URL=<base>/, LORLAVEX_BASE_URL=<base>/lorlavex,
 *                          DIGIBOOST_PREPROD_URL / DIGIBOOST_PROD_URL=<base>/digiboost/{preprod|prod}/api/v1/digilocker/,
 *                          EASEBUZZ_TEST_URL / EASEBUZZ_PROD_URL=<base>/easebuzz/{test|prod}
 *   StubServer.lastSms(m)  the last OTP message "sent" to mobile m (digits only); also logged
 *
 * What tests may use:
 * - Sign-in: otp-sign-in {"userName": 7-15 digits} makes a fresh 6-digit OTP, valid 5 minutes;
 *   verify-otp with it answers the token (X-Auth-Token header and "token"), a wrong one 400
 *   "Invalid OTP". Every other api/ path needs X-Auth-Token (401 without a valid one).
 * - PAN holders (data/pan.json): ABCPK1234F RAHUL KUMAR SHARMA (linked Aadhaar ...1234),
 *   BNZPM5678K PRIYA MEHTA (...2345), CDFPS9012L ANIL SINGH (none linked). Another well-formed PAN
 *   gets 422 "Invalid PAN ...", a malformed one 400.
 * - Aadhaar (data/aadhaar.json): 234567891234 Rahul Kumar Sharma, 345678912345 Priya Mehta,
 *   456789123456 Anil Singh. DigiLocker: initiate answers a client id and the SDK's token; the page
 *   <base>/digilocker/<clientId> (the SDK's digilocker_redirect URL, OVSE's web_link) shares one when
 *   POSTed aadhaar=<number>&consent=yes&action=allow (action=deny refuses) and then redirects to
 *   https://localhost/?redirect=true; download-aadhaar and the SDK's status answer from that. The
 *   code for the verification service's digilocker/token is the client id of a shared session.
 * - Selfie: face-liveness finds a live face in any image that decodes at least 100x100 pixels.
 * - Submit needs the pan, aadhaar, livecapture and basicInformation widgets saved.
 * - Credit rule (creditDecision, Applications.kt), on submit: monthly_income of 15000 or more is
 *   APPROVE (status OFFER_GENERATED) for 30% of it, rounded down to 500, at most 50000; less is
 *   REJECT (BRE_REJECTED). The offer's sanctioned_amount must lie between 1000 and that amount.
 * - Bank accounts (data/bank_accounts.json): 50100234567890 / HDFC0001234 RAHUL KUMAR SHARMA,
 *   123456789012 / SBIN0005943 PRIYA MEHTA, 917010012345678 / UTIB0000123 ANIL SINGH,
 *   000111222333 / ICIC0000456 MEERA IYER. Penny drop verifies an account with its IFSC held in the
 *   applicant's name (Aadhaar, else PAN); otherwise 422 verification_failed with data.remarks.
 * - E-sign: initiate (approved application, accepted offer, verified bank account) answers
 *   <base>/esign/<id>; that page signs when POSTed consent=yes&action=sign, then redirects to
 *   <base>/esign/<id>/done?state=test (the end ESignViewModel looks for). Only then does
 *   signed-document succeed and the workflow task exist; approving it disburses the loan.
 * - Loans: 30 days at 1.75% a day unless the offer says otherwise; interest accrues daily from
 *   disbursement (at least one day) until repaid; overdue after the due date. The system property
 *   "stubs.today" (yyyy-MM-dd) moves the server's date. Repayment reports book against the loan
 *   and close it when nothing is left; NOC only for closed loans.
 * - Easebuzz initiateLink: key BuildConfig.EASEBUZZ_KEY and the hash as payment/EasebuzzApi.kt makes
 *   it with BuildConfig.EASEBUZZ_SALT answer {"status":1,"data":<access key>}; else status 0.
 * - Reverse geocoding: PIN codes of data/pincodes.json within 25 km (560038 Bengaluru 12.9784,77.6408 ...).
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object StubServer {
    private var server: HttpServer? = null

    /** "http://127.0.0.1:<port>" once started. */
    lateinit var baseUrl: String
        private set

    @Synchronized
    fun start(): String {
        if (server != null) return baseUrl
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.createContext("/") { handle(it) }
        // Started from a daemon thread, so that its dispatcher thread is one too and lets the JVM end.
        Thread { s.start() }.apply { isDaemon = true; start(); join() }
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}"
        System.setProperty("BASE_URL", "$baseUrl/")
        System.setProperty("LORLAVEX_BASE_URL", "$baseUrl/lorlavex")
        System.setProperty("DIGIBOOST_PREPROD_URL", "$baseUrl/digiboost/preprod/api/v1/digilocker/")
        System.setProperty("DIGIBOOST_PROD_URL", "$baseUrl/digiboost/prod/api/v1/digilocker/")
        System.setProperty("EASEBUZZ_TEST_URL", "$baseUrl/easebuzz/test")
        System.setProperty("EASEBUZZ_PROD_URL", "$baseUrl/easebuzz/prod")
        println("StubServer: listening on $baseUrl")
        return baseUrl
    }

    /** The last OTP message sent to [mobile] (digits only), or null. */
    fun lastSms(mobile: String): String? = synchronized(this) { sms[mobile] }

    private val routes: List<Route> by lazy {
        signInRoutes + fileRoutes + applicationRoutes + verificationRoutes + loanRoutes
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath
            val route = routes.firstOrNull { it.method == ex.requestMethod && it.pattern.matches(path) }
                ?: fail(404, "No such endpoint: ${ex.requestMethod} $path")
            val args = route.pattern.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
            val call = Call(ex, args)
            call.body // read before taking the lock
            synchronized(this) {
                if (route.auth) {
                    call.owner = tokens[call.header("X-Auth-Token")] ?: fail(401, "Unauthorized: missing or invalid X-Auth-Token")
                }
                route.handle(call)
            }
        } catch (e: HttpError) {
            Reply(e.status, e.body)
        } catch (e: IllegalArgumentException) {
            Reply(400, obj("success" to false, "status_code" to 400, "message" to "Bad request: ${e.message}"))
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, obj("success" to false, "status_code" to 500, "message" to "Stub server error: $e"))
        }
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.add("Content-Type", reply.type)
        val bytes = reply.bytes
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }
}

// ---- plumbing ----

internal class Route(val method: String, path: String, val auth: Boolean, val handle: (Call) -> Reply) {
    /** "{}" in [path] stands for one path segment, handed to the handler as call.arg(i). */
    val pattern = Regex(path.split("{}").joinToString("([^/]+)") { Regex.escape(it) })
}

internal fun get(path: String, auth: Boolean = true, h: (Call) -> Reply) = Route("GET", path, auth, h)
internal fun post(path: String, auth: Boolean = true, h: (Call) -> Reply) = Route("POST", path, auth, h)

internal class Reply(val status: Int, val bytes: ByteArray, val type: String, val headers: Map<String, String> = emptyMap()) {
    constructor(status: Int, json: JsonElement, headers: Map<String, String> = emptyMap()) :
        this(status, json.toString().toByteArray(), "application/json; charset=utf-8", headers)
}

internal fun ok(json: JsonElement) = Reply(200, json)
internal fun pdf(bytes: ByteArray) = Reply(200, bytes, "application/pdf")
internal fun html(page: String) = Reply(200, page.toByteArray(), "text/html; charset=utf-8")
internal fun redirect(location: String) = Reply(303, ByteArray(0), "text/plain", mapOf("Location" to location))

internal class HttpError(val status: Int, val body: JsonElement) : Exception()

/** Ends the request with [status] and a JSON body {success:false, status_code, message, ...extra}. */
internal fun fail(status: Int, message: String, vararg extra: Pair<String, Any?>): Nothing =
    throw HttpError(status, obj("success" to false, "status_code" to status, "message" to message, *extra))

internal class Call(private val ex: HttpExchange, private val args: List<String>) {
    /** The mobile number the request's token belongs to (routes with auth only). */
    var owner: String = ""
    val body: ByteArray by lazy { ex.requestBody.readBytes() }
    val query: Map<String, String> by lazy { form(ex.requestURI.rawQuery ?: "") }

    fun arg(i: Int) = args[i]
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun q(name: String): String = query[name] ?: fail(400, "Missing query parameter $name")
    fun json(): JsonObject = runCatching { Json.parseToJsonElement(body.decodeToString()) as JsonObject }
        .getOrElse { fail(400, "Body must be a JSON object") }
    fun form(): Map<String, String> = form(body.decodeToString())

    /** multipart/form-data parts: (name, fileName, content type, bytes). */
    fun parts(): List<Part> {
        val boundary = Regex("boundary=\"?([^\";]+)").find(header("Content-Type") ?: "")?.groupValues?.get(1)
            ?: fail(400, "multipart/form-data body expected")
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { chunk ->
            val head = chunk.substringBefore("\r\n\r\n")
            val content = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            fun param(p: String) = Regex("\\b$p=\"?([^\";\r\n]+)").find(head)?.groupValues?.get(1)
            val type = Regex("(?i)content-type:\\s*([^\r\n]+)").find(head)?.groupValues?.get(1)
            Part(param("name"), param("filename"), type, content.toByteArray(Charsets.ISO_8859_1))
        }
    }
}

internal class Part(val name: String?, val fileName: String?, val type: String?, val bytes: ByteArray)

private fun form(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
}

// ---- JSON and other helpers ----

internal fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is List<*> -> JsonArray(v.map(::j))
    else -> JsonPrimitive(v.toString())
}

/** A JSON object of the pairs whose value is not null. */
internal fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.filter { it.second != null }.associate { it.first to j(it.second) })

/** The element at [path] under this object, or null. */
internal fun JsonElement?.at(vararg path: String): JsonElement? =
    path.fold(this) { e, k -> (e as? JsonObject)?.get(k) }

/** The text at [path] (a primitive, or an EntityField's "value"), blank as null. */
internal fun JsonElement?.str(vararg path: String): String? {
    val e = at(*path).let { if (it is JsonObject) it["value"] else it }
    return (e as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
}

/** [b] merged into [a]: objects key by key, anything else replaced. */
internal fun merge(a: JsonElement?, b: JsonElement): JsonElement =
    if (a is JsonObject && b is JsonObject) JsonObject(a + b.mapValues { (k, v) -> merge(a[k], v) }) else b

internal val random = SecureRandom()
internal fun hex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }
internal fun now(): String = Instant.now().toString()

/** The server's date; the system property "stubs.today" (yyyy-MM-dd) moves it, e.g. to make a loan overdue. */
internal fun today(): LocalDate = System.getProperty("stubs.today")?.let(LocalDate::parse) ?: LocalDate.now()

// ---- sign-in ----

private class Otp(val code: String, val expires: Instant)

private val otps = HashMap<String, Otp>()
internal val sms = HashMap<String, String>()
internal val tokens = HashMap<String, String>()

private fun mobileOf(body: JsonObject): String =
    body.str("userName")?.takeIf { it.matches(Regex("\\d{7,15}")) } ?: fail(400, "userName must be a mobile number of 7 to 15 digits")

private val signInRoutes = listOf(
    post("/api/user-management/otp-sign-in", auth = false) { c ->
        val mobile = mobileOf(c.json())
        val code = "%06d".format(random.nextInt(1_000_000))
        otps[mobile] = Otp(code, Instant.now().plusSeconds(300))
        val message = "$code is your AlphaRupee verification code. It is valid for 5 minutes. Do not share it with anyone."
        sms[mobile] = message
        println("StubServer: SMS to $mobile: $message")
        ok(obj("success" to true, "message" to "OTP sent to $mobile"))
    },
    post("/api/user-management/verify-otp", auth = false) { c ->
        val body = c.json()
        val mobile = mobileOf(body)
        val otp = otps[mobile] ?: fail(400, "Invalid OTP: request a new one")
        if (Instant.now().isAfter(otp.expires)) fail(400, "OTP expired: request a new one")
        if (body.str("otp") != otp.code) fail(400, "Invalid OTP")
        otps.remove(mobile)
        val token = hex(24)
        tokens[token] = mobile
        Reply(200, obj("success" to true, "token" to token, "userName" to mobile), mapOf("X-Auth-Token" to token))
    },
    get("/api/user-management/account-info") { c ->
        val latest = applicationsOf(c.owner).firstOrNull()
        ok(obj("success" to true, "data" to obj(
            "userName" to c.owner,
            "fullName" to latest?.applicantName(),
            "mobileNumber" to c.owner,
            "profileImageBase64" to latest?.data.str("livecapture", "liveCapture", "selfie", "vendorData", "profileImageBase64"),
        )))
    },
)

// ---- files ----

internal class StoredFile(val id: String, val owner: String, val name: String, val type: String, val bytes: ByteArray) {
    fun json(source: String) = obj(
        "id" to id, "bucketName" to "alrp-$source".lowercase(), "fileName" to name, "fileSize" to bytes.size,
        "type" to type, "path" to "$source/$id/$name".lowercase(), "source" to source,
    )
}

internal val files = HashMap<String, StoredFile>()
private var fileSeq = 1000

internal fun storeFile(owner: String, name: String, type: String, bytes: ByteArray): StoredFile =
    StoredFile((++fileSeq).toString(), owner, name, type, bytes).also { files[it.id] = it }

private val fileRoutes = listOf(
    post("/api/files/upload") { c ->
        val part = c.parts().firstOrNull { it.name == "file" } ?: fail(400, "Multipart part \"file\" missing")
        if (part.bytes.isEmpty()) fail(400, "The uploaded file is empty")
        ok(storeFile(c.owner, part.fileName ?: "upload.bin", part.type ?: "application/octet-stream", part.bytes).json("UPLOAD"))
    },
    get("/api/files/stream/{}") { c ->
        val f = files[c.arg(0)]?.takeIf { it.owner == c.owner } ?: fail(404, "File not found")
        Reply(200, f.bytes, f.type)
    },
)
