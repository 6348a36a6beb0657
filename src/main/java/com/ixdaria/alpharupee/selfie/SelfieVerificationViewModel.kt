/*
 * Drives the selfie step of an application by holding screen state in a StateFlow and sending
 * one-off navigation events through a channel. captureSelfie stores a captured image in state,
 * verifySelfie checks it for liveness through the API service, and onContinue uploads it and
 * submits a request built from the uploaded file and the state. When the repository already holds
 * saved selfie data, init marks the state as captured, live and prefilled, so onContinue can reuse
 * the stored file instead of uploading again. retakeSelfie clears the capture so the flow starts
 * over, and it counts each retake.
 */
package com.ixdaria.alpharupee.selfie

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.basicinformation.data.dto.TypedField
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.network.UploadedFile
import com.ixdaria.alpharupee.selfie.data.dto.LiveCapture
import com.ixdaria.alpharupee.selfie.data.dto.SelfieSection
import com.ixdaria.alpharupee.selfie.data.dto.SelfieSubmitRequest
import com.ixdaria.alpharupee.selfie.data.dto.SelfieVendorData
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.LorlavexApiService
import io.ktor.http.ContentType
import kotlin.io.encoding.Base64
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json

class SelfieVerificationViewModel(
    private val repository: ApplicationRepository = AppModule.applicationRepository,
    private val json: Json = AppModule.json
) : ViewModel() {

    /**
     * Single source of screen state; most methods change it through update and copy, so any field
     * they don't name keeps its value.
     */
    private val _uiState = MutableStateFlow(SelfieVerificationUiState())
    val uiState: StateFlow<SelfieVerificationUiState> = _uiState.asStateFlow()

    /**
     * A default Channel has no buffer, so each send suspends until a collector of events receives
     * it, and each event reaches only one collector.
     */
    private val _events = Channel<SelfieEvent>()
    val events: Flow<SelfieEvent> = _events.receiveAsFlow()

    private val apiService = LorlavexApiService()

    init {
        // Restore a previously saved selfie, if there is one
        viewModelScope.launch {
            // Returning early keeps the default state when nothing is saved. A missing file name,
            // size or MIME type falls back to an empty name, 0 and image/jpeg, and uploadedFile
            // stays null when no file id is stored. No image bytes are restored here.
            val saved = repository.selfieVendorData() ?: return@launch
            _uiState.update {
                it.copy(
                    isCaptured = true,
                    isPrefilled = true,
                    isLive = true,
                    uploadedFile = saved.uploadedFileId?.let { id ->
                        UploadedFile(
                            id = id,
                            fileName = saved.fileName ?: "",
                            fileSize = saved.fileSize ?: 0L,
                            type = saved.mimeType ?: "image/jpeg",
                            latitude = saved.capturedLatitude,
                            longitude = saved.capturedLongitude
                        )
                    }
                )
            }
        }
    }

    fun resetForNewApplication() {
        // Replaces the whole state with defaults, including retakeCount and any uploaded file; it
        // does not touch the repository.
        _uiState.value = SelfieVerificationUiState()
    }

    fun captureSelfie(imageBytes: ByteArray) {
        // Stores the bytes and shows the success screen but resets isLive, because only
        // verifySelfie sets liveness to true.
        _uiState.update {
            it.copy(
                isCaptured = true,
                showSuccessScreen = true,
                error = null,
                isLive = false,
                capturedImage = imageBytes
            )
        }
    }

    fun verifySelfie() {
        // Does nothing without captured bytes, for example after init restored a saved selfie,
        // which sets no image.
        val image = _uiState.value.capturedImage ?: return

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, error = null, isLive = false) }

            val timestamp = Clock.System.now().toEpochMilliseconds()
            // The name sent with the image comes from the current epoch milliseconds, as
            // face_<millis>.png.
            val filename = "face_$timestamp.png"

            apiService.faceLiveness(image, filename)
                .onSuccess { response ->
                    if (response.success && response.data?.live == true) {
                        // Random id in 10000..99998, because nextInt excludes its upper bound; it
                        // is kept in state only and is not part of the submit request.
                        val selfieId = "selfie_${Random.nextInt(10000, 99999)}"
                        val captureTime = Clock.System.now().toEpochMilliseconds()
                        _uiState.update {
                            it.copy(
                                selfieId = selfieId,
                                captureTime = captureTime,
                                isSubmitting = false,
                                error = null,
                                isLive = true
                            )
                        }
                    } else {
                        // Branches are tried in order, so a multiple-faces code or message wins
                        // even when success is true and live is false. A response with success
                        // false and no message gets the generic text.
                        val message = when {
                            response.message_code == "multiple_faces_found" ||
                                response.message?.contains("multiple faces found", ignoreCase = true) == true ->
                                "Please ensure only one person is in the frame."
                            response.success && response.data?.live == false ->
                                "Liveness check failed. Please retake the photo in good lighting and look directly at the camera."
                            else -> response.message ?: "We couldn't verify the photo. Please try again."
                        }
                        _uiState.update {
                            it.copy(
                                isSubmitting = false,
                                error = message,
                                isLive = false
                            )
                        }
                    }
                }
                .onFailure { e ->
                    val message = NetworkConfig.parseErrorMessage(e)
                    // Failures of the call become a readable message through NetworkConfig, and
                    // clearing isSubmitting lets the user try again.
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            error = message,
                            isLive = false
                        )
                    }
                }
        }
    }

    /**
     * Returns the Job so callers can wait for or cancel the submit. isSubmitting is set at the
     * start and cleared on each exit path: upload failure, submit success and submit failure.
     */
    fun onContinue(capturedBytes: ByteArray, fileName: String): Job = viewModelScope.launch {
        _uiState.update { it.copy(isSubmitting = true, error = null) }

        val existing = _uiState.value.uploadedFile
        // An existing uploadedFile, from init or from an earlier attempt whose submit failed, is
        // reused so the same image is not uploaded twice. retakeSelfie clears it, which forces a
        // fresh upload.
        val uploaded = if (existing != null) existing else {
            _uiState.update { it.copy(isUploading = true) }
            val result = repository.uploadFile(
                bytes = capturedBytes,
                fileName = fileName,
                contentType = ContentType.Image.JPEG
            )
            _uiState.update { it.copy(isUploading = false) }
            // On upload failure the message gets an Upload failed prefix, and return@launch ends
            // the coroutine, so no submit is attempted.
            result.getOrElse { e ->
                val message = NetworkConfig.parseErrorMessage(e)
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        error = "Upload failed: $message"
                    )
                }
                return@launch
            }
        }

        // Stored before submitting, so a retry after a failed submit skips the upload.
        _uiState.update { it.copy(uploadedFile = uploaded) }

        val request = buildRequest(uploaded)
        repository.submitSelfie(request)
            .onSuccess {
                _uiState.update { it.copy(isSubmitting = false) }
                // The navigation target is read from the repository only after a successful
                // submit, and this send suspends until the UI collects the event.
                _events.send(SelfieEvent.Goto(repository.resumeStage()))
            }
            .onFailure { e ->
                val message = NetworkConfig.parseErrorMessage(e)
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        error = message
                    )
                }
            }
    }

    private fun buildRequest(uploaded: UploadedFile): SelfieSubmitRequest {
        // The uploaded file is embedded as a JSON string inside a TypedField labelled FileUpload.
        val fileJson = json.encodeToString(UploadedFile.serializer(), uploaded)
        // One timestamp is used for both capturedAt and savedOn, as an ISO-8601
        // string.
        val now = Clock.System.now().toString()
        // Null when no image bytes are held, as with a prefilled selfie, so profileImageBase64 is
        // then null.
        val selfieB64 = _uiState.value.capturedImage?.let { Base64.Default.encode(it) }
        return SelfieSubmitRequest(
            liveCapture = LiveCapture(
                selfie = SelfieSection(
                    selfie = TypedField("FileUpload", fileJson, false),
                    vendorData = SelfieVendorData(
                        uploadedFileId = uploaded.id,
                        fileName = uploaded.fileName,
                        fileSize = uploaded.fileSize,
                        mimeType = uploaded.type,
                        capturedAt = now,
                        capturedLatitude = uploaded.latitude,
                        capturedLongitude = uploaded.longitude,
                        profileImageBase64 = selfieB64,
                        retakeCount = _uiState.value.retakeCount,
                        savedOn = now
                    )
                )
            )
        )
    }

    fun showSuccessScreen() {
        // Only turns the success screen on; captureSelfie also sets this flag.
        _uiState.update { it.copy(showSuccessScreen = true) }
    }

    fun continueFromSuccess() {
        // Hides the success screen and leaves every other field as it is.
        _uiState.update { it.copy(showSuccessScreen = false) }
    }

    fun retakeSelfie() {
        // Clears everything except the upload flag and counts the retake
        _uiState.update {
            // Clearing uploadedFile makes the next onContinue upload again. retakeCount rises by
            // one on each call, so starting from 0 it reads 2 after two retakes, and buildRequest
            // sends that value.
            it.copy(
                isCaptured = false,
                isCapturing = false,
                isSubmitting = false,
                isPrefilled = false,
                selfieId = null,
                captureTime = null,
                showSuccessScreen = false,
                error = null,
                isLive = false,
                capturedImage = null,
                uploadedFile = null,
                retakeCount = it.retakeCount + 1
            )
        }
    }
}
