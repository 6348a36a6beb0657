/*
 * Four outcomes that toDecision assigns to each saved application entity.
 */
package com.ixdaria.alpharupee.verification.data.dto

enum class ApplicationDecision { ACTIVE, APPROVED, REJECTED, PENDING }
