/*
 * Shows a GIF and a caption in a bottom sheet dialog, picking both by matching keywords in a URL.
 * A caller passes the URL to setGifForUrl, which loads right away when the view exists or keeps it
 * in pendingUrl for onViewCreated to apply. loadGifForUrl turns the URL into a GifInfo through
 * getGifForUrl, then hands loading to StepTwoGifHelper based on the source string. onCreateDialog
 * dims the window and, once the dialog is shown, sets the sheet to half-screen peek, full height
 * and no dragging. expandToFullScreen and collapseBottomSheet only take effect after that show
 * step.
 */
package io.lorlavex.digiboost.ui.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.lorlavex.digiboost.R
import io.lorlavex.digiboost.databinding.BottomSheetStepTwoBinding
import io.lorlavex.digiboost.ui.fragments.StepTwoGifHelper

class StepTwoBottomSheet : BottomSheetDialogFragment() {

    private var _binding: BottomSheetStepTwoBinding? = null
    /**
     * Throws if read outside the window between onCreateView and onDestroyView, so the loading
     * code checks _binding before using it.
     */
    private val binding get() = _binding!!
    /**
     * Set only inside the show listener, so expandToFullScreen and collapseBottomSheet do nothing
     * when called before the dialog is shown.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = null
    private var onDismissListener: (() -> Unit)? = null
    /**
     * Holds a URL that arrived before the view existed; onViewCreated applies it once, and a newer
     * call replaces it.
     */
    private var pendingUrl: String? = null

    companion object {
        const val TAG = "StepTwoBottomSheet"

        fun newInstance(): StepTwoBottomSheet {
            return StepTwoBottomSheet()
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.apply {
            setDimAmount(0.6f)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // blurBehindRadius exists only from API 31, so older devices get the dim alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                attributes.blurBehindRadius = 20
                addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND) // Optional: if supported
            }
        }

        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            // design_bottom_sheet is the Material container that wraps the inflated content, and
            // the behavior is attached to it.
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
                com.google.android.material.R.id.design_bottom_sheet
            )

            bottomSheet?.let {
                bottomSheetBehavior = BottomSheetBehavior.from(it)

                val screenHeight = resources.displayMetrics.heightPixels
                // For example, a 2400 px tall display gives a 1200 px peek, so the collapsed sheet
                // covers half the screen.
                val halfScreenHeight = screenHeight/2 // 50% visible
                bottomSheetBehavior?.apply {
                    // 🚫 Disable manual drag
                    isDraggable = false
                    // Start collapsed (peek mode)
                    state = BottomSheetBehavior.STATE_COLLAPSED

                    // Show only part of the height initially
                    peekHeight = halfScreenHeight
                    isHideable = true

                }

                // Make sure it covers full screen but rounded corners + elevation handled in layout
                val layoutParams = it.layoutParams
                // The container fills the screen so the expanded state reaches full height, while
                // the collapsed state shows only peekHeight.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                it.layoutParams = layoutParams

                // Set background (will further use shape drawable)
                it.background = null // remove default white

                // ✅ Apply style + shadow + rounded corners


                it.setBackgroundResource(R.drawable.bottom_sheet_background)
                it.elevation = 16f // Android 5.0+ shadow (API >= 21)

                // The parent's background is cleared so that only the sheet's own drawable shows
                // around its corners.
                val parent = it.parent as? ViewGroup
                parent?.background = null

            }
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the dialog fragment attaches the returned root itself.
        _binding = BottomSheetStepTwoBinding.inflate(inflater, container, false)

        // Set background explicitly
        binding.root.setBackgroundResource(R.drawable.bottom_sheet_background)

        // dismiss() leads to onDismiss, so the close icon also fires any listener set through
        // setOnDismissListener.
        binding.crossIcon.setOnClickListener {
            dismiss()
        }
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handle any pending URL that was set before view was created
        pendingUrl?.let { url ->
            Log.d(TAG, "🎬 Applying pending URL: $url")
            // The binding exists from here on, so a URL stored earlier can be loaded; clearing it
            // afterwards keeps it from being applied twice.
            loadGifForUrl(url)
            pendingUrl = null
        }
    }

    fun expandToFullScreen() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun collapseBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing pendingUrl too means a recreated view starts without an old URL.
        _binding = null
        pendingUrl = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the superclass handles the dismissal, for every kind of dismissal, including
        // the close icon.
        onDismissListener?.invoke()
    }

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    /**
     * Set the GIF based on the current URL.
     * This method can be called before the fragment is fully initialized
     */
    fun setGifForUrl(url: String) {
        Log.d(TAG, "🔄 setGifForUrl called with URL: $url, isAdded: $isAdded")
        Log.d(TAG, "🔄 _binding called with URL: $url, _binding: $_binding")


        // isAdded alone is not enough, because the fragment can be added before onCreateView has
        // set the binding.
        if (isAdded && _binding != null) {
            // Fragment is ready, apply immediately
            loadGifForUrl(url)
        } else {
            // Fragment not ready yet, store for later
            Log.d(TAG, "⏳ Fragment not ready, storing URL for later: $url")
            pendingUrl = url
        }
    }

    private fun loadGifForUrl(url: String) {
        if (_binding == null) {
            Log.e(TAG, "❌ Cannot load GIF, binding is null")
            return
        }

        val gifInfo = getGifForUrl(url)
        val imageView = binding.imageView

        Log.d(TAG, "🎬 Loading GIF: ${gifInfo.gifName} (${gifInfo.source}) for ${gifInfo.description}")

        when (gifInfo.source) {
            "url" -> {
                // Load from remote URL
                StepTwoGifHelper.loadGifFromUrl(requireContext(), imageView, gifInfo.gifName)
                binding.sigupText.setText(gifInfo.description)
            }
            "drawable" -> {
                // Load from drawable resources
                val resId = resources.getIdentifier(
                    gifInfo.gifName.substringBefore("."),
                    "drawable",
                    requireContext().packageName
                )
                // getIdentifier returns 0 when no drawable matches. The lookup uses the name
                // without its extension, so "enter_pin.gif" is looked up as "enter_pin".
                if (resId != 0) {
                    StepTwoGifHelper.loadGifFromDrawable(requireContext(), imageView, resId)
                    binding.sigupText.setText(gifInfo.description)
                } else {
                    Log.e(TAG, "❌ Drawable resource not found: ${gifInfo.gifName}")
                }
            }
            "assets" -> {
                // Load from assets folder
                StepTwoGifHelper.loadGifFromAssets(requireContext(), imageView, gifInfo.gifName)
            }
        }

        Log.d(TAG, "✅ Successfully loaded GIF: ${gifInfo.description} for URL: $url")
    }

    /**
     * Get GIF info based on URL
     */
    private fun getGifForUrl(url: String): GifInfo {
        // The first matching keyword wins, so the order matters. A URL containing both "register"
        // and "send_otp" gets the sign-up GIF. Any URL with none of the keywords falls back to the
        // same sign-up entry.
        return when {
            url.contains("register") -> GifInfo("aadhaar_digiboost.gif", "url", "Sign up")
            url.contains("send_otp") -> GifInfo("otp_digiboost.gif", "url", "OTP Verification")
            url.contains("verify_otp") -> GifInfo("enter_pin.gif", "url", "OTP Verification")
            url.contains("set_pin") -> GifInfo("enter_pin.gif", "url", "OTP Verification")
            url.contains("consent-form") -> GifInfo("select_doc_digiboost.gif", "url", "Share Documents with Digiboost")
            else -> GifInfo("aadhaar_digiboost.gif", "url", "Sign up")
        }
    }

    /**
     * gifName is a remote name, an asset path or a drawable file name, depending on source.
     */
    data class GifInfo(
        val gifName: String,
        val source: String, // "url", "assets" or "drawable"
        val description: String
    )
}
