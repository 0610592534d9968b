/*
 * Builds a two-button confirmation dialog. The setters record the texts, colours, cancelability
 * and quit action, and create() assembles an AlertDialog from them, so the setters must be called
 * before create(). Continue only dismisses the dialog; quit runs the stored action.
 */
package lambda

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import androidx.appcompat.app.AlertDialog

/** Asks before leaving a lesson, exam or checklist: continue stays, quit runs the given action. */
class QuitDialog(private val context: Context, private val title: String, private val description: String) {
    private var cancelable = true
    private var continueText = ""
    private var continueColor = SessionStore.DEFAULT_BRAND_COLOR
    private var quitText = ""
    private var quitColor = SessionStore.DEFAULT_BRAND_COLOR
    private var onQuit: () -> Unit = {}

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun setContinueButton(text: String, brandColor: String) {
        continueText = text
        continueColor = brandColor
    }

    fun setQuitButton(text: String, brandColor: String, action: () -> Unit) {
        quitText = text
        quitColor = brandColor
        onQuit = action
    }

    fun create(): Dialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(description)
        .setCancelable(cancelable)
        .setNegativeButton(continueText, null)
        .setPositiveButton(quitText) { _, _ -> onQuit() }
        .create().apply {
            // Button colours are set once the dialog shows, because AlertDialog's buttons exist
            // only from then on. A colour string that Color.parseColor cannot read throws here.
            setOnShowListener {
                getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(continueColor))
                getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(quitColor))
            }
        }
}
