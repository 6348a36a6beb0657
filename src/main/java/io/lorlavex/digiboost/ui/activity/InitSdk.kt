/*
 * Starts the SDK screen: reads a token and an environment from the launching Intent, hands them to
 * the activity-scoped MainViewModel, and then waits for a failure JSON. When one arrives, the JSON
 * is returned to the caller as the "signedResponse" extra and the activity finishes.
 */
package io.lorlavex.digiboost.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.viewModels
import io.lorlavex.digiboost.databinding.ActivityInitSdkBinding
import io.lorlavex.digiboost.models.ModelTokenEnv
import io.lorlavex.digiboost.viewmodels.MainViewModel
import org.json.JSONObject
import timber.log.Timber

class InitSdk : AppCompatActivity() {
    private lateinit var binding: ActivityInitSdkBinding
    private val TAG = "InitSdk"

    /**
     * The viewModels() delegate scopes this model to the activity, so it survives rotation and any
     * fragment that requests the activity's model gets the same instance.
     */
    private val viewModel: MainViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInitSdkBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val token = intent.getStringExtra("token")
        val env = intent.getStringExtra("env")
        // The prefix is added here, so the extra must carry the bare token. A missing token stays
        // null, for FragmentStart's check.
        val bearerToken = token?.let { "Bearer $it" }
        viewModel.setTokenAndEnv(ModelTokenEnv(bearerToken, env))

        // LiveData delivers only while the activity is at least started, and it replays its latest
        // value to a new observer. A null value is logged and ignored.
        viewModel.exceptionLiveData.observe(this) { responseJson ->
            if (responseJson != null) {
                Timber.e("Not null $responseJson")
                onCaughtFailureException(responseJson = responseJson)
            } else {
                Timber.e("Response Json is NULL do nothing")
            }
        }
    }

    private fun onCaughtFailureException(responseJson: JSONObject) {
        Timber.tag(TAG).e("Closing SDK")
        val intent = Intent()
        intent.putExtra("signedResponse", responseJson.toString())

        Timber.tag(TAG).e("signedResponse: %s", responseJson)

        // This failure path also uses RESULT_OK, so the caller must read the outcome from the JSON
        // text, not from the result code.
        setResult(RESULT_OK, intent)
        finish()
    }
}
