package io.lorlavex.digiboost.ui.fragments

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import androidx.activity.OnBackPressedCallback
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import io.lorlavex.digiboost.databinding.FragmentStepTwoBinding
import io.lorlavex.digiboost.utils.getJsonResponse
import io.lorlavex.digiboost.utils.Util
import io.lorlavex.digiboost.viewmodels.MainViewModel
import timber.log.Timber

internal class StepTwoFragment : Fragment() {

    private var _binding: FragmentStepTwoBinding? = null
    /**
     * Throws if read before onCreateView sets _binding or after onDestroy clears it.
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
        _binding = FragmentStepTwoBinding.inflate(inflater, container, false)

        /** Initialize back press handler */
        setupBackPressedCallback()

        // Setup video view
        setupVideoView()

        return binding.root
    }

    /**
     * Bound to viewLifecycleOwner, this callback takes every back press while the view exists, so
     * back never pops this fragment.
     */
    private fun setupBackPressedCallback() {
        // Initialize back press handler
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackResponse()
            }
        })
    }

    private fun handleBackResponse() {
        /** Show interactive Dialog to notify user if he wants to exit the SDK properly display error and exit  */
        Util.showWarningDialog(requireContext()) {
            Timber.e("Back pressed exiting SDK")
            mainViewModel.onCaughtFailureException(getJsonResponse(433))
        }
    }

    /**
     * Any exception while building the player is printed and swallowed. The video view is left
     * without content, but the fragment still shows.
     */
    private fun setupVideoView() {
        // Create a MediaController to add playback controls
        try {
            val mediaController = MediaController(requireContext())
            // Anchoring to the video view places the playback controls over it.
            mediaController.setAnchorView(binding.videoView)
            binding.videoView.setMediaController(mediaController)

            // Set the URI of the video URL
            val videoUri = "https://streamable.com/8etse8?src=player-page-share".toUri()

            // Set up video view listeners
            binding.videoView.setVideoURI(videoUri)
            // Applied once the media is prepared: the video fills the view, and parts that
            // overflow are cropped.
            binding.videoView.setOnPreparedListener { mp ->
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            }
            // Nothing is done when the video completes
            binding.videoView.setOnCompletionListener { _ ->
            }
            // Returning false lets VideoView run its default error handling, which shows an error
            // dialog and then calls the completion listener.
            binding.videoView.setOnErrorListener { _, _, _ ->
                // Errors are not handled here
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }
}
