/*
 * Constant widget identifiers for six onboarding steps, distinct from the widget key strings in
 * AppStage.
 */
package com.ixdaria.alpharupee.core

object WidgetIds {
    const val PAN = "6a0adb5f695b5fca78263176"
    const val AADHAAR = "6a0c5ada2fe38239f1424391"
    const val BASIC_INFORMATION = "6a05abba3f3a831d79f60c0a"
    const val SELFIE = "6a0d45c22fe38239f142439c"
    const val LOAN_OFFER= "6a1e760742d59874694ad9a3"
    const val BANK_ACCOUNT= "6a1e68b342d59874694ad997"
}
