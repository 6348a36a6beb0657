/*
 * Holds the status-code table that the JSON response builders read, and a dialog that asks for
 * confirmation before leaving an unfinished process.
 */
package io.lorlavex.digiboost.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog

object Util {

    /**
     * Maps a status code to an error tag and a default text. The builders put the tag in error and
     * the text in message or client_id. Filled once in init and mutable afterwards.
     */
    val responseMap = HashMap<Int, Pair<String,String>>()

    init {
        responseMap[500] = Pair(Constants.INT_SERVER_ERROR, "Internal server error occurred")
        responseMap[501] = Pair(Constants.NSDL_ERROR,"error from nsdl while signing document")
        responseMap[433] = Pair(Constants.POPUP_CLOSED,"User closed the popup window before process completed")
        responseMap[450] = Pair(Constants.UNKNOWN_ERROR, "An error occurred")
        responseMap[422] = Pair(Constants.VERIFY_REFUSAL, "Wrong OTP")
        responseMap[403] = Pair(Constants.MAX_RETRY, " Maximum retry attempts reached. Please try again later.")
        responseMap[401] = Pair(Constants.UNAUTH_ACCESS,"Invalid Token")
        responseMap[404] = Pair(Constants.NOT_FOUND,"The requested URL not found.")
        // 200 has an empty tag, so success JSON carries error "" instead of having no error key.
        responseMap[200] = Pair("","successfully shared the document")
    }

    fun showWarningDialog(context: Context,  onConfirm: () -> Unit) {
        val builder = AlertDialog.Builder(context)

        // Cancellable, so back or an outside tap closes the dialog without calling onConfirm; only
        // Yes runs it.
        builder.setTitle("Are You Sure?")
            .setMessage("Process not completed. Are you sure you want to go back?")
            .setCancelable(true)
            .setPositiveButton("Yes") { dialog, _ ->
                onConfirm()
                // onConfirm runs before the dialog is dismissed, so anything it throws leaves the
                // dialog open.
                dialog.dismiss()
            }
            .setNegativeButton("No") { dialog, _ ->
                dialog.dismiss()
            }

        val alertDialog = builder.create()
        alertDialog.show()
    }
}
