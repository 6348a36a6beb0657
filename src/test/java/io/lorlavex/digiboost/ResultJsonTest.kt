/*
 * Tests the SDK's helpers that build the JSON it returns under "signedResponse": getJsonResponse
 * for local codes, getSuccessResponse, and apiError for Retrofit error responses. Several checks
 * compare the toString() of the whole object, so they also fix key order and how values are
 * written.
 */
package io.lorlavex.digiboost

import io.lorlavex.digiboost.utils.apiError
import io.lorlavex.digiboost.utils.getJsonResponse
import io.lorlavex.digiboost.utils.getSuccessResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

/** The JSON that the SDK hands back under "signedResponse". */
@RunWith(RobolectricTestRunner::class)
class ResultJsonTest {

    /**
     * Builds a Retrofit error Response with the given code and a JSON body.
     */
    private fun errorResponse(code: Int, body: String) =
        Response.error<Any>(code, body.toResponseBody("application/json".toMediaType()))

    @Test
    fun localResultsTakeTheMappedErrorAndMessage() {
        val closed = getJsonResponse(433)
        // 433 maps to POPUP_CLOSED with its message and an empty data value.
        assertEquals("""{"status_code":433,"data":"","error":"POPUP_CLOSED","message":"User closed the popup window before process completed"}""", closed.toString())
        // A message that is passed in replaces the mapped one.
        assertEquals("env value must be PROD or PREPROD", getJsonResponse(401, "env value must be PROD or PREPROD").getString("message"))
        // a code outside the map has neither error nor message
        val unmapped = getJsonResponse(400)
        assertFalse(unmapped.has("error") || unmapped.has("message"))
    }

    @Test
    fun successCarriesTheClientIdOrTheMappedText() {
        // When a client id is given, it goes into data.client_id.
        assertEquals("""{"status_code":200,"error":"","data":{"client_id":"client-7"}}""", getSuccessResponse(200, "client-7").toString())
        // Without a client id, data.client_id holds the mapped text for 200.
        assertEquals("successfully shared the document", getSuccessResponse(200).getJSONObject("data").getString("client_id"))
    }

    @Test
    fun serverErrorsAreReadFromTheirBody() {
        val unauthorised = apiError(errorResponse(401, """{"data":null,"error":{"error":"UNAUTH_ACCESS"},"message":"Token expired","success":false}"""))
        // The inner "error" string is lifted from the body's error object. A null data becomes the
        // string "null", and "success" is kept.
        assertEquals("""{"status_code":401,"data":"null","error":"UNAUTH_ACCESS","message":"Token expired","success":false}""", unauthorised.toString())
        // An empty JSON body gives the mapped error text for 404.
        assertEquals("NOT FOUND", apiError(errorResponse(404, "{}")).getString("error"))
        // a body that is no JSON object falls back on the mapped result of the code
        assertEquals("INT_SERVER_ERROR", apiError(errorResponse(500, "<html>oops</html>")).getString("error"))
    }
}
