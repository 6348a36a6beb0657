package com.ixdaria.alpharupee.payment

import com.ixdaria.alpharupee.EASEBUZZ_KEY
import com.ixdaria.alpharupee.EASEBUZZ_SALT
import com.ixdaria.alpharupee.EASEBUZZ_SUB_MERCHANT_ID
import com.ixdaria.alpharupee.EASEBUZZ_TEST_MODE

/**
 * Easebuzz configuration read from the platform config values.
 * PAY_MODE is "test" in test mode, otherwise "production".
 */
object EasebuzzConfig {
    val KEY: String get() = EASEBUZZ_KEY
    val SALT: String get() = EASEBUZZ_SALT
    val SUB_MERCHANT_ID: String get() = EASEBUZZ_SUB_MERCHANT_ID
    val TEST_MODE: Boolean get() = EASEBUZZ_TEST_MODE
    val PAY_MODE: String get() = if (TEST_MODE) "test" else "production"
}
