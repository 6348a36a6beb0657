/*
 * Hosts a web-based identity verification flow in a WebView. It plays spoken guidance for each
 * recognised page and auto-fills one-time codes from SMS messages that the user agrees to share
 * through the SMS User Consent API. onViewCreated reads the token, base URL, options and start URL
 * from the activity-scoped MainViewModel, loads the page, then wires the listeners, the WebView,
 * the SMS receiver and back handling, and starts listening for consent. Each finished page load
 * injects a script that reports code-sending button clicks to the Android bridge and defines
 * window.fillOTP. A changed URL on a listed host switches the audio clip and the help sheet's GIF,
 * and can post a one-time footprint event. A consented SMS travels from the receiver's listener
 * through the activity-result launcher to extractOTP and then into fillOTP in the page. The
 * localhost redirect moves on to the completion screen, while a confirmed back press or a failed
 * footprint closes the activity with a signedResponse result.
 */
package io.lorlavex.digiboost.ui.fragments

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.gms.auth.api.phone.SmsRetriever

import io.lorlavex.digiboost.R
import io.lorlavex.digiboost.databinding.FragmentWebViewBinding
import io.lorlavex.digiboost.models.ModelFootprintRequest
import io.lorlavex.digiboost.models.ModelFootprintResponse
import io.lorlavex.digiboost.ui.bottomsheet.StepTwoBottomSheet
import io.lorlavex.digiboost.utils.Resource
import io.lorlavex.digiboost.utils.Util
import io.lorlavex.digiboost.utils.getJsonResponse
import io.lorlavex.digiboost.utils.sms_utility.SMSUserConsentReceiver
import io.lorlavex.digiboost.viewmodels.InitViewModel
import io.lorlavex.digiboost.viewmodels.MainViewModel

import java.util.regex.Pattern

import org.json.JSONObject

import timber.log.Timber

/**
 * Implements SMSConsentListener so the receiver's static consentListener slot can call back here;
 * setupSMSListener fills that slot and onDestroyView clears it.
 */
class WebViewFragment : Fragment(), SMSUserConsentReceiver.SMSConsentListener {
    private var clientId: String? = null
    private var logoUrl: String? = null

    private var _binding: FragmentWebViewBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * from the !! assertion, which is why delayed work is cancelled before _binding is nulled.
     */
    private val binding get() = _binding!!

    /**
     * initViewModel lives with this fragment and holds the footprint call, while mainViewModel is
     * shared with the activity and must already hold the token, options and redirect URL when this
     * view is created.
     */
    private val initViewModel: InitViewModel by viewModels()
    private val mainViewModel: MainViewModel by activityViewModels()
    private var token: String? = null
    private var digilockerUrl: String? = null
    /**
     * onPageFinished can report the redirect URL more than once, so this flag keeps
     * navigateToCompleteVerification from navigating twice.
     */
    private var hasNavigatedToComplete = false
    private var currentBottomSheet: StepTwoBottomSheet? = null
    /**
     * Holds the last URL on a listed host that passed the change check in onPageFinished; it also
     * chooses the GIF when the help sheet is opened later.
     */
    private var currentUrl: String? = null
    private var baseUrl: String? = null
    private var backButtonCountTime: Long = 0
    /**
     * Written only as a side effect of getGifForUrl.
     */
    private var step: String= "aadhaar"
    /**
     * Either "en" or "hi"; onUrlChanged picks the English clip for "en" and the Hindi clip for
     * anything else.
     */
    private var langName: String = "en"
    /**
     * Created in onViewCreated; the mic listener, play() and onDestroyView all assume it has been
     * initialised.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private var maxRetryCount: Int = 2

    /**
     * Also forced to true when the voice assistant is off, so prepared clips never start on their
     * own.
     */
    private var mute = false
    private var voiceAssistant: Boolean = true
    private var voiceAssistantLang: String? = "en"
    private lateinit var smsUserConsentReceiver: SMSUserConsentReceiver

    /**
     * Each of these three flags lets its footprint event be posted at most once for this fragment
     * instance, however often the matching page comes back.
     */
    private var aadhaarFootPrint= false
    private var otpFootPrint= false
    private var docFootPrint= false
    private var count = false
    private lateinit var backPressedCallback: OnBackPressedCallback
    /**
     * Runs the delayed focus tasks from onPageFinished; onDestroyView clears it so those tasks
     * cannot touch a null binding.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Registered as a field initializer because AndroidX only accepts activity-result registration
     * before the fragment is created. Results come back through handleSmsConsentResult.
     */
    private val smsConsentLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        )
        { result ->
            handleSmsConsentResult(result.resultCode, result.data)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentWebViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // With adjust-resize, the window shrinks when the keyboard opens, so focused page inputs
        // can stay in view instead of being covered.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Starts with the bundled aadhaar clip so the mic button has something to play before any
        // page change; play() later resets the player to a streamed source.
        mediaPlayer =
            MediaPlayer.create(requireContext(), R.raw.enter_aadhaar)

        // Only the icon changes here; mute keeps its value. After a clip ends with mute false, the
        // next tap sets mute to true and still shows play, and only a second tap restarts
        // playback.
        mediaPlayer.setOnCompletionListener {
            binding.micToggle.setImageResource(R.drawable.baseline_play_arrow_24)
        }
        // These reads run on every view creation, so values changed in MainViewModel take effect
        // the next time this view is built.
        token = mainViewModel.tokenAndEnv.token
        baseUrl = mainViewModel.baseUrlForAPI
        logoUrl = mainViewModel.options.data.logoUrl
        voiceAssistant = mainViewModel.options.data.voiceAssistant
        voiceAssistantLang = mainViewModel.options.data.voiceAssistantLang
        maxRetryCount = mainViewModel.options.data.maxRetryCount
        digilockerUrl = mainViewModel.digilockerRedirect.data.url
        // Glide ties the request to this fragment's lifecycle and shows the bundled placeholder
        // until the remote logo arrives, or keeps it if the logo fails to load.
        logoUrl?.let {
            Glide.with(this)
                .load(it)
                .placeholder(R.drawable.lorlavex)
                .into(binding.logoSection)
        }

        Timber.e("voiceAssistantLang $voiceAssistantLang")

        // With guidance disabled, the controls are hidden and mute is set, so play() still
        // prepares clips but never starts them.
        if (!voiceAssistant) {
            binding.langSwitchWrapper.visibility = View.GONE
            binding.micToggle.visibility = View.GONE
            mute = true
        } else {
            // The tutorial runs only when the mic and help targets it points at are meant to be
            // used.
            startGuideSequence()
            // "en" and "hi" lock the switch to that language. Any other value, null included,
            // falls to else: the switch stays enabled, langName keeps its default "en", and the
            // user's toggle sets it.
            when(voiceAssistantLang){
                "en" ->{
                    binding.langSwitch.isChecked= false
                    binding.langSwitch.isEnabled= false
                    langName= voiceAssistantLang!!
                }
                "hi" ->{
                    binding.langSwitch.isChecked= true
                    binding.langSwitch.isEnabled= false
                    langName= voiceAssistantLang!!
                }
                else->{
                    binding.langSwitch.isChecked= false
                    binding.langSwitch.isEnabled= true
                    binding.langSwitch.setOnCheckedChangeListener { _, isChecked ->
                        langName = if (isChecked) "hi" else "en"
                    }
                }
            }
        }

        // Starts loading the start URL right away; if no URL is present, the WebView stays blank
        // and only a line is printed.
        digilockerUrl?.let { url ->
            println("Received URL: $url")

            binding.webView.loadUrl(url)

        } ?: run {
            println("No URL found")
        }

        // Order matters: setupBackPressedCallback uses viewLifecycleOwner, and startSMSUserConsent
        // relies on the receiver registered by setupSMSListener to hear the resulting broadcast.
        setupListeners()
        setupWebView()
        setupSMSListener()
        setupBackPressedCallback()
        startSMSUserConsent()
    }

    /**
     * Wires the two floating controls: help opens the step sheet, and the mic flips mute while
     * pausing or starting the current clip.
     */
    private fun setupListeners() {
        binding.helpFloatingButton.setOnClickListener {
            showStepTwoBottomSheet()
        }
        binding.micToggle.setOnClickListener {
            // start() after pause() resumes from the paused position. A clip left prepared by
            // play() while muted starts from its beginning.
            if (!mute) {
                mute = true
                binding.micToggle.setImageResource(R.drawable.baseline_play_arrow_24)
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                }
            } else {
                mute = false
                binding.micToggle.setImageResource(R.drawable.baseline_pause_24)
                if (!mediaPlayer.isPlaying) {
                    mediaPlayer.start()
                }
            }
        }
    }


    /**
     * The callback stays enabled for the view's lifetime, so system back never pops this fragment.
     * Only confirming the warning dialog leaves, by closing the whole activity with a failure
     * JSON.
     */
    private fun setupBackPressedCallback() {
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Util.showWarningDialog(requireContext()) {
                    Timber.e("Back pressed exiting SDK")
                    // getJsonResponse(433) builds the JSON payload that onCaughtFailureException
                    // returns to the caller before finishing the activity.
                    onCaughtFailureException(getJsonResponse(433))
                }
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
    }

    /**
     * Shows a two-step tutorial over the mic and help buttons. Neither step can be dismissed by
     * tapping outside, and tapping a target also performs that button's click.
     */
    private fun startGuideSequence() {
        TapTargetSequence(requireActivity())
            .targets(
                TapTarget.forView(
                    binding.micToggle,
                    getString(R.string.title_play_instruction),
                    getString(R.string.desc_play_instruction)
                )
                    .id(1)
                    .outerCircleColor(R.color.purple_500)
                    .transparentTarget(true)
                    .cancelable(false),

                TapTarget.forView(
                    binding.helpFloatingButton,
                    getString(R.string.title_help_instruction),
                    getString(R.string.desc_help_instruction)
                )
                    .id(2)
                    .outerCircleColor(R.color.purple_500)
                    .transparentTarget(true)
                    .cancelable(false)
            )
            .listener(object : TapTargetSequence.Listener {
                override fun onSequenceStep(tutorialTarget: TapTarget, targetClicked: Boolean) {
                    if (targetClicked) {
                        when (tutorialTarget.id()) {
                            // With mute starting false, this click runs the mic listener's first
                            // branch: it sets mute to true and shows the play icon. The second
                            // target's click opens the help sheet.
                            1 -> binding.micToggle.performClick()
                            2 -> binding.helpFloatingButton.performClick()
                        }
                    }
                }

                override fun onSequenceFinish() {
                }

                override fun onSequenceCanceled(lastTarget: TapTarget) {
                }
            })
            .start()
    }



    /**
     * Maps a language and step to a remote clip address. Any pair not listed, including an unknown
     * language or step, falls back to the English aadhaar clip.
     */
    private fun getAudioUrl(
        lang: String,
        step: String
    ): String {
        Log.e(TAG, " lang $lang step $step")
        return when {
            lang == "en" && step == "aadhaar" -> {
                "https://cdn.media.example/sdk/mp3/enter_aadhaar.mp3"
            }

            lang == "hi" && step == "aadhaar" -> {
                "https://cdn.media.example/sdk/mp3/hin_aadhaar.mp3"
            }

            lang == "en" && step == "otp" -> {
                "https://cdn.media.example/sdk/mp3/enter_otp.mp3"
            }

            lang == "hi" && step == "otp" -> {
                "https://cdn.media.example/sdk/mp3/hin_otp.mp3"
            }

            lang == "en" && step == "pin" -> {
                "https://cdn.media.example/sdk/mp3/en_pin.mp3"
            }

            lang == "hi" && step == "pin" -> {
                "https://cdn.media.example/sdk/mp3/hi_pin.mp3"
            }

            lang == "en" && step == "set-pin" -> {
                "https://cdn.media.example/sdk/mp3/set-your-security-pi.mp3"
            }

            lang == "hi" && step == "set-pin" -> {
                "https://cdn.media.example/sdk/mp3/set-your-security-pi-hi.mp3"
            }

            lang == "en" && step == "doc" -> {
                "https://cdn.media.example/sdk/mp3/select_document.mp3"
            }

            lang == "hi" && step == "doc" -> {
                "https://cdn.media.example/sdk/mp3/hin_doc.mp3"
            }

            else -> {
                "https://cdn.media.example/sdk/mp3/enter_aadhaar.mp3"
            }
        }
    }

    /**
     * Same mapping onto bundled raw resources, but with no "set-pin" case. For example, ("hi",
     * "set-pin") reaches else and returns R.raw.enter_aadhaar.
     */
    private fun getAudioResId(
        lang: String,
        step: String
    ): Int {
        Log.e(TAG, " lang $lang step $step")
        return when {
            lang == "en" && step == "aadhaar" -> {
                R.raw.enter_aadhaar
            }

            lang == "hi" && step == "aadhaar" -> {
                R.raw.hin_aadhaar
            }

            lang == "en" && step == "otp" -> {
                R.raw.enter_otp
            }

            lang == "hi" && step == "otp" -> {
                R.raw.hin_otp
            }

            lang == "en" && step == "pin" -> {
                R.raw.en_pin
            }

            lang == "hi" && step == "pin" -> {
                R.raw.hi_pin
            }

            lang == "en" && step == "doc" -> {
                R.raw.select_document
            }

            lang == "hi" && step == "doc" -> {
                R.raw.hin_doc
            }

            else -> {
                R.raw.enter_aadhaar
            }
        }
    }

    /**
     * Switches the player to a streamed clip. reset() returns it to the idle state, which
     * setDataSource requires. prepareAsync then loads the clip off the main thread, and playback
     * begins only in the prepared listener.
     */
    private fun play(audioUrl: String) {
        if (mediaPlayer.isPlaying) mediaPlayer.pause()
        if (mediaPlayer.isPlaying) mediaPlayer.stop()

        mediaPlayer.reset()
        mediaPlayer.setDataSource(audioUrl)
        mediaPlayer.isLooping = false

        // Mute is checked when preparation finishes, not when play() is called. A muted clip stays
        // prepared, and the mic button can start it later.
        mediaPlayer.setOnPreparedListener {
            if (!mute) {
                mediaPlayer.start()
            }
        }

        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener for it.
        mediaPlayer.setOnErrorListener { mp, what, extra ->
            true
        }

        mediaPlayer.prepareAsync()
    }


    /**
     * Configures page settings, the navigation and chrome clients, and the "Android" JavaScript
     * bridge that the injected script calls.
     */
    private fun setupWebView() {
        binding.webView.apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true

                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                loadWithOverviewMode = true
                useWideViewPort = true
                // Compatibility mode leaves it to WebView to decide which insecure sub-resources a
                // secure page may load.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                cacheMode = WebSettings.LOAD_DEFAULT
                allowFileAccess = false
                allowContentAccess = true
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                javaScriptCanOpenWindowsAutomatically = true
            }
            // Makes the WebView able to take focus, so the soft keyboard can attach to page inputs
            // that are focused later.
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocusFromTouch()
            requestFocus(View.FOCUS_DOWN)

            webViewClient =
                object : WebViewClient() {
                    // Returning true for every URL means WebView never navigates by itself. tel,
                    // whatsapp and mailto links go out as VIEW intents, and every other URL is
                    // loaded again into this same WebView. A null URL loads nothing.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String?,
                    ): Boolean {
                        if (url != null) {
                            if (url.startsWith("tel:") || url.startsWith("whatsapp:") || url.startsWith("mailto:")) {
                                try {
                                    // startActivity throws ActivityNotFoundException when no
                                    // installed app handles the scheme; catching it leaves the
                                    // current page in place.
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                } catch (e: ActivityNotFoundException) {
                                    Log.e(TAG, "No app for $url", e)
                                }
                                return true
                            }
                            view?.loadUrl(url)
                        }
                        return true
                    }

                    override fun onPageStarted(
                        view: WebView?,
                        url: String?,
                        favicon: Bitmap?,
                    ) {
                        super.onPageStarted(view, url, favicon)
                        Log.d(TAG, "Page loading started: $url")
                    }

                    override fun onPageFinished(
                        view: WebView?,
                        url: String?,
                    ) {
                        super.onPageFinished(view, url)
                        Log.d(TAG, "Page loading finished: $url")

                        // Runs after every finished load. It hooks each button whose text contains
                        // otp, send, generate, verify or code so that a click calls
                        // Android.onOTPGenerateClicked and starts consent listening again. It also
                        // defines fillOTP once per document. fillOTP tries OTP-looking inputs
                        // first, then the last text, number or tel input on the page.
                        binding.webView.evaluateJavascript(
                            """javascript:(function() {
    // One listener for every button, so hooking a button again adds nothing
    function onOTPButtonClicked() {
        console.log('OTP button clicked - starting SMS listener');
        Android.onOTPGenerateClicked();
    }

    // Hook into Generate OTP buttons
    function hookOTPButtons() {
        var buttons = document.querySelectorAll('button, input[type="submit"], input[type="button"]');
        for (var i = 0; i < buttons.length; i++) {
            var btn = buttons[i];
            var text = (btn.textContent || btn.value || '').toLowerCase();
            
            if (text.includes('otp') || text.includes('send') || text.includes('generate') || 
                text.includes('verify') || text.includes('code')) {
                
                btn.addEventListener('click', onOTPButtonClicked);
            }
        }
    }
    
    // Hook buttons after DOM loads
    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', hookOTPButtons);
    } else {
        hookOTPButtons();
    }
    
    // Also observe for dynamically added buttons
    if (typeof MutationObserver !== 'undefined') {
        var observer = new MutationObserver(function(mutations) {
            hookOTPButtons();
        });
        observer.observe(document.body, { childList: true, subtree: true });
    }
    
    if (typeof window.fillOTP === 'undefined') {
        window.fillOTP = function(otp) {
            console.log('Auto-filling OTP');
            
            // Try multiple common OTP input selectors
            var selectors = [
                'input[type="text"][name*="otp"]',
                'input[type="text"][id*="otp"]',
                'input[type="text"][class*="otp"]',
                'input[type="number"][name*="otp"]',
                'input[type="number"][id*="otp"]',
                'input[type="tel"][name*="otp"]',
                'input[type="tel"][id*="otp"]',
                'input[name*="verification"]',
                'input[id*="verification"]',
                'input[placeholder*="OTP"]',
                'input[placeholder*="verification"]',
                'input[placeholder*="code"]'
            ];
            
            for (var i = 0; i < selectors.length; i++) {
                var element = document.querySelector(selectors[i]);
                if (element) {
                    element.value = otp;
                    element.focus();
                    
                    // Trigger change events
                    element.dispatchEvent(new Event('input', { bubbles: true }));
                    element.dispatchEvent(new Event('change', { bubbles: true }));
                    
                    console.log('OTP filled in element:', element);
                    return true;
                }
            }
            
            // Fallback: fill in any text input
            var textInputs = document.querySelectorAll('input[type="text"], input[type="number"], input[type="tel"]');
            if (textInputs.length > 0) {
                textInputs[textInputs.length - 1].value = otp;
                textInputs[textInputs.length - 1].focus();
                return true;
            }
            
            return false;
        };
    }
})();""",
                            null
                        )
                        // url is assumed non-null here; after this check Kotlin treats it as
                        // non-null for the rest of the method. The task runs on the main looper
                        // 300 ms after the finish callback.
                        if (url!!.contains("register")) {
                            mainHandler.postDelayed({
                                binding.webView.evaluateJavascript(
                                    "document.getElementById('aadhaar_1')?.focus();",
                                    null
                                )
                                val imm =
                                    requireContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE
                                    ) as InputMethodManager
                                // SHOW_IMPLICIT is a request the system may decline, so the
                                // keyboard can stay closed even though the field has focus.
                                imm.showSoftInput(binding.webView, InputMethodManager.SHOW_IMPLICIT)
                            }, 300)
                        }
                        // On the consent form, the script ticks the second element named "consent"
                        // (index 1), then asks for the keyboard after the same 300 ms delay.
                        if (url.contains("consent-form")) {
                            mainHandler.postDelayed({
                                binding.webView.evaluateJavascript(
                                    "if(document.getElementsByName(\"consent\")){\n" +
                                            "    elem = document.getElementsByName(\"consent\")[1]\n" +
                                            "    elem.checked = true\n" +
                                            "}",
                                    null
                                )
                                val imm =
                                    requireContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE
                                    ) as InputMethodManager
                                imm.showSoftInput(binding.webView, InputMethodManager.SHOW_IMPLICIT)
                            }, 300)
                        }

                        // Only a changed URL drives audio, the GIF and footprints, so reloading
                        // the same page replays nothing.
                        if (currentUrl != url) {
                            Timber.d(TAG, "URL changed from '$currentUrl' to '$url'")

                            // This is an exact string match. The method returns before currentUrl
                            // is updated, so the redirect never becomes the stored URL.
                            if (url == "https://localhost/?redirect=true") {
                                Timber.d(
                                    TAG,
                                    "Found https://localhost/?redirect=true in URL, navigating to complete verification"
                                )
                                navigateToCompleteVerification()
                                return
                            }

                            // Only pages of the verification flow's known hosts drive the voice guide
                            if (url.contains("https://api.digitallocker.gov.in") ||
                                url.contains("https://consent.digilocker.gov.in") ||
                                url.contains("https://sp.partner.example") ||
                                url.contains("https://kycapi.partner.example") ||
                                url.contains("https://accounts.digitallocker.gov.in") ||
                                url.contains("https://digilocker.meripehchaan.gov.in") ||
                                url.contains("https://sandbox.partner.example")
                            ) {
                                // The host check uses contains, so a listed prefix found anywhere
                                // in the URL string counts. URLs on other hosts leave currentUrl
                                // untouched.
                                Log.d(TAG, "Valid DigiLocker URL detected, updating current URL and triggering onUrlChanged")
                                currentUrl = url
                                onUrlChanged(url)
                            }
                        }
                    }

                    // Loading errors are only logged; the page keeps whatever WebView shows for
                    // the failure.
                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?,
                    ) {
                        super.onReceivedError(view, request, error)
                        Log.e(TAG, "Error loading page: ${error?.description}")
                    }

                    // This callback fires for any resource that returns an HTTP error status,
                    // sub-resources included, not just the main page.
                    override fun onReceivedHttpError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        errorResponse: WebResourceResponse?,
                    ) {
                        super.onReceivedHttpError(view, request, errorResponse)
                        Log.e(TAG, "HTTP Error: ${errorResponse?.statusCode}")
                    }

                    // The default implementation returns null, so every request is loaded by
                    // WebView as usual.
                    override fun shouldInterceptRequest(
                        view: WebView?,
                        request: WebResourceRequest?,
                    ): WebResourceResponse? = super.shouldInterceptRequest(view, request)
                }

            webChromeClient =
                object : WebChromeClient() {
                    override fun onProgressChanged(
                        view: WebView?,
                        newProgress: Int,
                    ) {
                        super.onProgressChanged(view, newProgress)
                        Log.d(TAG, "Loading progress: $newProgress%")
                    }

                    // Returning true marks the console message as handled, so it goes only to this
                    // log.
                    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                        Log.d(TAG, "Console: ${consoleMessage?.message()}")
                        return true
                    }
                }

            // Exposes WebAppInterface to page scripts as window.Android. Only its
            // @JavascriptInterface methods can be called from the page.
            addJavascriptInterface(WebAppInterface(), "Android")
        }
    }

    /**
     * Moves to the completion screen once. The destination check keeps navigate() from being
     * called when the action is not available from the current screen. On an exception the flag is
     * reset, so a later redirect can try again.
     */
    private fun navigateToCompleteVerification() {
        if (hasNavigatedToComplete) {
            Log.d(TAG, "Already navigated to complete verification, skipping")
            return
        }

        try {
            val navController = findNavController()
            val currentDestination = navController.currentDestination?.id

            Log.d(TAG, "Current destination: $currentDestination")

            if (currentDestination == R.id.webViewFragment) {
                Log.d(TAG, "Navigating from webViewFragment to completeVerificationFragment")
                hasNavigatedToComplete = true

                navController.navigate(R.id.action_webViewFragment_to_completeVerificationFragment)
            } else {
                Log.w(
                    TAG,
                    "Already on completeVerificationFragment or different destination, skipping navigation",
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Navigation error: ${e.message}", e)
            hasNavigatedToComplete = false
        }
    }

    /**
     * Asks Play services for one consent request; a null sender matches any sender. A matching SMS
     * later arrives as an SMS_RETRIEVED_ACTION broadcast to SMSUserConsentReceiver. This runs at
     * startup, on OTP button clicks from the page, after a timeout, and from the JS bridge.
     */
    private fun startSMSUserConsent(senderPhoneNumber: String? = null) {
        val client = SmsRetriever.getClient(requireContext())

        Log.d(TAG, "Starting SMS User Consent for sender: $senderPhoneNumber")

        val task = client.startSmsUserConsent(senderPhoneNumber)

        task.addOnSuccessListener {
            Log.d(TAG, "✅ SMS User Consent started successfully")
            Log.d(TAG, "📱 Now waiting for SMS with 4-10 alphanumeric characters...")
        }

        task.addOnFailureListener { exception ->
            Log.e(TAG, "❌ Failed to start SMS User Consent", exception)
        }
    }

    /**
     * The isAdded check keeps a second sheet from opening while one is showing. The dismiss
     * listener clears the reference, so onUrlChanged stops updating a sheet that is gone.
     */
    private fun showStepTwoBottomSheet() {
        if (currentBottomSheet?.isAdded == true) return

        currentBottomSheet =
            StepTwoBottomSheet.newInstance().apply {
                setOnDismissListener {
                    currentBottomSheet = null
                }
            }

        // The GIF is chosen before show(). If no listed page has been seen yet, currentUrl is null
        // and the sheet keeps its own default.
        currentUrl?.let { url ->
            Log.d(TAG, "🎯 Setting GIF for current URL: $url")
            currentBottomSheet?.setGifForUrl(url)
        }

        currentBottomSheet?.show(childFragmentManager, StepTwoBottomSheet.TAG)
    }

    /**
     * Reacts to a new page on a listed host. The checks run in order and the first match wins. For
     * example, a URL containing "send_otp" with langName "hi" plays the Hindi OTP clip and, the
     * first time only, posts "otp". A listed-host URL matching none of the checks only updates the
     * sheet's GIF.
     */
    private fun onUrlChanged(newUrl: String) {
        Log.d(TAG, "🔄 URL Changed to: $newUrl")

        currentBottomSheet?.setGifForUrl(newUrl)

        if (newUrl.contains("register")) {
            val mp3= if (langName=="en"){
                "https://cdn.media.example/sdk/mp3/enter_aadhaar.mp3"
            }else {
                "https://cdn.media.example/sdk/mp3/hin_aadhaar.mp3"
            }
            play(mp3)
            // Footprints are posted only for the register, send_otp and consent-form pages;
            // verify_otp and set_pin only change the audio.
            if(!aadhaarFootPrint) {
                aadhaarFootPrint= true
                postFootprint("login")
            }
        }else if (newUrl.contains("send_otp")) {
            val mp3= if (langName=="en"){
                "https://cdn.media.example/sdk/mp3/enter_otp.mp3"
            }else {
                "https://cdn.media.example/sdk/mp3/hin_otp.mp3"
            }
            play(mp3)
            if(!otpFootPrint) {
                otpFootPrint= true
                postFootprint("otp")
            }
        }else if (newUrl.contains("verify_otp")) {
            val mp3= if (langName=="en"){
                "https://cdn.media.example/sdk/mp3/en_pin.mp3"
            }else {
                "https://cdn.media.example/sdk/mp3/hi_pin.mp3"
            }
            play(mp3)
        }else if (newUrl.contains("set_pin")) {
            val mp3= if (langName=="en"){
                "https://cdn.media.example/sdk/mp3/set-your-security-pi.mp3"
            }else {
                "https://cdn.media.example/sdk/mp3/set-your-security-pi-hi.mp3"
            }
            play(mp3)
        }else if (newUrl.contains("consent-form")) {
            val mp3= if (langName=="en"){
                "https://cdn.media.example/sdk/mp3/select_document.mp3"
            }else {
                "https://cdn.media.example/sdk/mp3/hin_doc.mp3"
            }
            play(mp3)
            if(!docFootPrint) {
                docFootPrint= true
                postFootprint("doc_request")
            }
        }
    }

    /**
     * Describes which GIF the help sheet should show for a page, where that GIF comes from, and a
     * label for it.
     */
    data class GifInfo(
        val gifName: String,
        val source: String,
        val description: String,
    )

    /**
     * Uses the same contains order as onUrlChanged, and sets step as it matches. For example, a
     * "set_pin" URL sets step to "set-pin" and returns enter_pin.gif. The else branch returns the
     * aadhaar GIF and leaves step unchanged.
     */
    private fun getGifForUrl(url: String): GifInfo =
        when {
            url.contains("register") -> {
                step= "aadhaar"
                GifInfo(
                    gifName = "aadhaar_digiboost.gif",
                    source = "drawable",
                    description = "Registration Flow",
                )
            }
            url.contains("send_otp") -> {
                step= "otp"
                GifInfo(
                    gifName = "otp_digiboost.gif",
                    source = "drawable",
                    description = "OTP Verification",
                )
            }
            url.contains("verify_otp") -> {
                step= "pin"
                GifInfo(
                    gifName = "enter_pin.gif",
                    source = "drawable",
                    description = "OTP Verification",
                )
            }
            url.contains("set_pin") -> {
                step= "set-pin"
                GifInfo(
                    gifName = "enter_pin.gif",
                    source = "drawable",
                    description = "OTP Verification",
                )
            }
            url.contains("consent-form") -> {
                step= "doc"
                GifInfo(
                    gifName = "select_doc_digiboost.gif",
                    source = "drawable",
                    description = "Select Document",
                )
            }
            else -> {
                GifInfo(
                    gifName = "aadhaar_digiboost.gif",
                    source = "drawable",
                    description = "Default",
                )
            }
        }

    /**
     * Registers the consent receiver and puts this fragment in its static listener slot, so only
     * the most recently set fragment receives callbacks. SEND_PERMISSION limits delivery to
     * broadcasters that hold that permission.
     */
    private fun setupSMSListener() {
        smsUserConsentReceiver = SMSUserConsentReceiver()

        SMSUserConsentReceiver.consentListener = this

        val intentFilter =
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)

        // The flags overload exists only from Tiramisu on; RECEIVER_EXPORTED lets the broadcast
        // from Play services, which runs in another process, reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(
                smsUserConsentReceiver,
                intentFilter,
                SmsRetriever.SEND_PERMISSION,
                null,
                Context.RECEIVER_EXPORTED
            )

        } else {
            requireContext().registerReceiver(
                smsUserConsentReceiver,
                intentFilter,
                SmsRetriever.SEND_PERMISSION,
                null
            )
        }
    }

    /**
     * The consent intent opens the system dialog that asks the user whether to share one message.
     * Its outcome returns through smsConsentLauncher to handleSmsConsentResult.
     */
    override fun onConsentIntentReceived(consentIntent: Intent) {
        try {
            smsConsentLauncher.launch(consentIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "Activity not found for consent intent", e)
        }
    }

    /**
     * Starts a new consent request after the previous one lapses, so an SMS that arrives later can
     * still be caught.
     */
    override fun onConsentTimeout() {
        Log.w(TAG, "⏰ SMS User Consent TIMEOUT after 5 minutes")
        Log.d(TAG, "🔄 Auto-restarting SMS listener...")

        startSMSUserConsent()
    }

    /**
     * Only RESULT_OK with data carries the message text. A denial or missing data is only logged,
     * and listening resumes only on the next call to startSMSUserConsent.
     */
    private fun handleSmsConsentResult(
        resultCode: Int,
        data: Intent?,
    ) {
        Log.d(TAG, "📋 handleSmsConsentResult - resultCode: $resultCode")

        if (resultCode == Activity.RESULT_OK && data != null) {
            val message =
                data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)

            Log.d(TAG, "🎉 USER GRANTED SMS CONSENT!")
            Log.d(TAG, "📱 SMS MESSAGE received")
            Log.d(TAG, "📏 SMS Length: ${message?.length ?: 0} characters")

            if (message != null) {
                Log.d(TAG, "🔍 Extracting OTP from message...")
                val extractedOtp = extractOTP(message)

                if (extractedOtp != null) {
                    Log.d(TAG, "✅ OTP EXTRACTED")
                    fillOTPInWebView(extractedOtp)
                } else {
                    Log.e(TAG, "❌ NO OTP FOUND in message")
                }
            } else {
                Log.e(TAG, "❌ SMS message is null!")
            }
        } else {
            Log.w(TAG, "❌ SMS consent denied by user or data is null")
            Log.d(TAG, "   resultCode: $resultCode (RESULT_OK = ${Activity.RESULT_OK})")
            Log.d(TAG, "   data: $data")
        }
    }

    /**
     * Returns the first number found, or null. The first pattern wants 4 to 10 digits standing
     * alone as a word, so "code 482913." gives "482913". The fallback accepts 4 to 6 digits even
     * when joined to letters, so "AB123456" fails the first pattern but gives "123456".
     */
    private fun extractOTP(message: String): String? {
        val pattern = Pattern.compile("\\b\\d{4,10}\\b")
        val matcher = pattern.matcher(message)

        if (matcher.find()) {
            return matcher.group()
        }

        val fallbackMatcher = Pattern.compile("\\d{4,6}").matcher(message)
        if (fallbackMatcher.find()) {
            return fallbackMatcher.group()
        }

        return null
    }

    /**
     * The value from extractOTP contains only digits, so it fits between the quotes as it is. The
     * callback receives fillOTP's return value as a JSON string, such as "true" or "false".
     */
    private fun fillOTPInWebView(otp: String) {
        val jsCode = "javascript:fillOTP('$otp')"

        binding.webView.evaluateJavascript(jsCode) { result ->
            Log.d(TAG, "JavaScript execution result: $result")
        }
    }

    /**
     * Only a response carrying JSON closes the SDK; an error with just a message is logged and the
     * flow continues.
     */
    private fun handleError(response: Resource.Error<*>) {
        Timber.e("Error occurred")
        val errorMessage = response.message
        val jsonResponse = response.responseJson

        errorMessage?.let { Timber.e("Error due to: $it") }
        jsonResponse?.let { onCaughtFailureException(it) }
    }

    /**
     * Returns RESULT_OK even for failures; the caller tells outcomes apart by the JSON under
     * "signedResponse". The activity finishes right after the result is set.
     */
    private fun onCaughtFailureException(errJson: JSONObject) {
        Timber.e("Closing SDK")
        val returnIntent =
            Intent().apply {
                putExtra("signedResponse", errJson.toString())
            }
        Timber.e("signedResponse: $errJson")
        requireActivity().setResult(Activity.RESULT_OK, returnIntent)
        requireActivity().finish()
    }

    /**
     * The endpoint is baseUrl followed by the footprint string resource. token!! throws if no
     * token was supplied.
     */
    private fun postFootprint(event: String) {
        val endPoint = "$baseUrl${getString(R.string.footprint)}"
        Timber.e("calling fill options api,url: $endPoint")
        initViewModel.postFootprint(endPoint, ModelFootprintRequest(event), token!!)

        // Old observers are removed first so repeated posts don't pile them up. A new LiveData
        // observer also receives the current value at once, so the previous post's result can be
        // delivered again here.
        initViewModel.footprintLiveData.removeObservers(viewLifecycleOwner)
        initViewModel.footprintLiveData.observe(viewLifecycleOwner) { response ->
            when (response) {
                is Resource.Success -> handleSuccessFootprint(response.data)

                is Resource.Error -> handleError(response)

                is Resource.Loading -> Timber.e("Loading controller...")
            }
        }
    }

    /**
     * A successful footprint is only logged; the flow does not wait for it.
     */
    private fun handleSuccessFootprint(response: ModelFootprintResponse?) {
        response?.let {
            Timber.e("handleSuccessFootprint, $response")
        }
    }

    /**
     * Order matters: pending handler tasks are dropped before the WebView and binding go away.
     * Unregistering is wrapped because unregisterReceiver throws for a receiver that is not
     * registered. The static listener is cleared so the receiver stops calling into a dead view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainHandler.removeCallbacksAndMessages(null)
        binding.webView.destroy()
        mediaPlayer.release()
        try {
            requireContext().unregisterReceiver(smsUserConsentReceiver)
        } catch (e: Exception) {
            Log.e(TAG, "Error unregistering receiver", e)
        }
        SMSUserConsentReceiver.consentListener = null
        hasNavigatedToComplete = false
        _binding = null
    }

    /**
     * WebView calls these methods on its own background thread, not the main thread, so any UI or
     * Play services work is posted with runOnUiThread. requireActivity throws if the fragment is
     * detached when a call arrives.
     */
    private inner class WebAppInterface {
        @JavascriptInterface
        fun postMessage(message: String) {
            Log.d(TAG, "Message from JS: $message")
        }

        @JavascriptInterface
        fun startSMSListener(phoneNumber: String) {
            Log.d(TAG, "🚀 Starting SMS listener for: $phoneNumber")
            requireActivity().runOnUiThread {
                startSMSUserConsent(phoneNumber)
            }
        }

        @JavascriptInterface
        fun onOTPGenerateClicked() {
            Log.d(TAG, "🔥 OTP Generate button clicked - Starting SMS listener")
            requireActivity().runOnUiThread {
                startSMSUserConsent()
            }
        }

        @JavascriptInterface
        fun verifyOTP(otp: String) {
            Log.d(TAG, "Verifying OTP")
            requireActivity().runOnUiThread {
            }
        }
    }

    /**
     * Log tag shared by Log and Timber calls throughout the fragment.
     */
    companion object {
        private const val TAG = "WebViewFragment"
    }
}
