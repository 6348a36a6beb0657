/*
 * Draws the account page from a nullable AccountInfo. It shows a header row with back, title and
 * support, then a spinner while the state is null, or the picture, name, e-mail and mobile once it
 * is set. The picture goes from a Base64 string to bytes, then through rememberBitmapFromBytes to
 * an image. When there is no string or no image comes out, a placeholder icon is drawn instead.
 * Edit and Logout are shown in both cases, and every action goes to the caller through its
 * lambdas.
 */
package com.ixdaria.alpharupee.account

import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixdaria.alpharupee.otpverification.AccountInfo
import com.ixdaria.alpharupee.selfie.rememberBitmapFromBytes

/**
 * The signed-in account: picture, name, e-mail and mobile. A null [state] is still loading.
 */
@Composable
fun AccountInfoScreen(
    state: AccountInfo?,
    mobileNumber: String,
    onBackClick: () -> Unit,
    onLogoutClick: () -> Unit,
    onSupportClick: () -> Unit,
    onEditClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The 1f weight gives the title all the width left in the row, which pushes Support to the
        // far end.
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick, content = ComposableSingletonsAccountInfoScreen.backIcon)
            Text("Account", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            TextButton(onClick = onSupportClick) { Text("Support") }
        }
        if (state == null) {
            CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        } else {
            // substringAfter(",") drops any prefix up to the first comma, such as
            // "data:image/png;base64,". A string with no comma is passed whole, because
            // substringAfter returns the input when the delimiter is missing.
            val picture = rememberBitmapFromBytes(
                state.profileImageBase64?.let { Base64.decode(it.substringAfter(","), Base64.DEFAULT) }
            )
            // picture is null when profileImageBase64 is null or when the decoded bytes gave no
            // image.
            if (picture != null) {
                Image(
                    picture,
                    contentDescription = "Profile picture",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(96.dp).clip(CircleShape).align(Alignment.CenterHorizontally),
                )
            } else {
                Icon(
                    Icons.Filled.AccountCircle,
                    contentDescription = "No profile picture",
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(96.dp).align(Alignment.CenterHorizontally),
                )
            }
            Text(state.displayFullName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text("E-mail: ${state.displayEmail}")
            // The account's own mobile wins. An empty one falls back to the mobileNumber passed
            // in, so "" with "9876543210" shows "Mobile: 9876543210".
            Text("Mobile: ${state.displayMobile.ifEmpty { mobileNumber }}")
        }
        // These buttons sit outside the null check, so Edit and Logout work while the account is
        // still loading.
        OutlinedButton(onClick = onEditClick, modifier = Modifier.fillMaxWidth()) { Text("Edit") }
        Button(onClick = onLogoutClick, modifier = Modifier.fillMaxWidth()) { Text("Logout") }
    }
}
