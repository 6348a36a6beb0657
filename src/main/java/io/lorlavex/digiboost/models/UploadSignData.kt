package io.lorlavex.digiboost.models

/**
 * The data object of the signed-XML upload response; nothing reads its fields.
 */
class UploadSignData
