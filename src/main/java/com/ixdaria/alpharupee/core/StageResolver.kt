/*
 * Picks the stage a user should resume at from a saved entity: the first stage in enum order that
 * is not finished, else COMPLETED. Most stages count as finished when their widget metadata status
 * is COMPLETED. The bank account and e-sign stages also read the entity status and a nested
 * isVerified flag.
 */
package com.ixdaria.alpharupee.core

import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import com.ixdaria.alpharupee.verification.data.dto.WidgetMeta
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

object StageResolver {
    fun resumeStage(entity: EntitySaveResponse?): AppStage {
        val meta: Map<String, WidgetMeta> = entity?.widgetMetadata ?: emptyMap()
        // Uppercased so the status checks ignore case; a null entity gives a null status.
        val status = entity?.status?.uppercase()

        // For example, with PAN and AADHAAR COMPLETED and SELFIE absent from the metadata, this
        // returns SELFIE, while a null entity returns PAN.
        return AppStage.entries.firstOrNull { stage ->
            when (stage) {
                AppStage.COMPLETED -> false
                // Bank account step is only done once it is *verified*, not merely submitted.
                AppStage.BANK_ACCOUNT -> !bankAccountVerified(entity)
                // e-sign is pending once the bank account is verified and the loan is not yet
                // signed, active or disbursed.
                AppStage.ESIGN -> bankAccountVerified(entity) &&
                    status != "DISBURSED" && status != "ACTIVE" && status != "SIGNED"
                else -> meta[stage.widgetKey]?.widgetStatus != "COMPLETED"
            }
        } ?: AppStage.COMPLETED
    }

    private fun bankAccountVerified(entity: EntitySaveResponse?): Boolean {
        val meta = entity?.widgetMetadata ?: emptyMap()
        if (meta[AppStage.BANK_ACCOUNT.widgetKey]?.widgetStatus != "COMPLETED") return false
        // Follows data.alrpBankAccount.alrpBankAccount.bankAccount, and any missing or non-object
        // level yields null.
        val bankAccount = ((entity?.data?.get("alrpBankAccount") as? JsonObject)
            ?.get("alrpBankAccount") as? JsonObject)
            ?.get("bankAccount") as? JsonObject
        val isVerified = (bankAccount?.get("isVerified") as? JsonObject)
            ?.get("value") as? JsonPrimitive
        // A missing, non-boolean or false value all give false.
        return isVerified?.booleanOrNull == true
    }
}
