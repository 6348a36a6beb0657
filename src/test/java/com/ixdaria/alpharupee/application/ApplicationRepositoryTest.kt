/*
 * Checks that ApplicationRepository finds a signed-in user's application on the stub server,
 * caches it under the mobile, and resumes at the step after the last widget saved.
 */
package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.core.WidgetIds
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.signIn
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class ApplicationRepositoryTest {
    @Before
    fun start() {
        StubServer.start()
    }

    @Test
    fun ownedApplicationIsFetchedCachedPerMobileAndResumedAfterItsLastStage() = runBlocking {
        val mobile = "9000000101"
        signIn(mobile)
        // Saving through the API with a null id creates an application without touching the
        // repository's cache, as the next assertion confirms.
        val saved = AppModule.entityDataApi.saveWidget(WidgetIds.PAN, null, buildJsonObject {
            putJsonObject("pan") { put("panNumber", "ABCPE1234K") }
        })
        assertNull(AppModule.entityDataStore.get(mobile))

        val fetched = AppModule.applicationRepository.fetchOwnedApplication().getOrThrow()

        assertEquals(saved.id, fetched?.id)
        // Looking up with spaces around the mobile finds the same entry, so the store's key
        // ignores surrounding whitespace.
        assertEquals(fetched, AppModule.entityDataStore.get(" $mobile "))
        // Only PAN is saved, so the flow resumes at Aadhaar.
        assertEquals(AppStage.AADHAAR, AppModule.applicationRepository.resumeStage())
    }
}
