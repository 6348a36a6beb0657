package com.ixdaria.alpharupee.verification

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.di.AppModule
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** Runs the main looper, where the view models' coroutines resume, until [done] (15 s at most). */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting on the main looper" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** Collects [vm]'s one-shot events as the navigation effects would. */
fun <T> Flow<T>.collectIn(vm: ViewModel): List<T> =
    mutableListOf<T>().also { list -> vm.viewModelScope.launch { collect { list += it } } }

/** Saves widget bodies (JSON text) to the signed-in user's application and caches it, as earlier steps leave it. */
fun saveStages(vararg stages: Pair<String, String>) = runBlocking {
    var id = AppModule.applicationRepository.currentEntityId()
    for ((widgetId, body) in stages) id = AppModule.entityDataApi.saveWidget(widgetId, id, Json.parseToJsonElement(body) as JsonObject).id
    AppModule.applicationRepository.fetchOwnedApplication().getOrThrow()!!
}

/** The user's part on the DigiLocker page of session [clientId]: shares [aadhaar] with consent. */
fun shareOnDigiLockerPage(clientId: String, aadhaar: String) {
    val page = URL("${StubServer.baseUrl}/digilocker/$clientId").openConnection() as HttpURLConnection
    page.requestMethod = "POST"
    page.instanceFollowRedirects = false
    page.doOutput = true
    page.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    page.outputStream.use { it.write("aadhaar=$aadhaar&consent=yes&action=allow".toByteArray()) }
    check(page.responseCode == 303) { "The page did not accept the Aadhaar: ${page.responseCode}" }
}

/** The PAN widget as the PAN step saves it for [pan], linked to [maskedAadhaar]. */
fun panStage(pan: String, maskedAadhaar: String?) =
    """{"data":{"panNumber":"$pan"},"vendorData":{"rawPanNumber":"$pan"${maskedAadhaar?.let { ",\"maskedAadhaar\":\"$it\"" } ?: ""}}}"""
