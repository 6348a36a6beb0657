package com.ixdaria.alpharupee.loan

/**
 * Central place for the loan offer terms (tenure, interest, fees) and amount slider settings.
 */
internal object LoanOfferConfig {
    const val PRODUCT_ID = "ALRP-PERSONAL-LOAN"

    /** Standard Loan Tenure for the product */
    const val TENURE = 30
    const val TENURE_UNIT = "Day"

    /**
     * Rate per INTEREST_UNIT. ANNUAL_INTEREST is this value × 365 (1.75 × 365 = 638.75), so the
     * two must be changed together.
     */
    const val INTEREST = 1.75
    const val INTEREST_UNIT = "Day"

    /** Fixed processing fee percentage (15%) */
    const val PROCESSING_FEE_PERCENTAGE = 0.15

    /** Minimum borrowing amount allowed by the slider */
    const val SLIDER_MIN_AMOUNT = 1000.0

    /** Annual interest (1.75 per day × 365 days) */
    const val ANNUAL_INTEREST = 638.75

    /** Thumb size in dp for loan amount slider */
    const val SLIDER_THUMB_SIZE_DP = 24

    /** Track height in dp for loan amount slider */
    const val SLIDER_TRACK_HEIGHT_DP = 4

    // Slider snap interval (₹100 steps)
    const val SLIDER_SNAP_STEP = 100
}
