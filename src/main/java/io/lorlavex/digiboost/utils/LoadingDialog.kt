/*
 * Wraps a Dialog showing the loading layout that the user cannot dismiss. Its sub-heading can be
 * changed while it is shown and is reset to "Loading" when it is closed.
 */
package io.lorlavex.digiboost.utils

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import io.lorlavex.digiboost.databinding.LoadingDialogBinding

class LoadingDialog(context: Context) {

    private val loadingDialog: Dialog = Dialog(context)
    private var _dialogBinding : LoadingDialogBinding ?= LoadingDialogBinding.inflate(
        LayoutInflater.from(context))
    /**
     * A non-null accessor. The private nullable field is only set at construction, so the !! here
     * cannot fail.
     */
    private val dialogBinding get() = _dialogBinding!!

    init {
        loadingDialog.setContentView(dialogBinding.root)
        // Back presses and outside taps cannot close it, so closeDialog is the only way it goes
        // away.
        loadingDialog.setCancelable(false)
        loadingDialog.setCanceledOnTouchOutside(false)
    }

    fun showDialog() {
        loadingDialog.show()
    }
    fun setMessage(message : String){
        dialogBinding.tvLoaderSubHeadText.text = message
    }

    fun closeDialog() {
        loadingDialog.dismiss()
        // The reset means the next showDialog starts with the default text unless setMessage is
        // called again.
        dialogBinding.tvLoaderSubHeadText.text = "Loading"
    }
}
