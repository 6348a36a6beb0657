/*
 * Writes PDF bytes to a downloads folder under the app cache and exposes the file through the
 * app's FileProvider. It then starts a chooser so an installed viewer can open the file.
 */
package com.ixdaria.alpharupee.core

import android.content.Intent
import androidx.core.content.FileProvider
import com.ixdaria.alpharupee.AppContext
import java.io.File

/** Saves the PDF to the cache and opens it in a native viewer via the app's FileProvider. */
suspend fun saveAndOpenPdf(fileName: String, bytes: ByteArray) {
    val context = AppContext.get()
    val dir = File(context.cacheDir, "downloads").apply { mkdirs() }
    // An existing file with the same name is overwritten.
    val file = File(dir, fileName).apply { writeBytes(bytes) }
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        file
    )
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/pdf")
        // The read grant lets the chosen viewer open the content URI, and NEW_TASK allows starting
        // from a non-activity context.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val chooser = Intent.createChooser(intent, "Open PDF").apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(chooser)
}
