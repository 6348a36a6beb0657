/*
 * Keeps the values of one session (token and environment, API base URL, options, redirect data,
 * initialize config and branding), each in a once() delegate, so callers set them first and read
 * them later through the matching getters. Every setter catches IllegalStateException from the
 * delegate and only logs it, so a repeated call does not crash. The base URL is picked from the
 * environment string, with a system-property override. Failure responses are pushed through a
 * LiveData for observers.
 */
package io.lorlavex.digiboost.viewmodels

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.lorlavex.digiboost.models.ModelBranding
import io.lorlavex.digiboost.models.ModelControllingOptions
import io.lorlavex.digiboost.models.ModelDigilockerRedirect
import io.lorlavex.digiboost.models.ModelInitialize
import io.lorlavex.digiboost.models.ModelOptions
import io.lorlavex.digiboost.models.ModelTokenEnv
import io.lorlavex.digiboost.utils.once

import kotlin.properties.Delegates

import org.json.JSONObject

class MainViewModel : ViewModel() {
    private var modelOptions: ModelOptions by Delegates.once()
    private var modelDigilockerRedirect: ModelDigilockerRedirect by Delegates.once()
    private var modelControllingOptions: ModelControllingOptions by Delegates.once()
    private var modelBranding: ModelBranding by Delegates.once()
    private var modelInitialize: ModelInitialize by Delegates.once()

    private var tokenEnv: ModelTokenEnv by Delegates.once()
    private var baseUrl: String by Delegates.once()

    /**
     * Holds only the latest failure JSON: active observers get each new value, and an observer
     * added later gets the last one.
     */
    private val _exceptionLiveData = MutableLiveData<JSONObject>()
    val exceptionLiveData: LiveData<JSONObject> get() = _exceptionLiveData

    fun setTokenAndEnv(modelTokenEnv: ModelTokenEnv) {
        try {
            tokenEnv = modelTokenEnv
        } catch (e: IllegalStateException) {
            Log.e("MainViewModel", "Value can't reassigned")
        }
    }

    val tokenAndEnv: ModelTokenEnv get() {
        return tokenEnv
    }

    fun onCaughtFailureException(responseJson: JSONObject) {
        // Uses setValue rather than postValue, so this must be called on the main thread or
        // LiveData throws.
        _exceptionLiveData.value = responseJson
    }

    /**
     * Only the exact string "PREPROD" selects the pre-production URL; "preprod", "PROD" or any
     * other value takes the production branch. In each branch a JVM system property, when set,
     * replaces the built-in URL.
     */
    fun setBaseUrlForAPI(env: String) {
        try {
            baseUrl = if (env == "PREPROD") {
                System.getProperty("DIGIBOOST_PREPROD_URL") ?: "https://preprod.service.example/api/v1/digilocker/"
            } else {
                System.getProperty("DIGIBOOST_PROD_URL") ?: "https://prod.service.example/api/v1/digilocker/"
            }
        } catch (e: IllegalStateException) {
            Log.e("MainViewModel", "Value can't reassigned")
        }
    }

    val baseUrlForAPI: String get() {
        return try {
            baseUrl
        } catch (e: IllegalStateException) {
            Log.e("MainViewModel", "Value not assigned")
            e.message.toString()
        }
    }

    fun setOptions(successData: ModelOptions) {
        try {
            modelOptions = successData
        } catch (e: IllegalStateException) {
            Log.e("MainViewModel", "Value can't reassigned")
        }
    }

    fun setDigilockerRedirect(successData: ModelDigilockerRedirect) {
        try {
            modelDigilockerRedirect = successData
        } catch (e: IllegalStateException) {
            Log.e("MainViewModel", "Value can't reassigned")
        }
    }

    /**
     * Unlike baseUrlForAPI, these getters catch nothing, so a read before the matching setter lets
     * whatever the delegate throws reach the caller.
     */
    val options: ModelOptions get() {
        return modelOptions
    }

    val digilockerRedirect: ModelDigilockerRedirect get() {
        return modelDigilockerRedirect
    }

    fun setConfig(successData: ModelInitialize) {
        try {
            modelInitialize = successData
        } catch (e: IllegalStateException) {
            Log.e("MainViewModel", "Value can't reassigned")
        }
    }

    fun getConfig(): ModelInitialize {
        return modelInitialize
    }

    fun setBrandDetails(successData: ModelBranding) {
        try {
            modelBranding = successData
        } catch (e: IllegalStateException) {
            Log.e("MainViewModel", "Value can't reassigned")
        }
    }

    fun getBrandDetails(): ModelBranding {
        return modelBranding
    }
}
