/*
 * Defines the per-platform contract that exposes a name string.
 */
package com.ixdaria.alpharupee

interface Platform {
    val name: String
}
