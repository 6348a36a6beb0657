/*
 * Stand-in for the verification services behind the app (servers that can't be had here): PAN
 * validation, DigiLocker (the backend's initiate/download, the bundled SDK's service and the
 * DigiLocker page), the verification service's own API (LORLAVEX_BASE_URL), face liveness, penny
 * drop and reverse geocoding. Answers come from the data files in stubs/server/data/; see
 * StubServer.kt for the values tests may use.
 */
package stubs

import java.io.ByteArrayInputStream
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO
import kotlin.math.cos
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.double

/** The records of stubs/server/data/[name], found from the working directory upwards. */
private fun records(name: String): List<JsonObject> {
    val dir = generateSequence(File("").absoluteFile) { it.parentFile }
        .map { File(it, "stubs/server/data") }.first { it.isDirectory }
    return (Json.parseToJsonElement(File(dir, name).readText()) as JsonArray).map { it as JsonObject }
}

private val panHolders by lazy { records("pan.json") }
private val aadhaarRecords by lazy { records("aadhaar.json") }
private val bankAccounts by lazy { records("bank_accounts.json") }
private val pinCodes by lazy { records("pincodes.json") }

private fun masked(aadhaar: String) = "XXXXXXXX" + aadhaar.takeLast(4)
private fun normalName(s: String?) = s.orEmpty().uppercase().replace(Regex("[^A-Z]+"), " ").trim()

/** One Aadhaar-sharing session: DigiBoost (the SDK, opened by the backend's initiate) or OVSE. */
private class AadhaarSession(val clientId: String, val kind: String, val owner: String?, val app: Application?) {
    val token = hex(24)
    val footprints = ArrayList<String>()
    var aadhaar: JsonObject? = null
    var denied = false
    var errors = 0
    var accessToken: String? = null
    val pageUrl get() = "${StubServer.baseUrl}/digilocker/$clientId"
    val status get() = when { aadhaar != null -> "completed"; denied -> "denied"; else -> footprints.lastOrNull() ?: "initiated" }
}

private val sessions = ArrayList<AadhaarSession>()

private fun session(clientId: String?) = sessions.firstOrNull { it.clientId == clientId }

private fun fullAddress(r: JsonObject) =
    (listOf("house", "street", "landmark", "loc", "vtc", "subdist", "dist", "state", "country").mapNotNull { r.str("address", it) } +
        listOfNotNull(r.str("zip"))).joinToString(", ")

/** The record's photograph: a plain placeholder, one solid square (base64 PNG). */
private val photo by lazy {
    // The photograph is one solid 96x96 square, the same for every record, where a real Aadhaar
    // record carries the holder's own photo.
    val image = java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply { color = java.awt.Color(0x5C6BC0); fillRect(0, 0, 96, 96); dispose() }
    java.util.Base64.getEncoder().encodeToString(java.io.ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
}

/** The downloaded Aadhaar as the backend answers it (LorlavexResponse.data). */
private fun aadhaarData(s: AadhaarSession, r: JsonObject) = obj(
    "client_id" to s.clientId,
    "digilocker_metadata" to obj("name" to r.str("name"), "gender" to r.str("gender"), "dob" to r.str("dob"), "mobile_number" to r.str("mobile")),
    "aadhaar_xml_data" to obj(
        "full_name" to r.str("name"), "care_of" to r.str("care_of"), "dob" to r.str("dob"), "yob" to r.str("dob")!!.takeLast(4),
        "zip" to r.str("zip"), "profile_image" to photo, "gender" to r.str("gender"), "masked_aadhaar" to masked(r.str("aadhaar")!!),
        "full_address" to fullAddress(r), "father_name" to r.str("father_name"), "address" to r["address"],
    ),
    "xml_url" to "${s.pageUrl}/aadhaar.xml",
)

/** The SDK service's envelope: {data, message, message_code, status_code, success}. */
private fun sdk(data: Any?, message: String) =
    ok(obj("data" to data, "message" to message, "message_code" to "success", "status_code" to 200, "success" to true))

/** The SDK session of the call's "Authorization: Bearer <token>". */
private fun Call.sdkSession(): AadhaarSession {
    val token = header("Authorization")?.removePrefix("Bearer ")?.trim()
    return sessions.firstOrNull { it.token == token && it.kind == "DIGIBOOST" }
        ?: fail(401, "Invalid Token", "message_code" to "UNAUTH_ACCESS", "error" to obj("error" to "UNAUTH_ACCESS"))
}

/** The verification service's API key check: any "Authorization: Bearer <key>". */
private fun Call.apiKey() {
    if (header("Authorization")?.removePrefix("Bearer ")?.isNotBlank() != true) fail(401, "API key missing")
}

private fun aadhaarPage(s: AadhaarSession, error: String? = null) = html(page("DigiLocker: share your Aadhaar",
    (error?.let { "<p style=\"color:#b00020\">$it</p>" } ?: "") +
        "<form method=\"post\" action=\"/digilocker/${s.clientId}\"><p><label>Aadhaar number<br>" +
        "<input name=\"aadhaar\" inputmode=\"numeric\" maxlength=\"14\" autofocus></label></p>" +
        "<p><label><input type=\"checkbox\" name=\"consent\" value=\"yes\"> I allow my Aadhaar to be shared for this loan application</label></p>" +
        "<button name=\"action\" value=\"allow\">Allow</button> <button name=\"action\" value=\"deny\">Deny</button></form>"))

private fun yearsSince(dob: String) = java.time.Period.between(LocalDate.parse(dob, DateTimeFormatter.ofPattern("dd-MM-yyyy")), today()).years

internal val verificationRoutes = listOf(
    post("/api/application/external/integration/panComprehensive/validate") { c ->
        val pan = c.json().str("id_number")?.uppercase() ?: fail(400, "id_number missing")
        if (!pan.matches(Regex("[A-Z]{5}[0-9]{4}[A-Z]"))) fail(400, "Invalid PAN format: $pan")
        val p = panHolders.firstOrNull { it.str("pan") == pan }
            ?: fail(422, "Invalid PAN: no record found for $pan", "message_code" to "verification_failed")
        val name = p.str("full_name")!!
        val aadhaar = p.str("aadhaar")
        ok(obj("success" to true, "status_code" to 200, "message" to "PAN verified", "data" to obj(
            "full_name" to name, "dob" to p.str("dob"), "gender" to p.str("gender"), "pan_number" to pan,
            "full_name_split" to name.split(" "),
            "masked_aadhaar" to aadhaar?.let(::masked), "status" to "VALID",
            "category" to if (pan[3] == 'P') "Individual" else "Other", "aadhaar_linked" to (aadhaar != null),
        )))
    },

    // DigiLocker through the backend and the bundled SDK
    post("/api/external/digilocker/initiate/{}/{}") { c ->
        val app = c.application(c.arg(0), c.arg(1))
        val s = AadhaarSession("digilocker_" + hex(10), "DIGIBOOST", c.owner, app).also { sessions += it }
        val init = obj("client_id" to s.clientId, "token" to s.token, "url" to s.pageUrl, "expiry_seconds" to 3600)
        ok(obj(
            "id" to hex(12), "entityType" to app.type, "entityValueType" to app.value, "vendor" to "LORLAVEX", "status" to "INITIATED",
            "clientId" to s.clientId, "ekycUrl" to s.pageUrl, "initializeData" to init,
            "vendorResponse" to obj("data" to init, "status_code" to 200, "message_code" to "success", "message" to "Session created", "success" to true),
            "vendorData" to obj("clientId" to s.clientId, "successStatus" to true), "message" to "DigiLocker session created",
        ))
    },
    get("/api/external/digilocker/lorlavex/download-aadhaar/{}") { c ->
        val s = session(c.arg(0))?.takeIf { it.owner == c.owner } ?: fail(404, "No DigiLocker session ${c.arg(0)}")
        val r = s.aadhaar ?: return@get ok(obj("status_code" to 422, "success" to false, "message_code" to "consent_pending",
            "message" to "Aadhaar has not been shared in this DigiLocker session (${s.status})"))
        ok(obj("status_code" to 200, "success" to true, "message_code" to "success", "message" to "Aadhaar downloaded", "data" to aadhaarData(s, r)))
    },
    get("/digiboost/{}/api/v1/digilocker/options", auth = false) { c ->
        val s = c.sdkSession()
        sdk(obj(
            "aadhaar_xml" to true, "allow_selection" to false, "client_id" to s.clientId, "email" to "", "logo_url" to "",
            "max_retry_count" to 3, "mobile" to s.owner, "name" to (s.app?.applicantName() ?: ""),
            "redirect_url" to "https://localhost/?redirect=true", "skip_main_screen" to false, "verify_email" to false,
            "verify_phone" to false, "voice_assistant" to false, "voice_assistant_lang" to "en",
        ), "Options fetched")
    },
    get("/digiboost/{}/api/v1/digilocker/digilocker_redirect", auth = false) { c -> sdk(obj("url" to c.sdkSession().pageUrl), "Redirect URL") },
    post("/digiboost/{}/api/v1/digilocker/footprint", auth = false) { c ->
        val s = c.sdkSession()
        s.footprints += c.json().str("event") ?: fail(400, "event missing")
        sdk(obj("success" to true), "Footprint recorded")
    },
    get("/digiboost/{}/api/v1/digilocker/status", auth = false) { c ->
        val s = c.sdkSession()
        val linked = s.app?.data?.let { it.str("pan", "data", "panNumber") ?: it.str("pan", "vendorData", "rawPanNumber") }
            ?.let { pan -> panHolders.firstOrNull { it.str("pan") == pan }?.str("aadhaar") }
        sdk(obj("aadhaar_linked" to (linked != null && linked == s.aadhaar?.str("aadhaar")), "completed" to (s.aadhaar != null),
            "error_count" to s.errors, "failed" to (s.aadhaar == null), "status" to s.status), "Status fetched")
    },

    // The DigiLocker page (both kinds of session): shares a known Aadhaar with consent, or denies
    get("/digilocker/{}", auth = false) { c -> aadhaarPage(session(c.arg(0)) ?: fail(404, "No such DigiLocker session")) },
    post("/digilocker/{}", auth = false) { c ->
        val s = session(c.arg(0)) ?: fail(404, "No such DigiLocker session")
        val f = c.form()
        if (f["action"] == "deny") {
            s.denied = true
        } else {
            val number = f["aadhaar"].orEmpty().filter { it.isDigit() }
            val r = aadhaarRecords.firstOrNull { it.str("aadhaar") == number }
            if (r == null || f["consent"] != "yes") {
                s.errors++
                return@post aadhaarPage(s, if (r == null) "No Aadhaar record for that number." else "Please give your consent to share.")
            }
            s.aadhaar = r
        }
        if (s.kind == "DIGIBOOST") redirect("https://localhost/?redirect=true")
        else html(page("DigiLocker", "<p>Done (${s.status}). You can return to the app.</p>"))
    },
    get("/digilocker/{}/aadhaar.xml", auth = false) { c ->
        val r = session(c.arg(0))?.aadhaar ?: fail(404, "Aadhaar not shared")
        // This XML is one unsigned element with a handful of attributes, whereas Aadhaar XML
        // shared through DigiLocker is digitally signed by UIDAI.
        Reply(200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Aadhaar maskedNumber=\"${masked(r.str("aadhaar")!!)}\" name=\"${r.str("name")}\" " +
            "dob=\"${r.str("dob")}\" gender=\"${r.str("gender")}\" address=\"${fullAddress(r)}\"/>\n").toByteArray(), "application/xml")
    },

    // The verification service's own API (LORLAVEX_BASE_URL)
    post("/lorlavex", auth = false) { c ->
        c.apiKey()
        val channel = c.json().str("channel")?.takeIf { it == "qr" || it == "web" } ?: fail(400, "channel must be qr or web")
        val s = AadhaarSession("ovse_" + hex(10), "OVSE", null, null).also { sessions += it }
        ok(obj("data" to obj("client_id" to s.clientId, "qr_data" to s.pageUrl, "intent_data" to s.pageUrl, "channel" to channel,
            "status" to "pending", "web_link" to s.pageUrl), "status_code" to 200, "message" to "Session created", "success" to true))
    },
    get("/lorlavex/api/v1/aadhaar-v4/status", auth = false) { c ->
        c.apiKey()
        val s = session(c.q("client_id")) ?: fail(404, "No session ${c.query["client_id"]}")
        val status = when { s.aadhaar != null -> "completed"; s.denied -> "failed"; else -> "pending" }
        ok(obj("data" to obj("client_id" to s.clientId, "status" to status, "status_description" to "Aadhaar sharing is $status"),
            "status_code" to 200, "message" to "Status fetched", "success" to true))
    },
    get("/lorlavex/api/v1/aadhaar-v4/result", auth = false) { c ->
        c.apiKey()
        val s = session(c.q("client_id")) ?: fail(404, "No session ${c.query["client_id"]}")
        val r = s.aadhaar ?: fail(422, "Aadhaar has not been shared (${s.status})")
        val a = r["address"]
        val age = yearsSince(r.str("dob")!!)
        ok(obj("data" to obj(
            "client_id" to s.clientId, "status" to "completed", "full_name" to r.str("name"), "dob" to r.str("dob"), "gender" to r.str("gender"),
            "address" to obj("building" to a.str("house"), "street" to a.str("street"), "locality" to a.str("loc"), "landmark" to a.str("landmark"),
                "vtc" to a.str("vtc"), "sub_district" to a.str("subdist"), "district" to a.str("dist"), "state" to a.str("state"),
                "po_name" to a.str("po"), "pincode" to r.str("zip"), "country" to a.str("country")),
            "full_address" to fullAddress(r), "pincode" to r.str("zip"), "care_of" to r.str("care_of"), "mobile" to r.str("mobile"),
            "age_above_18" to (age >= 18), "age_above_50" to (age >= 50), "age_above_60" to (age >= 60), "age_above_75" to (age >= 75),
        ), "status_code" to 200, "message" to "Result fetched", "success" to true))
    },
    post("/lorlavex/api/v1/digilocker/token", auth = false) { c ->
        c.apiKey()
        // The authorization code is the client_id of a session whose page shared an Aadhaar.
        val s = session(c.json().str("code"))?.takeIf { it.aadhaar != null && it.accessToken == null }
            ?: fail(400, "Invalid or used authorization code")
        s.accessToken = hex(24)
        ok(obj("success" to true, "data" to obj("access_token" to s.accessToken, "token_type" to "Bearer", "expires_in" to 3600),
            "message" to "Token issued", "status_code" to 200))
    },
    get("/lorlavex/api/v1/digilocker/documents", auth = false) { c ->
        val token = c.header("Authorization")?.removePrefix("Bearer ")?.trim()
        val s = sessions.firstOrNull { it.accessToken != null && it.accessToken == token } ?: fail(403, "Invalid access token")
        val r = s.aadhaar!!
        ok(obj("success" to true, "message" to "Documents fetched", "status_code" to 200, "data" to listOf(obj(
            "doc_id" to "AADHAAR-${s.clientId}", "doc_type" to "AADHAAR", "doc_name" to "Aadhaar Card", "issuer" to "UIDAI",
            "mime_type" to "application/xml", "download_url" to "${s.pageUrl}/aadhaar.xml",
            "full_name" to r.str("name"), "dob" to r.str("dob"), "address" to fullAddress(r), "masked_aadhaar" to masked(r.str("aadhaar")!!),
        ))))
    },

    // Face liveness: the image must decode and be at least 100x100 pixels
    post("/api/application/external/lorlavex/face-liveness") { c ->
        val part = c.parts().firstOrNull { it.name == "file" } ?: fail(400, "Multipart part \"file\" missing")
        // Liveness here depends only on the upload decoding as an image and on its size. No face
        // is looked for, unlike a real liveness check, so any picture of at least 100x100 pixels
        // is reported live, and a smaller one still answers 200 with live false.
        val image = runCatching { ImageIO.read(ByteArrayInputStream(part.bytes)) }.getOrNull()
            ?: fail(422, "The uploaded file is not an image", "message_code" to "invalid_image")
        val live = image.width >= 100 && image.height >= 100
        // Confidence is simply the shorter side divided by 480, capped at 0.99 and rounded to two
        // places. A 240x320 image gives 0.5, and a 600x800 image gives 1.25, capped to 0.99.
        val confidence = minOf(0.99, minOf(image.width, image.height) / 480.0)
        ok(obj("success" to true, "status_code" to 200, "message_code" to if (live) "success" else "face_too_small",
            "message" to if (live) "Live face detected" else "Face image ${image.width}x${image.height} is too small; at least 100x100 is needed",
            "data" to obj("confidence" to Math.round(confidence * 100) / 100.0, "live" to live)))
    },

    // Penny drop: the account must exist with that IFSC and be held in the applicant's name
    post("/api/application/penny-drop/{}/{}") { c ->
        val app = c.application(c.arg(0), c.arg(1))
        val body = c.json()
        val number = body.str("id_number") ?: fail(400, "id_number missing")
        val ifsc = body.str("ifsc")?.uppercase() ?: fail(400, "ifsc missing")
        fun failed(exists: Boolean, remarks: String): Nothing = fail(422, "Verification failed", "message_code" to "verification_failed",
            "data" to obj("account_exists" to exists, "remarks" to remarks))
        // No money moves. A real penny drop credits a small amount to the account, but here the
        // number is only looked up in bank_accounts.json. It is then matched on IFSC and, when the
        // application has an applicant name, on that name after uppercasing and turning every run
        // of non-letters into one space.
        val account = bankAccounts.firstOrNull { it.str("account_number") == number } ?: failed(false, "Account Not Found")
        if (account.str("ifsc") != ifsc) failed(false, "Account not found at IFSC $ifsc")
        val applicant = app.applicantName()
        if (applicant != null && normalName(applicant) != normalName(account.str("holder_name"))) {
            failed(true, "Account holder name does not match the applicant")
        }
        fun field(type: String, value: Any, pii: Boolean = false) = obj("dataType" to type, "value" to value, "piiData" to pii)
        ok(j(listOf(obj(
            "account_number" to field("String", number, true), "ifsc_code" to field("String", ifsc),
            "isVerified" to field("Boolean", true), "verifiedOn" to field("DateTime", now()), "verificationMode" to field("String", "PENNY_DROP"),
        ))))
    },

    // Reverse geocoding: the nearest PIN code of the data file within 25 km
    get("/api/application/external/googlemaps/geocode/reverse") { c ->
        val lat = c.q("lat").toDouble()
        val lon = c.q("lan").toDouble()
        fun km(p: JsonObject): Double {
            // Distance uses a flat approximation of 111.2 km per degree, with the longitude
            // difference scaled by cos(lat), so 0.1 degree of latitude is about 11.1 km. Unlike a
            // real reverse geocoder, the only answers possible are PIN codes in pincodes.json
            // within 25 km, and anything farther gives 404.
            val dLat = p["lat"]!!.jsonDouble() - lat
            val dLon = (p["lon"]!!.jsonDouble() - lon) * cos(Math.toRadians(lat))
            return sqrt(dLat * dLat + dLon * dLon) * 111.2
        }
        val p = pinCodes.minByOrNull(::km)?.takeIf { km(it) <= 25 } ?: fail(404, "No PIN code found near $lat,$lon")
        ok(obj("pincode" to p.str("pincode"), "city" to p.str("city"), "state" to p.str("state"), "country" to "India",
            "formattedAddress" to "${p.str("city")}, ${p.str("state")} ${p.str("pincode")}"))
    },
)

private fun JsonElement.jsonDouble() = (this as JsonPrimitive).double
