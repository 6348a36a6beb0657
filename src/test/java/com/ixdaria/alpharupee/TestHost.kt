package com.ixdaria.alpharupee

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until [done] holds: the view models' coroutines run on it, and their HTTP
 * replies from the stand-in server come back through it.
 */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting on the main looper" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/**
 * Holds a test's view models in a store that is cleared after the test, as a screen's owner does,
 * so none keeps watching the session in later tests.
 */
class ViewModels : ExternalResource() {
    @PublishedApi internal val store = ViewModelStore()
    @PublishedApi internal var count = 0

    inline fun <reified T : ViewModel> make(noinline create: () -> T): T =
        ViewModelProvider(store, viewModelFactory { initializer { create() } })["vm${count++}", T::class.java]

    override fun after() = store.clear()
}
