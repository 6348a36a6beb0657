package io.lorlavex.digiboost.models

/**
 * The data object of the sure-sign response; nothing reads its fields.
 */
class SureSignData
