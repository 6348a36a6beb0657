/*
 * Runs five network calls through MainRepository, each launched in viewModelScope, and publishes
 * each call's progress to its own LiveData as Resource values. Every call posts Loading first,
 * then the mapped result. An IOException becomes an Error carrying getJsonResponse(500, message).
 * Three private helpers map a Retrofit Response to Success or Error; they differ only in how the
 * error payload is built. Calls share no state besides the repository, so they can run in any
 * order or overlap.
 */
package io.lorlavex.digiboost.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.lorlavex.digiboost.models.ModelSureSignResponse
import io.lorlavex.digiboost.models.ModelUploadLink
import io.lorlavex.digiboost.models.ModelUploadSign
import io.lorlavex.digiboost.models.ModelXMLRequest
import io.lorlavex.digiboost.repository.MainRepository
import io.lorlavex.digiboost.utils.Resource
import io.lorlavex.digiboost.utils.apiError
import io.lorlavex.digiboost.utils.getJsonResponse
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import retrofit2.Response
import java.io.IOException

class UploadViewModel : ViewModel() {

    private val repository = MainRepository()

    /**
     * Each mutable holder is exposed below only as read-only LiveData, so observers can watch
     * results but only this class posts them.
     */
    private val _uploadLinkLiveData = MutableLiveData<Resource<ModelUploadLink>>()
    private val _uploadPdfStatus = MutableLiveData<Resource<Boolean>>()
    private val _sureSignLiveData = MutableLiveData<Resource<ModelSureSignResponse>>()
    private val _xmlRequestLiveData = MutableLiveData<Resource<ModelXMLRequest>>()
    private val _uploadSignedLiveData = MutableLiveData<Resource<ModelUploadSign>>()

    val uploadLinkLiveData: LiveData<Resource<ModelUploadLink>> = _uploadLinkLiveData
    val uploadPdfStatus: LiveData<Resource<Boolean>> = _uploadPdfStatus
    val sureSignLiveData: LiveData<Resource<ModelSureSignResponse>> = _sureSignLiveData
    val xmlRequestLiveData: LiveData<Resource<ModelXMLRequest>> = _xmlRequestLiveData
    val uploadSignedLiveData: LiveData<Resource<ModelUploadSign>> = _uploadSignedLiveData

    fun uploadPdf(url: String, payload: RequestBody) {
        viewModelScope.launch {
            // Observers see Loading before the request starts, so they can show progress until the
            // mapped result replaces it.
            _uploadPdfStatus.postValue(Resource.Loading())
            try {
                val response = repository.uploadPDF(url, payload)
                _uploadPdfStatus.postValue(handleResponseForUploadPdf(response))
            } catch (e: IOException) {
                _uploadPdfStatus.postValue(Resource.Error("Something went wrong", getJsonResponse(500, e.message)))
            }
        }
    }

    fun getSureSign(url: String, token: String) {
        viewModelScope.launch {
            _sureSignLiveData.postValue(Resource.Loading())
            try {
                val response = repository.getForSureSign(url, token)
                // The signing endpoints go through handleSigningResponse, so their server errors
                // carry a fixed 501 payload rather than the parsed error body.
                _sureSignLiveData.postValue(handleSigningResponse(response))
            } catch (e: IOException) {
                _sureSignLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(500, e.message)))
            }
        }
    }

    fun getUploadLink(url: String, token: String) {
        viewModelScope.launch {
            _uploadLinkLiveData.postValue(Resource.Loading())
            try {
                val response = repository.getForUploadLink(url, token)
                _uploadLinkLiveData.postValue(handleResponse(response))
            } catch (e: IOException) {
                _uploadLinkLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(500, e.message)))
            }
        }
    }

    fun postXmlRequest(url: String, token: String, map: HashMap<String, Int>) {
        viewModelScope.launch {
            _xmlRequestLiveData.postValue(Resource.Loading())
            try {
                // The repository takes the map before the token, the reverse of this method's
                // parameter order.
                val response = repository.postXmlRequest(url, map, token)
                _xmlRequestLiveData.postValue(handleResponse(response))
            } catch (e: IOException) {
                _xmlRequestLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(500, e.message)))
            }
        }
    }

    fun uploadSignedXML(url: String, token: String, map: HashMap<String, String>) {
        viewModelScope.launch {
            _uploadSignedLiveData.postValue(Resource.Loading())
            try {
                val response = repository.uploadSignedXML(url, map, token)
                _uploadSignedLiveData.postValue(handleSigningResponse(response))
            } catch (e: IOException) {
                _uploadSignedLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(500, e.message)))
            }
        }
    }

    /**
     * Success ignores the body entirely, so any 2xx status yields Success(true) even if the body
     * is false or empty.
     */
    private fun handleResponseForUploadPdf(response: Response<Boolean>): Resource<Boolean> {
        if (response.isSuccessful) {
            return Resource.Success(true)
        }
        if (response.errorBody() != null) {
            return Resource.Error("Something went wrong", apiError(response))
        }
        return Resource.Error("Something went wrong")
    }

    /**
     * A 2xx response with a null body falls through to the error checks. For example, a 204 with
     * no content has no error body, so it returns a plain Error with no payload.
     */
    private fun <T> handleSigningResponse(response: Response<T>): Resource<T> {
        if (response.isSuccessful) {
            if (response.body() != null) {
                return Resource.Success(response.body()!!)
            }
        }
        if (response.errorBody() != null) {
            // The error body is never read here; every failed response with a body gets the same
            // getJsonResponse(501) payload.
            return Resource.Error("Something went wrong", getJsonResponse(501))
        }
        return Resource.Error("Something went wrong")
    }

    /**
     * Same branching as handleSigningResponse, but the error payload comes from
     * apiError(response), which receives the full response.
     */
    private fun <T> handleResponse(response: Response<T>): Resource<T> {
        if (response.isSuccessful) {
            if (response.body() != null) {
                return Resource.Success(response.body()!!)
            }
        }
        if (response.errorBody() != null) {
            return Resource.Error("Something went wrong", apiError(response))
        }
        return Resource.Error("Something went wrong")
    }

}
