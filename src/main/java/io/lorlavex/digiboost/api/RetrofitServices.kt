/*
 * Declares the app's HTTP API as Retrofit suspend functions, served through
 * RetrofitInstance.retrofitServices. Every call takes its address through @Url, so the caller
 * chooses each endpoint path at call time. Every method returns Response, so non-2xx statuses come
 * back as values to check with isSuccessful rather than as exceptions, while network failures are
 * still thrown from the suspend call. Request objects and HashMap bodies are written as JSON by
 * the Gson converter, and typed responses are parsed into the model classes.
 */
package io.lorlavex.digiboost.api

import io.lorlavex.digiboost.models.MainRequest
import io.lorlavex.digiboost.models.ModelBranding
import io.lorlavex.digiboost.models.ModelControllingOptions
import io.lorlavex.digiboost.models.ModelDigilockerRedirect
import io.lorlavex.digiboost.models.ModelFootprintRequest
import io.lorlavex.digiboost.models.ModelFootprintResponse
import io.lorlavex.digiboost.models.ModelInitialize
import io.lorlavex.digiboost.models.ModelOptions
import io.lorlavex.digiboost.models.ModelStatus
import io.lorlavex.digiboost.models.ModelSureSignResponse
import io.lorlavex.digiboost.models.ModelUploadLink
import io.lorlavex.digiboost.models.ModelUploadSign
import io.lorlavex.digiboost.models.ModelXMLRequest

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface RetrofitServices {
    /**
     * Initialize Process
     */
    @POST
    suspend fun postInitialize(
        @Url url : String,
        @Body map : MainRequest,
        @Header("Authorization") token : String
    ) : Response<ModelInitialize>

    /**
     * Get Options Data Class
     */
    @GET
    suspend fun getForOptions(
        @Url url : String,
        @Header("Authorization") token : String
    ) : Response<ModelOptions>

    /**
     * Generate Link
     */
    @GET
    suspend fun getForUploadLink(
        @Url url : String,
        @Header("Authorization") token : String
    ) : Response<ModelUploadLink>

    /**
     * Upload PDF
     */
    @POST
    suspend fun uploadPdf(
        @Url url: String,
        @Body payload: RequestBody
    ): Response<Boolean>


    /**
     * Get Status
     */
    @GET
    suspend fun getForStatus(
        @Url url : String,
        @Header("Authorization") token : String
    ) : Response<ModelStatus>

    /**
     * Get Digilocker Redirect Parameters
     */
    @GET
    suspend fun getForDigilockerRedirect(
        @Url url : String,
        @Header("Authorization") token : String
    ) : Response<ModelDigilockerRedirect>

    /**
     * Get XML Request Code
     */
    @POST
    suspend fun postXmlRequest(
        @Url url : String,
        @Body map : HashMap<String, Int>,
        @Header("Authorization") token: String
    ) : Response<ModelXMLRequest>

    /**
     * Send OTP
     */

    @POST
    suspend fun sendOTP(
        @Url url : String,
        @Body map : HashMap<String, String>,
        @Header("Authorization") token: String
    ) : Response<ResponseBody>

    /**
     * Verify OTP
     */

    @POST
    suspend fun verifyOTP(
        @Url url : String,
        @Body map : HashMap<String, String>,
        @Header("Authorization") token: String
    ) : Response<ResponseBody>

    /**
     *
     * UPDATE Footprint
     */
    @POST
    suspend fun postFootprint(
        @Url url : String,
        @Body map : ModelFootprintRequest,
        @Header("Authorization") token: String
    ) : Response<ModelFootprintResponse>

    /**
     * Upload Image
     */
    @POST
    suspend fun uploadImage(
        @Url url : String,
        @Body map : HashMap<String, String>,
        @Header("Authorization") token: String
    ) : Response<ResponseBody>

    /**
     * Upload Signed XML
     */
    @POST
    suspend fun uploadSignedXML(
        @Url url : String,
        @Body map : HashMap<String, String>,
        @Header("Authorization") token: String
    ) : Response<ModelUploadSign>

    /*
    Sure Sign
     */
    @POST
    suspend fun getForSureSign(
        @Url url : String,
        @Header("Authorization") token : String
    ) : Response<ModelSureSignResponse>


    /**
     *
     * ESign Specific Branding
     */
    @GET
    suspend fun getForESignBranding(
        @Url url : String,
        @Header("Authorization") token : String
    ) : Response<ModelBranding>

    /**
     * ESign Prefill
     */
    @GET
    suspend fun getForESignPrefill(
        @Url url : String,
        @Header("Authorization") token : String
    ) : Response<ModelControllingOptions>

    /*
    Generic Byte Array Return
     */
    @Streaming
    @GET
    suspend fun getByteArray(
        @Url url: String
    ): Response<ResponseBody>



}
