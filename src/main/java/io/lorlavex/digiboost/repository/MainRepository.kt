/*
 * Forwards each of the app's network calls to the shared Retrofit service in RetrofitInstance,
 * passing the URL, the payload and usually a token unchanged. The URL comes from the caller on
 * every call, so this class picks no endpoints itself. It adds no parsing, retry or error
 * handling. Each method returns Retrofit's Response, so callers must check the status and body
 * themselves. Every method is a suspend function and must be called from a coroutine.
 */
package io.lorlavex.digiboost.repository

import io.lorlavex.digiboost.api.RetrofitInstance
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
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.util.HashMap

/**
 * Has no fields or state of its own, so any two instances behave the same and can be created
 * freely.
 */
class MainRepository {

    /**
     * Returns the Response without inspecting it. A non-2xx status comes back as a Response whose
     * isSuccessful is false. A transport failure is thrown out of this suspend call as an
     * exception, so callers need both checks.
     */
    suspend fun postInitialize(
        url: String,
        map: MainRequest,
        token: String
    ): Response<ModelInitialize> {
        return RetrofitInstance.retrofitServices.postInitialize(url, map, token)
    }

    suspend fun postFootprint(
        url: String,
        map: ModelFootprintRequest,
        token: String
    ): Response<ModelFootprintResponse> {
        return RetrofitInstance.retrofitServices.postFootprint(url, map, token)
    }

    suspend fun getForOptions(url: String, token: String): Response<ModelOptions> {
        return RetrofitInstance.retrofitServices.getForOptions(url, token)
    }

    suspend fun getForDigilockerRedirect(
        url: String,
        token: String
    ): Response<ModelDigilockerRedirect> {
        return RetrofitInstance.retrofitServices.getForDigilockerRedirect(url, token)
    }

    suspend fun getForStatus(url: String, token: String): Response<ModelStatus> {
        return RetrofitInstance.retrofitServices.getForStatus(url, token)
    }

    suspend fun getForESignPrefill(url: String, token: String): Response<ModelControllingOptions> {
        return RetrofitInstance.retrofitServices.getForESignPrefill(url, token)
    }

    suspend fun getForESignBranding(url: String, token: String): Response<ModelBranding> {
        return RetrofitInstance.retrofitServices.getForESignBranding(url, token)
    }

    suspend fun getForUploadLink(url: String, token: String): Response<ModelUploadLink> {
        return RetrofitInstance.retrofitServices.getForUploadLink(url, token)
    }

    suspend fun getForSureSign(url: String, token: String): Response<ModelSureSignResponse> {
        return RetrofitInstance.retrofitServices.getForSureSign(url, token)
    }

    /**
     * Like verifyOTP and uploadImage, this takes a flat string map and returns a raw ResponseBody.
     * The caller must read that body and close it, because OkHttp holds the connection until then.
     */
    suspend fun sendOTP(
        url: String,
        map: HashMap<String, String>,
        token: String
    ): Response<ResponseBody> {
        return RetrofitInstance.retrofitServices.sendOTP(url, map, token)
    }

    suspend fun verifyOTP(
        url: String,
        map: HashMap<String, String>,
        token: String
    ): Response<ResponseBody> {
        return RetrofitInstance.retrofitServices.verifyOTP(url, map, token)
    }

    suspend fun uploadImage(
        url: String,
        map: HashMap<String, String>,
        token: String
    ): Response<ResponseBody> {
        return RetrofitInstance.retrofitServices.uploadImage(url, map, token)
    }

    /**
     * Takes no token, unlike most calls here. The payload is an already-built RequestBody, so the
     * caller sets the content type and bytes.
     */
    suspend fun uploadPDF(
        url: String,
        payload: RequestBody
    ): Response<Boolean> {
        return RetrofitInstance.retrofitServices.uploadPdf(url, payload)
    }

    /**
     * The only map here with Int values, so the request fields must be numeric.
     */
    suspend fun postXmlRequest(
        url: String,
        map: HashMap<String, Int>,
        token: String
    ): Response<ModelXMLRequest> {
        return RetrofitInstance.retrofitServices.postXmlRequest(url, map, token)
    }

    suspend fun uploadSignedXML(
        url: String,
        map: HashMap<String, String>,
        token: String
    ): Response<ModelUploadSign> {
        return RetrofitInstance.retrofitServices.uploadSignedXML(url, map, token)
    }

    /**
     * Takes no token, and the body stays raw so the caller can read the bytes itself.
     */
    suspend fun getByteArray(url: String): Response<ResponseBody> {
        return RetrofitInstance.retrofitServices.getByteArray(url)
    }
}
