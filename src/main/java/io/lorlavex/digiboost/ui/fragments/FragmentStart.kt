/*
 * Starts an SDK session. It reads the token and environment from the activity-scoped
 * MainViewModel, and if either is missing or not recognised it reports a 401 failure and stops.
 * Otherwise it picks the API base URL and sends an "initiate" footprint and an options request
 * through InitViewModel. A successful options result is what starts the redirect request, and only
 * a redirect that carries a URL leads to navigation. Errors that carry a response JSON, and the
 * back-press dialog callback, are reported through MainViewModel.onCaughtFailureException.
 */
package io.lorlavex.digiboost.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import io.lorlavex.digiboost.R
import io.lorlavex.digiboost.databinding.FragmentStartBinding
import io.lorlavex.digiboost.models.ModelFootprintRequest
import io.lorlavex.digiboost.models.ModelFootprintResponse
import io.lorlavex.digiboost.models.ModelOptions
import io.lorlavex.digiboost.utils.Resource
import io.lorlavex.digiboost.utils.Util
import io.lorlavex.digiboost.utils.getJsonResponse
import io.lorlavex.digiboost.viewmodels.InitViewModel
import io.lorlavex.digiboost.viewmodels.MainViewModel
import timber.log.Timber

class FragmentStart : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding : FragmentStartBinding? = null
    private val binding get() = _binding!!

    private val initViewModel: InitViewModel by viewModels()
    private val mainViewModel : MainViewModel by activityViewModels()

    /**
     * Copied from MainViewModel in onViewCreated. The request methods use token!!, so they must
     * run only after the null check there has passed.
     */
    private var token: String? = null
    /**
     * Re-read from MainViewModel before each request, so it holds whatever setBaseUrlForAPI stored
     * for the current environment.
     */
    private lateinit var baseUrl: String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentStartBinding.inflate(inflater,container,false)
        // Tied to viewLifecycleOwner, so the callback is removed with the view and does not pile
        // up when the view is recreated.
        setupBackPressedCallback()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val env: String?
        mainViewModel.tokenAndEnv.also { tokenAndEnv ->
            env = tokenAndEnv.env
            token = tokenAndEnv.token

            Timber.e("env token $env")
        }

        // Returning here skips the base URL setup and all requests.
        if (token == null || env == null) {
            return mainViewModel.onCaughtFailureException(getJsonResponse(401, "Token and env must be not null"))
        }

        // Only the exact, case-sensitive strings PROD and PREPROD pass; for example "prod" is
        // rejected with a 401.
        if(env !="PREPROD" && env != "PROD"){
            Timber.e("Closing SDK")
            return mainViewModel.onCaughtFailureException(getJsonResponse(401,"env value must be PROD or PREPROD"))
        }

        mainViewModel.setBaseUrlForAPI(env)
        Timber.e(mainViewModel.baseUrlForAPI)

        // Both requests start together. The footprint result is only logged, so moving on depends
        // only on the options chain.
        postFootprint()
        getOptions()
    }

    private fun getOptions(){
        baseUrl = mainViewModel.baseUrlForAPI
        val url = "$baseUrl${getString(R.string.options)}"

        Timber.e("calling fill options api," +
                "url: $url")

        initViewModel.getOptions(url,token!!)
        // LiveData delivers its latest value when an observer becomes active, so a result set
        // before this line is still handled.
        initViewModel.optionsLiveData.observe(viewLifecycleOwner, {
            when(it){
                is Resource.Loading -> {
                    Timber.e("Loading controller...")
                }
                is Resource.Error -> { handleError(it) }
                is Resource.Success -> { handleSuccessOptions(it.data) }
            }
        })
    }

    private fun postFootprint(){
        baseUrl = mainViewModel.baseUrlForAPI
        val url = "$baseUrl${getString(R.string.footprint)}"

        Timber.e("calling fill options api," +
                "url: $url")

        val request = ModelFootprintRequest("initiate")

        initViewModel.postFootprint(url,request,token!!)
        initViewModel.footprintLiveData.observe(viewLifecycleOwner,{
            when(it){
                is Resource.Loading -> {
                    Timber.e("Loading controller...")
                }
                is Resource.Error -> { handleError(it) }
                is Resource.Success -> { handleSuccessFootprint(it.data) }
            }
        })
    }

    /**
     * A null payload on success is ignored, so the screen does not move on.
     */
    private fun handleSuccessOptions(successData: ModelOptions?) {
        successData?.let {
            mainViewModel.setOptions(it)
            Timber.e("Controllers, $successData")
            // The options are stored before the redirect call because startUserDetailsScreen later
            // reads mainViewModel.options.
            getDigilockerRedirect()
        }
    }

    private fun getDigilockerRedirect(){
        baseUrl = mainViewModel.baseUrlForAPI
        val url = "$baseUrl${getString(R.string.digilocker_redirect)}"

        Timber.e("calling fill redirect api," +
                "url: $url")
        initViewModel.getDigilockerRedirect(url,token!!)
        initViewModel.digilockerLiveData.observe(viewLifecycleOwner, {
            when(it){
                is Resource.Loading -> {
                    Timber.e("Loading controller...")
                }
                is Resource.Error -> { handleError(it)   }
                is Resource.Success -> {
                    // A success without a nested URL ends the observer quietly, with no navigation
                    // and no error reported.
                    val redirectionUrl = it.data?.data?.url ?: return@observe

                    mainViewModel.setDigilockerRedirect(it.data)
                    startUserDetailsScreen(redirectionUrl, token!!, baseUrl)
                }
            }
        })
    }

    private fun handleSuccessFootprint(successData: ModelFootprintResponse?) {
        successData?.let {
            Timber.e("handleSuccessFootprint, $it")
        }
    }

    private fun handleSuccessControllingOptions(successData: ModelOptions?) {
        successData?.let {
            mainViewModel.setOptions(it)
            Timber.e("Controllers, $it")
        }
    }

    /**
     * The message is only logged. The failure is passed on only when response JSON is present, so
     * an error with a message but no JSON leaves the user on this screen.
     */
    private fun handleError(response: Resource.Error<*>) {
        Timber.e("Error occurred")
        val exceptionMessage = response.message
        val responseJson = response.responseJson

        if (exceptionMessage != null) {
            Timber.e("Error due to: $exceptionMessage")
        }

        if (responseJson != null) {
            mainViewModel.onCaughtFailureException(responseJson)
        }
    }

    /**
     * Chooses the next screen from the options saved by handleSuccessOptions; the redirect model
     * was stored through setDigilockerRedirect just before this runs.
     */
    private fun startUserDetailsScreen(
        url: String, token: String?, baseUrl: String?
    ) = Timber.e("Move to User details fragment").run {
        val options = mainViewModel.options

        options.data.run {
            logoUrl
            voiceAssistant
            voiceAssistantLang
            maxRetryCount
        }

        // Go straight to the web view when the intro screen is to be skipped
        options.data.skipMainScreen.also {
            // For example, skipMainScreen true opens the web view directly, and any other value,
            // such as false, goes to step one first.
            when (it){
                true -> {
                    val action = FragmentStartDirections.actionFragmentStartToWebViewFragment()
                    findNavController().navigate(action)
                }
                else ->{
                    val action = FragmentStartDirections.actionFragmentStartToStepOneFragment()
                    findNavController().navigate(action)
                }
            }
        }
    }

    private fun setupBackPressedCallback() {
        // Passing true enables the callback at once, so back never pops this fragment by itself
        // and always goes through handleBackResponse.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackResponse()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops views being held after the view is destroyed while the
        // fragment instance lives on.
        _binding = null
    }

    /**
     * The lambda is handed to Util.showWarningDialog. When it runs, it reports code 433 through
     * the same failure path the request errors use.
     */
    private fun handleBackResponse() {
        Util.showWarningDialog(requireContext()) {
            Timber.e("Back pressed exiting SDK")
            mainViewModel.onCaughtFailureException(getJsonResponse(433))
        }
    }

}
