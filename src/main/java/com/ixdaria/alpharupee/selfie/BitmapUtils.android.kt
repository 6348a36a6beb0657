package com.ixdaria.alpharupee.selfie

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

@Composable
fun rememberBitmapFromBytes(bytes: ByteArray?): ImageBitmap? {
    // Decodes again only when a different array instance is passed; null bytes, or bytes that
    // don't decode as an image, give null.
    return remember(bytes) {
        bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
    }
}
