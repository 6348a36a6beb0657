package io.lorlavex.digiboost.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import io.lorlavex.digiboost.R
import io.lorlavex.digiboost.databinding.FragmentStepOneBinding
import io.lorlavex.digiboost.models.ModelOptions
import io.lorlavex.digiboost.utils.getJsonResponse
import io.lorlavex.digiboost.utils.Util
import io.lorlavex.digiboost.viewmodels.MainViewModel
import timber.log.Timber

internal class StepOneFragment : Fragment() {

    /**
     * View bindings for accessing the UI elements.
     */
    private var _binding: FragmentStepOneBinding? = null
    /**
     * Throws if read before onCreateView sets _binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    /**
     * Extracting results from MainViewModel using "activityViewModels"
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentStepOneBinding.inflate(inflater, container, false)

        /**
         * Extract SDK related configurations here..
         * This snippet retrieves
         * 1. DigiLocker redirect URL
         * 2. Bearer Token
         * 3. Base Url for API
         */
        val digilockerRedirectUrl = mainViewModel.digilockerRedirect.data.url
        val token = mainViewModel.tokenAndEnv.token
        val baseUrlForApi = mainViewModel.baseUrlForAPI

        /**
         * Extract logo link and other options from SDK Config.
         */
        val modelOptions: ModelOptions = mainViewModel.options
        // A null logoUrl is allowed. Glide treats a null model as a failed load, and with no error
        // or fallback drawable set, the placeholder stays showing.
        val logoUrl: String? = modelOptions.data.logoUrl
        val voiceAssistant = modelOptions.data.voiceAssistant
        val voiceAssistantLang: String? = modelOptions.data.voiceAssistantLang
        val maxRetryCount = modelOptions.data.maxRetryCount

        /**
         * Update logo to provided logo, with the default logo as placeholder
         */
        Glide
            .with(this)
            .load(logoUrl)
            .placeholder(R.drawable.lorlavex)
            .into(binding.logoSection)


        /**
         * Click Listener for OTP Button
         */
        binding.getOTPButton.setOnClickListener {
            val action =
                StepOneFragmentDirections.actionStepOneFragmentToWebViewFragment()
            findNavController().navigate(action)
        }

        /** Initialize back press handler */
        setupBackPressedCallback()

        return binding.root
    }

    private fun setupBackPressedCallback() {
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed, and a
        // recreated view registers only one. It is enabled from the start, so it takes every back
        // press and the fragment is never popped by back.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackResponse()
            }
        })
    }

    /**
     * Back does not navigate. Only confirming the warning dialog reports the 433 response through
     * the activity-scoped view model.
     */
    private fun handleBackResponse() {
        /** Show interactive Dialog to notify user if he wants to exit the SDK properly display error and exit  */
        Util.showWarningDialog(requireContext()) {
            Timber.e("Back pressed exiting SDK")
            mainViewModel.onCaughtFailureException(getJsonResponse(433))
        }
    }


    /**
     * After this, any read of binding throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding =  null
    }

}
