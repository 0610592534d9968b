/*
 * Builds an AlertDialog with the image as icon, the message as title and the sub-message as body,
 * plus one OK button that runs the confirm callback.
 */
package lambda

import android.app.Dialog
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import com.daltaza.R

/** An alert with an image, a message and a sub-message, closed by its confirm button. */
class CustomAlertDialog(
    private val context: Context,
    private val message: String,
    private val subMessage: String,
    @DrawableRes private val image: Int
) {
    private var cancelable = true
    private var onConfirm: () -> Unit = {}

    fun setCancelable(cancelable: Boolean) { this.cancelable = cancelable }

    fun setOnConfirmListener(listener: () -> Unit) { onConfirm = listener }

    /**
     * Cancelability and the confirm callback must be set before this call; later changes do not
     * reach a dialog already built.
     */
    fun create(): Dialog = AlertDialog.Builder(context)
        .setIcon(image)
        .setTitle(message)
        .setMessage(subMessage)
        .setCancelable(cancelable)
        .setPositiveButton(R.string.general_ok) { _, _ -> onConfirm() }
        .create()
}
