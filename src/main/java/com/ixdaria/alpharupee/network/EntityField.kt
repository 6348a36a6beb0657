package com.ixdaria.alpharupee.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * One field on an entity record, sent as a data type, a JSON value and a PII flag.
 * Supports string, number, bool and null values.
 */
@Serializable
data class EntityField(
    val dataType: String,
    val value: JsonElement,
    val piiData: Boolean = false,
)

/** Builds an [EntityField]; a `null` [value] yields a null-valued field rather than omitting it. */
fun entityField(dataType: String, value: String?, piiData: Boolean = false): EntityField =
    EntityField(dataType, value?.let { JsonPrimitive(it) } ?: JsonNull, piiData)

/**
 * Numbers stay JSON numbers and are written unquoted; a null number becomes JsonNull, so the field
 * is still sent.
 */
fun entityField(dataType: String, value: Number?, piiData: Boolean = false): EntityField =
    EntityField(dataType, value?.let { JsonPrimitive(it) } ?: JsonNull, piiData)

/**
 * Booleans are written as JSON true or false, not as strings; null again yields an explicit null
 * value.
 */
fun entityField(dataType: String, value: Boolean?, piiData: Boolean = false): EntityField =
    EntityField(dataType, value?.let { JsonPrimitive(it) } ?: JsonNull, piiData)

/** A null-valued field, sent with an explicit `"value":null`. */
fun entityFieldNull(dataType: String, piiData: Boolean = false): EntityField =
    EntityField(dataType, JsonNull, piiData)
