/*
 * Runs the app's network calls through MainRepository and publishes each outcome to observers as a
 * Resource held in LiveData. Each public method works the same way: it launches in viewModelScope,
 * posts Loading, awaits the repository call, and posts the Resource that a private handler builds
 * from the Retrofit Response. An IOException during the call becomes an Error built from
 * getJsonResponse with code 401. The six streams share only the repository, so they can be
 * requested in any order, and a repeated call simply overwrites that stream's value.
 */
package io.lorlavex.digiboost.viewmodels

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.lorlavex.digiboost.models.BrandData
import io.lorlavex.digiboost.models.MainRequest
import io.lorlavex.digiboost.models.ModelBranding
import io.lorlavex.digiboost.models.ModelDigilockerRedirect
import io.lorlavex.digiboost.models.ModelFootprintRequest
import io.lorlavex.digiboost.models.ModelFootprintResponse
import io.lorlavex.digiboost.models.ModelInitialize
import io.lorlavex.digiboost.models.ModelOptions
import io.lorlavex.digiboost.models.ModelStatus
import io.lorlavex.digiboost.repository.MainRepository
import io.lorlavex.digiboost.utils.Resource
import io.lorlavex.digiboost.utils.apiError
import io.lorlavex.digiboost.utils.getJsonResponse
import kotlinx.coroutines.launch
import retrofit2.Response
import timber.log.Timber
import java.io.IOException

class InitViewModel : ViewModel() {

    /**
     * One repository instance per ViewModel, created eagerly and used by every request method
     * below.
     */
    private val repository: MainRepository = MainRepository()

    /**
     * Mutable backing fields written only inside this class; observers get the read-only LiveData
     * getters declared next, so they cannot post values themselves.
     */
    private val _footprintLiveData = MutableLiveData<Resource<ModelFootprintResponse>>()
    private val _initializeLiveData = MutableLiveData<Resource<ModelInitialize>>()
    private val _statusLiveData = MutableLiveData<Resource<ModelStatus>>()
    private val _optionsLiveData = MutableLiveData<Resource<ModelOptions>>()
    private val _digilockerLiveData = MutableLiveData<Resource<ModelDigilockerRedirect>>()
    private val _brandingLiveData = MutableLiveData<Resource<ModelBranding>>()

    val footprintLiveData: LiveData<Resource<ModelFootprintResponse>>
        get() = _footprintLiveData

    val initializeLiveData: LiveData<Resource<ModelInitialize>>
        get() = _initializeLiveData

    val statusLiveData: LiveData<Resource<ModelStatus>>
        get() = _statusLiveData

    val optionsLiveData: LiveData<Resource<ModelOptions>>
        get() = _optionsLiveData

    val digilockerLiveData: LiveData<Resource<ModelDigilockerRedirect>>
        get() = _digilockerLiveData

    val brandingLiveData: LiveData<Resource<ModelBranding>>
        get() = _brandingLiveData

    fun postInitialize(url:String, map: MainRequest, token: String) {
        // Coroutines in viewModelScope are cancelled when the ViewModel is cleared, so a request
        // still in flight then posts nothing further.
        viewModelScope.launch {
            // postValue hands the value to the main thread; if the result is posted before that
            // happens, LiveData delivers only the latest value, so an observer may never see
            // Loading.
            _initializeLiveData.postValue(Resource.Loading())


            // Only IOException is caught here; an HTTP error status does not throw and reaches the
            // handler as an unsuccessful Response.
            try {
                val response = repository.postInitialize(url, map, token)
                _initializeLiveData.postValue(handleResponseForInitialize(response))
            } catch (e: IOException) {
                // Network failures are reported with code 401 and the exception message, whatever
                // the actual cause, so observers cannot tell them apart from an authorization
                // failure by code alone.
                _initializeLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(401, e.message)))
            }


        }
    }

    fun postFootprint(url: String, map: ModelFootprintRequest, token: String) {
        viewModelScope.launch {
            _footprintLiveData.postValue(Resource.Loading())


            // Same Loading, call, handle sequence as postInitialize, writing to the footprint
            // stream.
            try {
                val response = repository.postFootprint(url, map, token)
                _footprintLiveData.postValue(handleResponseFootprint(response))
            } catch (e: IOException) {
                _footprintLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(401, e.message)))
            }
        }

    }

    fun getOptions(url: String, token: String) {
        viewModelScope.launch {
            _optionsLiveData.postValue(Resource.Loading())

            try {
                val response = repository.getForOptions(url, token)
                _optionsLiveData.postValue(handleResponseForOptions(response))
            } catch (e: IOException) {
                _optionsLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(401, e.message)))
            }
        }

    }

    /**
     * Fetches the redirect data into its own stream; the result goes through
     * handleResponseForDigilockerRedirect.
     */
    fun getDigilockerRedirect(url: String, token: String) {
        viewModelScope.launch {
            _digilockerLiveData.postValue(Resource.Loading())

            try {
                val response = repository.getForDigilockerRedirect(url, token)
                _digilockerLiveData.postValue(handleResponseForDigilockerRedirect(response))
            } catch (e: IOException) {
                _digilockerLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(401, e.message)))
            }
        }
    }

    fun getStatus(url: String, token: String) {
        viewModelScope.launch {
            _statusLiveData.postValue(Resource.Loading())

            try {
                val response = repository.getForStatus(url, token)
                // Logs the body, URL, headers and cache control of the request that produced the
                // response, taken from the raw OkHttp response, before the result is mapped.
                Timber.e("getStatus response "+response.raw().request.body.toString())
                Timber.e("getStatus response "+response.raw().request.url.toString())
                Timber.e("getStatus response "+response.raw().request.headers.toString())
                Timber.e("getStatus response "+response.raw().request.cacheControl.toString())
                _statusLiveData.postValue(handleResponseForStatus(response))
            } catch (e: IOException) {
                _statusLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(401, e.message)))
            }
        }
    }

    /**
     * Maps a Response in three steps: a successful status with a non-null body gives Success;
     * otherwise, a non-null errorBody gives Error carrying apiError(response); anything else gives
     * a plain Error. Example: a 204 reply is successful but has a null body and, being a success,
     * a null errorBody, so it ends as the plain Error.
     */
    private fun handleResponseForDigilockerRedirect(response: Response<ModelDigilockerRedirect>): Resource<ModelDigilockerRedirect> {
        if (response.isSuccessful) {
            response.body()?.let {
                return Resource.Success(it)
            }
        }
        // Reached both for unsuccessful statuses and for successful ones whose body was null; only
        // the former carry an errorBody.
        if (response.errorBody() != null){
            Timber.e("$response")
            return Resource.Error("Something went wrong", apiError(response))
        }
        return Resource.Error("Something went wrong")
    }

    private fun handleResponseForOptions(response: Response<ModelOptions>): Resource<ModelOptions> {
        if (response.isSuccessful) {
            response.body()?.let {
                return Resource.Success(it)
            }
        }
        if (response.errorBody() != null){
            Timber.e("$response")
            return Resource.Error("Something went wrong", apiError(response))
        }
        return Resource.Error("Something went wrong")
    }

    private fun handleResponseForStatus(response: Response<ModelStatus>): Resource<ModelStatus> {
        // The body is logged before the success check, so unsuccessful replies log a null body
        // here.
        Log.e("API error", "response ${response.body()}")
        if (response.isSuccessful) {
            response.body()?.let { return Resource.Success(it) }
        }
        if (response.errorBody() != null){
            Timber.e("$response")
            return Resource.Error("Something went wrong", apiError(response))
        }
        return Resource.Error("Something went wrong")
    }

    /**
     * Unlike the other streams, this one reports Error only when the call throws an IOException,
     * because its handler never returns Error.
     */
    fun getESignBranding(url: String, token: String) {
        viewModelScope.launch {
            _brandingLiveData.postValue(Resource.Loading())

            try {
                val response = repository.getForESignBranding(url, token)
                _brandingLiveData.postValue(handleResponseForBranding(response))
            } catch (e: IOException) {
                _brandingLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(401, e.message)))
            }
        }
    }


    /**
     * Same three-step rule as handleResponseForDigilockerRedirect, typed for the footprint
     * response.
     */
    private fun handleResponseFootprint(response: Response<ModelFootprintResponse>): Resource<ModelFootprintResponse> {
        if (response.isSuccessful) {
            response.body()?.let { return Resource.Success(it) }
        }
        if (response.errorBody() != null){
            Timber.e("$response")
            return Resource.Error("Something went wrong", apiError(response))
        }
        return Resource.Error("Something went wrong")
    }

    /**
     * The rules are the same as the other handlers.
     */
    private fun handleResponseForInitialize(response: Response<ModelInitialize>): Resource<ModelInitialize> {
        if (response.isSuccessful) {
            response.body()?.let {
                return Resource.Success(it)
            }
        }
        if (response.errorBody() != null){
            Timber.e("$response")
            return Resource.Error("Something went wrong", apiError(response))
        }
        return Resource.Error("Something went wrong")
    }

    // Falls back to empty branding instead of reporting an error
    private fun handleResponseForBranding(response: Response<ModelBranding>): Resource<ModelBranding> {
        // A successful status with a body is passed through unchanged, exactly as in the other
        // handlers.
        if (response.isSuccessful) {
            response.body()?.let {
                return Resource.Success(it)
            }
        }
        // Every other case, such as a 404 or a successful reply with no body, still yields
        // Success, holding a ModelBranding with null brand fields and the message "No branding
        // obtained"; observers must inspect the content to tell it apart from real branding.
        return Resource.Success(ModelBranding(BrandData(null, null), "No branding obtained", null, null, null))

    }


}
