/*
 * Resolves paths under this package's composeResources folder, either reading a file's bytes or
 * producing its URI. The nested empty objects group resource kinds by name.
 */
@file:OptIn(InternalResourceApi::class)

package com.ixdaria.alpharupee

import java.net.URISyntaxException
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {
    object array
    object drawable
    object font
    object plurals
    object string
    /**
     * Paths are relative to this package's resource folder, so "files/a.json" becomes
     * composeResources/com.ixdaria.alpharupee/files/a.json.
     */
    suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/com.ixdaria.alpharupee/" + path)

    /**
     * Uses the same prefix as readBytes, so both take the same relative path, and it may throw
     * URISyntaxException.
     */
    @Throws(URISyntaxException::class)
    fun getUri(path: String): String = getResourceUri("composeResources/com.ixdaria.alpharupee/" + path)
}
