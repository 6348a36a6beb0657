/*
 * Adds a once() factory to Delegates that returns a property delegate which must be set exactly
 * once before it is first read.
 */
package io.lorlavex.digiboost.utils

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T : Any> Delegates.once(): ReadWriteProperty<Any?, T> {
    return object : ReadWriteProperty<Any?, T> {
        /**
         * Null marks the unset state; T is bound to Any, so a stored value can never be mistaken
         * for unset.
         */
        private var value: T? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // Reading before any set throws IllegalStateException that names the property.
            return value ?: error("Property ${property.name} should be initialized before get.")
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // A second set throws IllegalStateException even if the new value equals the stored
            // one.
            check(this.value == null) { "Property ${property.name} cannot be set more than once." }
            this.value = value
        }
    }
}
