/*
 * Holds string constants: two API base addresses, plus the error tags that Util.responseMap pairs
 * with status codes and that the JSON error builders write into the error field.
 */
package io.lorlavex.digiboost.utils

class Constants {
    companion object {
        const val BASEURL_PRE_PROD = "https://sandbox.docsign.example/api/v1/digilocker/"
        const val BASEURL_PROD = "https://kyc-api.docsign.example/api/v1/digilocker/"
        const val POPUP_CLOSED = "POPUP_CLOSED"
        const val UNKNOWN_ERROR = "UNKNOWN_ERROR"
        const val NOT_FOUND = "NOT FOUND"
        const val VERIFY_REFUSAL = "VERIFY_REFUSAL"
        const val MAX_RETRY = "MAX_RETRY"
        const val UNAUTH_ACCESS = "UNAUTH_ACCESS"
        const val INT_SERVER_ERROR = "INT_SERVER_ERROR"
        const val NSDL_ERROR = "NSDL_ERROR"
    }
}
