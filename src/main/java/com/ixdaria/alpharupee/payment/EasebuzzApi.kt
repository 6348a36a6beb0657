package com.ixdaria.alpharupee.payment

import com.ixdaria.alpharupee.di.AppModule

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.parametersOf

import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import org.kotlincrypto.hash.sha2.SHA512

/**
 * Cross-platform Easebuzz API utilities.
 *
 * Usage:
 *   val accessKey = fetchAccessKey(
 *       key         = "YOUR_KEY",
 *       salt        = "YOUR_SALT",
 *       txnid       = "ORDER_001",
 *       amount      = "100.00",
 *       productInfo = "Sample Product",
 *       firstName   = "Alex",
 *       email       = "user@example.com",
 *       phone       = "9999999999",
 *       subMerchantId = "YOUR_SUB_MERCHANT_ID",
 *       testMode    = true
 *   )
 */

/**
 * Computes the Easebuzz SHA-512 hash for the payment initiation request.
 * Hash format: key|txnid|amount|productinfo|firstname|email|||||||||||salt
 */
fun easebuzzHash(
    key: String,
    txnid: String,
    amount: String,
    productinfo: String,
    firstname: String,
    email: String,
    salt: String
): String {
    val hashInput = "$key|$txnid|$amount|$productinfo|$firstname|$email|||||||||||$salt"
    val bytes = SHA512().digest(hashInput.encodeToByteArray())
    return bytes.joinToString("") { it.toInt().and(0xFF).toString(16).padStart(2, '0') }
}

/**
 * Calls Easebuzz's InitiateLink API and returns the `access_key` to use with PWECheckoutActivity.
 *
 * @param testMode true → testpay.easebuzz.in  |  false → pay.easebuzz.in (the URL settings
 *   EASEBUZZ_TEST_URL / EASEBUZZ_PROD_URL point them elsewhere)
 */
suspend fun fetchAccessKey(
    client: HttpClient = AppModule.httpClient,
    key: String,
    salt: String,
    txnid: String,
    amount: String,
    productInfo: String,
    firstName: String,
    email: String,
    phone: String,
    subMerchantId: String,
    testMode: Boolean = true
): String {
    val hash = easebuzzHash(key, txnid, amount, productInfo, firstName, email, salt)
    val baseUrl = if (testMode) System.getProperty("EASEBUZZ_TEST_URL") ?: "https://testpay.easebuzz.in"
        else System.getProperty("EASEBUZZ_PROD_URL") ?: "https://pay.easebuzz.in"

    val response = client.post("$baseUrl/payment/initiateLink") {
        contentType(ContentType.Application.FormUrlEncoded)
        setBody(
            FormDataContent(
                parametersOf(
                    "key" to listOf(key),
                    "txnid" to listOf(txnid),
                    "amount" to listOf(amount),
                    "productinfo" to listOf(productInfo),
                    "firstname" to listOf(firstName),
                    "phone" to listOf(phone),
                    "email" to listOf(email),
                    "surl" to listOf("https://example.com/success"),
                    "furl" to listOf("https://example.com/failure"),
                    "hash" to listOf(hash),
                    "sub_merchant_id" to listOf(subMerchantId)
                )
            )
        )
    }

    val json = AppModule.json.parseToJsonElement(response.bodyAsText()).jsonObject
    // status 1 means the link was made; otherwise data (if any) holds the error text, not a key
    return json["data"]?.jsonPrimitive?.content?.takeIf { json["status"]?.jsonPrimitive?.intOrNull == 1 }
        ?: error("Failed to fetch access key: ${response.bodyAsText()}")
}
