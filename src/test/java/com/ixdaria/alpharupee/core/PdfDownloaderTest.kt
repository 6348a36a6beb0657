/*
 * Checks that saveAndOpenPdf writes the given bytes to downloads/<name> under the app's cache
 * directory and then starts a chooser. The chooser wraps a view intent for application/pdf whose
 * content URI comes from the app's file provider and reads back the same bytes.
 * forgetFileProviderRoots runs before each test.
 */
package com.ixdaria.alpharupee.core

import android.content.Intent
import com.ixdaria.alpharupee.AppContext
import com.ixdaria.alpharupee.forgetFileProviderRoots
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PdfDownloaderTest {
    @Before
    fun start() = forgetFileProviderRoots()

    @Test
    fun pdfIsSavedInTheCacheAndOfferedToAViewerThroughTheFileProvider() = runBlocking {
        val context = AppContext.get()
        val bytes = "%PDF-1.4 statement".toByteArray()

        saveAndOpenPdf("SOA_AR1.pdf", bytes)

        assertArrayEquals(bytes, File(context.cacheDir, "downloads/SOA_AR1.pdf").readBytes())
        // Robolectric records activities started from the application on its shadow; the next one
        // is the chooser.
        val chooser = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertEquals("com.ixdaria.alpharupee.fileprovider", view.data!!.authority)
        // Reading through the content resolver proves the provider URI resolves to the cached
        // file's bytes.
        assertArrayEquals(bytes, context.contentResolver.openInputStream(view.data!!)!!.readBytes())
    }
}
