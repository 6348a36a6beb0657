/*
 * Verifies a one-time code over the network and publishes the outcome as observable state.
 * verifyOTP launches a coroutine in viewModelScope, posts Loading, awaits the repository call,
 * then maps the Retrofit response through handleOTPResponse into Success or Error. An IOException
 * becomes an Error carrying a payload built for code 500.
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
import java.util.HashMap

import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import retrofit2.Response

class OTPViewModel : ViewModel() {

    private val repository = MainRepository()
    private val _otpResponseLiveData = MutableLiveData<Resource<ResponseBody>>()
    val otpResponseLiveData: LiveData<Resource<ResponseBody>>
        get() = _otpResponseLiveData


    fun verifyOTP(url: String, map: HashMap<String,String>, token: String) {
        viewModelScope.launch {
            // Posted before the request so the UI can show progress. postValue hands values to the
            // main thread, so a later post can replace this one before observers see it.
            _otpResponseLiveData.postValue(Resource.Loading())
            try {
                val response = repository.verifyOTP(url, map = map, token)
                _otpResponseLiveData.postValue(handleOTPResponse(response))
            }catch (e: IOException){
                _otpResponseLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(500, e.message)))
            }
        }
    }

    /**
     * Success needs both a 2xx status and a body. A 2xx response with no body and no error body
     * falls through to the plain Error branch.
     */
    private fun handleOTPResponse(response: Response<ResponseBody>): Resource<ResponseBody>? {
        return if (response.isSuccessful && response.body() != null){
            Resource.Success(response.body()!!)
        } else if (response.errorBody() != null){
            Resource.Error("Something went wrong", jsonResponse = apiError(response))
        } else Resource.Error("Something went wrong")
    }
}
