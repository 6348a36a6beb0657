/*
 * Renders LoanRejectedScreen alone and checks its message and that Back and Contact support each
 * reach their own callback.
 */
package com.ixdaria.alpharupee.loan

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoanRejectedTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun rejectionIsShownAndGoesBackOrToSupport() {
        // Recording taps in order shows each button fires once and only its own callback.
        val taps = mutableListOf<String>()
        compose.setContent { LoanRejectedScreen(onBackClick = { taps += "back" }, onSupportClick = { taps += "support" }) }

        compose.onNodeWithText("We can't offer you a loan right now").assertExists()
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("Contact support").performClick()

        assertEquals(listOf("back", "support"), taps)
    }
}
