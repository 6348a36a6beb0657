/*
 * Shows the result of a verification and reports it back through the shared activity view model.
 * After a delay it requests a status with the stored token, then sets the header image, title and
 * description for a success or a failure. A failure uses up a retry budget kept in SharedPrefs;
 * once the budget runs out, or on success, it posts a footprint event, and the footprint reply
 * ends the flow through mainViewModel.onCaughtFailureException. A back press asks for confirmation
 * first, and the re-initiate button navigates to the web view fragment.
 */
package io.lorlavex.digiboost.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import io.lorlavex.digiboost.R
import io.lorlavex.digiboost.databinding.FragmentCompleteVerificationBinding
import io.lorlavex.digiboost.models.ModelFootprintRequest
import io.lorlavex.digiboost.models.ModelFootprintResponse
import io.lorlavex.digiboost.models.ModelStatus
import io.lorlavex.digiboost.utils.LoadingDialog
import io.lorlavex.digiboost.utils.Resource
import io.lorlavex.digiboost.utils.SharedPrefs
import io.lorlavex.digiboost.utils.Util
import io.lorlavex.digiboost.utils.getJsonResponse
import io.lorlavex.digiboost.utils.getSuccessResponse
import io.lorlavex.digiboost.viewmodels.InitViewModel
import io.lorlavex.digiboost.viewmodels.MainViewModel
import timber.log.Timber

class CompleteVerificationFragment : Fragment() {
    private val TAG: String = "CompleteVerificationFragment"
    private var _binding: FragmentCompleteVerificationBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it while _binding is null throws
     * a NullPointerException.
     */
    private val binding get() = _binding!!
    private val initViewModel: InitViewModel by viewModels()
    /**
     * Both counters are placeholders until onViewCreated replaces them with the configured maximum
     * and the count stored in SharedPrefs.
     */
    private var maxRetryCount: Int? = 2
    private var usedRetryCount: Int? = 1
    private var baseUrl: String? = null
    private var token: String? = null
    internal val mainViewModel by activityViewModels<MainViewModel>()
    private lateinit var loader: LoadingDialog

    private lateinit var backPressedCallback: OnBackPressedCallback
    private lateinit var clientId: String
    /**
     * Bound to the main looper so the delayed getStatus runs on the UI thread; onDestroyView
     * removes every pending callback.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCompleteVerificationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loader = LoadingDialog(requireContext())
        loader.setMessage("Fetching status...")
        loader.showDialog()
        token = mainViewModel.tokenAndEnv.token
        baseUrl = mainViewModel.baseUrlForAPI
        clientId = mainViewModel.options.data.clientId

        maxRetryCount = mainViewModel.options.data.maxRetryCount
        // Read from SharedPrefs, so the failure count carries over between visits to this screen
        // and is not reset when the fragment is recreated.
        usedRetryCount = SharedPrefs.getUsedCount(requireContext())

        Timber.e("maxRetryCount old " + maxRetryCount)
        Timber.e("usedRetryCount old " + usedRetryCount)

        setupBackPressedCallback()
        setupClickListeners()

        // The status request starts 3000 ms after the view is created, unless the view is destroyed
        // first. The loader shown above stays open until a reply or the missing-token path closes it.
        handler.postDelayed({
            getStatus()
        }, 3000)

    }
    private fun setupBackPressedCallback() {
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Util.showWarningDialog(requireContext()) {
                    Timber.e("Back pressed exiting SDK")
                    // Runs only after the user confirms the warning dialog, and reports code 433
                    // instead of navigating back.
                    mainViewModel.onCaughtFailureException(getJsonResponse(433))
                }
            }
        }
        // Tying the callback to viewLifecycleOwner unregisters it when the view is destroyed. It
        // is created enabled, so it takes every back press while the view exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
    }

    private fun setupClickListeners() {

        binding.reInitiateBtn.setOnClickListener {
            navigateToWebView()
        }
    }
    private fun navigateToWebView() {
        val action = CompleteVerificationFragmentDirections.actionCompleteVerificationFragmentToWebViewFragment()
        findNavController().navigate(action)
    }

    private fun getStatus() {
        val url = baseUrl + getString(R.string.status)
        Timber.e("calling fill status api,url: $url")

        token?.let {
            initViewModel.getStatus(url, it)

            // The observer is bound to the view lifecycle, so it stops receiving updates when the
            // view is destroyed. LiveData also hands a new observer the latest value it already
            // holds.
            initViewModel.statusLiveData.observe(viewLifecycleOwner, Observer { resource ->
                when (resource) {
                    is Resource.Success -> handleSuccess(resource.data)
                    is Resource.Error -> handleError(resource)
                    is Resource.Loading -> {
                        // Handle the loading state here
                        Timber.e("Loading controller...")
                    }
                }
            })
        } ?: run {
            // With no token, no request is made; the loader is closed here because no reply will
            // close it, and code 400 is reported.
            Timber.e("Token is null, cannot get status")
            loader.closeDialog()
            mainViewModel.onCaughtFailureException(getJsonResponse(400))

        }
    }
    private fun handleSuccess(successData: ModelStatus?) {
        loader.closeDialog()

        // Handle the success case here
        if (successData != null) {
            Timber.e("successData $successData")

            // The failed flag selects the denied layout and shows the re-initiate button;
            // otherwise the success layout is shown and the redirection view is made visible.
            if (successData.data.failed) {
                // Set the denied icon and update text views
                binding.completeHeader.setImageResource(R.drawable.denied_graphic)
                binding.completeTitle.setText(R.string.document_not_shared)
                binding.completeDesc.setText(R.string.document_not_shared_desc)
                binding.redirection.visibility = View.GONE
                binding.reInitiateBtn.visibility = View.VISIBLE
                // Retry budget: with maxRetryCount 2 and a stored count of 1, the first failure
                // saves 2 and keeps the re-initiate button. The next failure finds 2 >= 2, resets
                // the stored count to 1 and posts "reject".
                if (usedRetryCount!! >= maxRetryCount!!) {
                    val context = requireContext()
                    SharedPrefs.saveUsedCount(context, 1)
                    val usedCount = SharedPrefs.getUsedCount(context)
                    Timber.e("maxRetryCount new " + maxRetryCount)
                    Timber.e("usedRetryCount new " + usedCount)
                    postFootprint("reject")
                } else {
                    val context = requireContext()
                    // Only the stored count is increased. The field keeps the value read in
                    // onViewCreated, so this visit compares against that older value.
                    SharedPrefs.saveUsedCount(context, usedRetryCount!! + 1)
                }
            } else {
                // Set the success icon and update text views
                binding.completeHeader.setImageResource(R.drawable.complete_verification)
                binding.completeTitle.setText(R.string.document_shared)
                binding.completeDesc.setText(R.string.document_shared_desc)
                binding.redirection.visibility = View.VISIBLE
                // A success is reported right away, without touching the retry count.
                postFootprint("approve")

            }
        }
    }
    /**
     * Shared by the status and footprint requests. The loader is closed in either case, but
     * mainViewModel hears about the error only when responseJson is present; a message alone is
     * just logged.
     */
    private fun handleError(response: Resource.Error<*>) {
        loader.closeDialog()
        Timber.e("Error occurred")

        response.message?.let {
            Timber.e("Error due to: $it")
        }

        response.responseJson?.let {
            mainViewModel.onCaughtFailureException(it)
            Timber.e("Error due to: $it")
        }
    }

    private fun postFootprint(event: String) {
        val url = baseUrl + getString(R.string.footprint)
        Timber.e("calling fill options api,url: $url, event: $event")

        val requestBody = ModelFootprintRequest(event)
        // With a null token, nothing is posted and no result is reported.
        token?.let {
            initViewModel.postFootprint(url, requestBody, it)
            // A footprint failure goes through the same handleError as a status failure, so it is
            // reported in the same way.
            initViewModel.footprintLiveData.observe(viewLifecycleOwner, Observer { resource ->
                when (resource) {
                    is Resource.Success -> handleSuccessFootprint(resource.data, event)
                    is Resource.Error -> handleError(resource)
                    is Resource.Loading -> {
                        // Handle the loading state here
                        Timber.e("Loading controller...")
                    }
                }
            })
        }
    }

    /**
     * A null footprint reply reports nothing, so the flow ends only on a non-null reply.
     */
    private fun handleSuccessFootprint(successData: ModelFootprintResponse?, event: String) {
        if (successData != null) {
            Timber.e("handleSuccessFootprint, $successData")

            // Both outcomes end the flow through onCaughtFailureException. "approve" carries 200
            // with clientId, "reject" carries 403, and any other event reports nothing.
            if(event == "approve") {
                mainViewModel.onCaughtFailureException(getSuccessResponse(200, clientId))
            } else if(event == "reject") {
                mainViewModel.onCaughtFailureException(getJsonResponse(403))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loader is lateinit and is only assigned in onViewCreated, so this check avoids an
        // UninitializedPropertyAccessException if the view is destroyed before then.
        if (::loader.isInitialized) {
            loader.closeDialog()
        }
        // Passing null removes every callback and message on this handler, including a getStatus
        // that has not run yet.
        handler.removeCallbacksAndMessages(null)
        // Clearing the binding lets the view hierarchy be released while the fragment instance is
        // still kept.
        _binding = null
    }
}
