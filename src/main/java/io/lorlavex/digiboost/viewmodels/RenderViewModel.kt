/*
 * Downloads a response body from a URL and exposes it as observable state. getByteArray posts
 * Loading and fetches through the repository inside viewModelScope, so the work is cancelled when
 * the ViewModel is cleared. The response is then mapped to a Success holding the ResponseBody, or
 * to an Error.
 */
package io.lorlavex.digiboost.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.lorlavex.digiboost.repository.MainRepository
import io.lorlavex.digiboost.utils.apiError
import io.lorlavex.digiboost.utils.getJsonResponse
import io.lorlavex.digiboost.utils.Resource

import java.io.IOException

import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import retrofit2.Response

class RenderViewModel : ViewModel() {

    private val repository = MainRepository()
    private val _renderResponseLiveData = MutableLiveData<Resource<ResponseBody>>()
    val renderResponseLiveData: LiveData<Resource<ResponseBody>>
        get() = _renderResponseLiveData


    fun getByteArray(url: String) {
        viewModelScope.launch {
            _renderResponseLiveData.postValue(Resource.Loading())
            try {
                val response = repository.getByteArray(url)
                _renderResponseLiveData.postValue(handleRenderResponse(response))
            }catch (e: IOException){
                // e.message may be null. The Error still carries a payload built by
                // getJsonResponse with status 500.
                _renderResponseLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(500, e.message)))
            }
        }
    }

    private fun handleRenderResponse(response: Response<ResponseBody>): Resource<ResponseBody>? {
        return if (response.isSuccessful && response.body() != null){
            Resource.Success(response.body()!!)
        } else if (response.errorBody() != null){
            // A non-2xx response with an error body is passed to apiError. Its result travels as
            // jsonResponse beside the generic message.
            Resource.Error("Something went wrong", jsonResponse = apiError(response))
        } else Resource.Error("Something went wrong")
    }
}
