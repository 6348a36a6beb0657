package com.ixdaria.alpharupee.core

import android.content.Intent
import androidx.core.content.FileProvider
import com.ixdaria.alpharupee.AppContext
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
    fun forgetFileProviderRoots() {
        // FileProvider keeps each authority's roots in a static cache that outlives a test, while
        // Robolectric gives every test its own cache directory.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @Test
    fun pdfIsSavedInTheCacheAndOfferedToAViewerThroughTheFileProvider() = runBlocking {
        val context = AppContext.get()
        val bytes = "%PDF-1.4 statement".toByteArray()

        saveAndOpenPdf("SOA_AR1.pdf", bytes)

        assertArrayEquals(bytes, File(context.cacheDir, "downloads/SOA_AR1.pdf").readBytes())
        val chooser = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertEquals("com.ixdaria.alpharupee.fileprovider", view.data!!.authority)
        assertArrayEquals(bytes, context.contentResolver.openInputStream(view.data!!)!!.readBytes())
    }
}
