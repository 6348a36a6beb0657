/*
 * Asks for a one-time code to be sent and publishes the result for observers. sendOTP posts
 * Loading, calls the repository inside viewModelScope, and turns the Retrofit response into
 * Success or Error through handleOTPResponse. An IOException is reported as an Error whose payload
 * is built for code 500.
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

class PhoneNumberViewModel: ViewModel() {
    private val repository = MainRepository()
    /**
     * Kept in the ViewModel so it survives configuration changes. Nothing in this class reads or
     * writes it, so callers own its contents.
     */
    var clientDetails: HashMap<String, String> = hashMapOf()
    private val _otpResponseLiveData = MutableLiveData<Resource<ResponseBody>>()
    val otpResponseLiveData: LiveData<Resource<ResponseBody>>
        get() = _otpResponseLiveData

    fun sendOTP(url: String, map: HashMap<String,String>, token: String) {
        viewModelScope.launch {
            _otpResponseLiveData.postValue(Resource.Loading())
            try {
                val response = repository.sendOTP(url, map = map, token)
                _otpResponseLiveData.postValue(handleOTPResponse(response))
            }catch (e: IOException){
                _otpResponseLiveData.postValue(Resource.Error("Something went wrong", getJsonResponse(500, e.message)))
            }
        }
    }

    private fun handleOTPResponse(response: Response<ResponseBody>): Resource<ResponseBody>? {
        return if (response.isSuccessful && response.body() != null){
            Resource.Success(response.body()!!)
        } else if (response.errorBody() != null){
            Resource.Error("Something went wrong", jsonResponse = apiError(response))
        } else Resource.Error("Something went wrong")
    }
}
