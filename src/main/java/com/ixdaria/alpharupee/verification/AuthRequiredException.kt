package com.ixdaria.alpharupee.verification

/**
 * Custom exception for authentication failures
 */
class AuthRequiredException(message: String) : Exception(message)
