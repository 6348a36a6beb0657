/*
 * Lets an amount arrive as a JSON number or as a numeric string, and always writes it back as a
 * number.
 */
package com.ixdaria.alpharupee.loan.data.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads an amount sent either as a JSON number (1500.5) or as a numeric string ("1500.5").
 */
object FlexibleDoubleSerializer : KSerializer<Double> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FlexibleDouble", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Double) = encoder.encodeDouble(value)

    override fun deserialize(decoder: Decoder): Double {
        // Decoders other than JSON fall back to a plain double read.
        val input = decoder as? JsonDecoder ?: return decoder.decodeDouble()
        // Both 1500.5 and " 1500.5 " give content 1500.5. JSON null or non-numeric text throws
        // NumberFormatException.
        return input.decodeJsonElement().jsonPrimitive.content.trim().toDouble()
    }
}
