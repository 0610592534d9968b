/*
 * Wraps a platform AlertDialog.Builder to make message and error dialogs: the constructor fixes
 * title, message and code, setters add buttons and cancelability, and create joins message and
 * code into one body. Every setter returns the builder for chaining, and the many alternative
 * names end in the same few builder calls. ErrorOkAction is the button action meant for blocking
 * codes: it clears the session and restarts the app from the fragment's activity.
 */
package lambda

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import androidx.fragment.app.Fragment
import com.daltaza.R

/**
 * The app's one message/error dialog: a title, a message and the error code text under it (each may be null), with
 * the buttons the screen sets. [blockingCodes] are the codes whose dialog the screens make non-cancelable, with
 * [ErrorOkAction] as its only button; callers read the set and the setters under several names (the delegates
 * below).
 */
open class ErrorDialogBuilder(
    private val context: Context,
    private val title: String? = null,
    private val message: String? = null,
    private val code: String? = null
) {
    /**
     * All setters write into this single builder; buttons and cancelability accumulate here until
     * create reads them.
     */
    private val builder = AlertDialog.Builder(context)

    /**
     * The getter gets another JVM name because its default one, getBlockingCodes, is taken by the
     * function of that name below.
     */
    @get:JvmName("blockingCodesSet")
    val blockingCodes: Set<Int> = BLOCKING_CODES
    /**
     * These properties and functions all return the shared BLOCKING_CODES set under the names
     * callers use.
     */
    val blockingErrorCodes get() = blockingCodes
    val errorCodes get() = blockingCodes
    val errorCode get() = blockingCodes
    val codes get() = blockingCodes
    val updateErrorCodes get() = blockingCodes
    val actionCodes get() = blockingCodes
    val closingCodes get() = blockingCodes
    val criticalCodes get() = blockingCodes
    val nonCancelableCodes get() = blockingCodes
    fun blockingCodes() = blockingCodes
    fun blockingErrorCodes() = blockingCodes
    fun getBlockingCodes() = blockingCodes
    fun getFatalErrorCodes() = blockingCodes
    fun exitErrorCodes() = blockingCodes
    fun nonCancelableCodes() = blockingCodes

    /**
     * Writes only the builder; the cancelable property below keeps whatever was last assigned to
     * it.
     */
    fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    /**
     * Assigning this also writes the builder; reading it reports only what was assigned here, not
     * a value given through setCancelable.
     */
    var cancelable = true
        /**
         * Renamed on the JVM so the setter does not clash with setCancelable(Boolean) above, which
         * has the same parameter list.
         */
        @JvmName("cancelableValue") set(value) {
            field = value
            builder.setCancelable(value)
        }

    /**
     * A null action still adds the button; a tap then only closes the dialog, since AlertDialog
     * buttons dismiss on click.
     */
    fun setPositiveButton(textRes: Int, onPositive: (() -> Unit)? = null) =
        apply { builder.setPositiveButton(textRes) { _, _ -> onPositive?.invoke() } }

    fun setPositiveButton(text: CharSequence, onPositive: (() -> Unit)? = null) =
        apply { builder.setPositiveButton(text) { _, _ -> onPositive?.invoke() } }

    fun setNegativeButton(textRes: Int, onNegative: (() -> Unit)? = null) =
        apply { builder.setNegativeButton(textRes) { _, _ -> onNegative?.invoke() } }

    fun setNegativeButton(text: CharSequence, onNegative: (() -> Unit)? = null) =
        apply { builder.setNegativeButton(text) { _, _ -> onNegative?.invoke() } }

    fun setNeutralButton(textRes: Int, onNeutral: (() -> Unit)? = null) =
        apply { builder.setNeutralButton(textRes) { _, _ -> onNeutral?.invoke() } }

    /**
     * Each of these delegates to a setter above; the builder holds one positive button, so setting
     * it twice keeps only the last.
     */
    fun setConfirmButton(textRes: Int, action: (() -> Unit)? = null) = setPositiveButton(textRes, action)
    fun setPositiveAction(textRes: Int, action: (() -> Unit)? = null) = setPositiveButton(textRes, action)
    fun setActionButton(textRes: Int, action: (() -> Unit)? = null) = setPositiveButton(textRes, action)
    fun setButton(textRes: Int, action: (() -> Unit)? = null) = setPositiveButton(textRes, action)
    fun setUpdateButton(textRes: Int, action: (() -> Unit)? = null) = setPositiveButton(textRes, action)
    fun setExitButton(textRes: Int, action: (() -> Unit)? = null) = setPositiveButton(textRes, action)
    fun setOkButton(textRes: Int) = setPositiveButton(textRes)
    fun setCloseButton(textRes: Int) = setPositiveButton(textRes)
    fun setDismissButton(textRes: Int) = setPositiveButton(textRes)
    fun setDefaultPositiveButton(textRes: Int) = setPositiveButton(textRes)
    fun setPositiveText(textRes: Int) = setPositiveButton(textRes)
    fun setNegativeText(textRes: Int) = setNegativeButton(textRes)
    fun setPositiveOption(textRes: Int) = setPositiveButton(textRes)
    fun setNegativeOption(textRes: Int) = setNegativeButton(textRes)
    fun setPositiveText(text: CharSequence, action: (() -> Unit)? = null) = setPositiveButton(text, action)
    fun setNegativeText(text: CharSequence) = setNegativeButton(text)
    fun setPositiveButtonText(text: CharSequence, action: (() -> Unit)? = null) = setPositiveButton(text, action)
    fun setNegativeButtonText(text: CharSequence) = setNegativeButton(text)
    /**
     * These add an OK positive button bound to the action, replacing any positive button set
     * before.
     */
    fun setOnConfirmListener(action: () -> Unit) = setPositiveButton(R.string.general_ok, action)
    fun setOnAcceptListener(action: () -> Unit) = setPositiveButton(R.string.general_ok, action)
    fun setOnConfirm(action: () -> Unit) = setPositiveButton(R.string.general_ok, action)

    /**
     * Each call builds a new dialog from the builder's current settings, setting title and body
     * again.
     */
    fun create(): Dialog {
        // Example: message "Failed" and code "E42" give "Failed", a blank line, then "E42"; a null
        // or empty code leaves just the message; with neither, the joined text is empty and the
        // body is set to null.
        val text = listOfNotNull(message, code?.takeIf { it.isNotEmpty() }).joinToString("\n\n")
        return builder.setTitle(title).setMessage(text.ifEmpty { null }).create()
    }

    fun build() = create()

    /**
     * Holds only the session-expired code; every builder's blockingCodes refers to this same set.
     */
    companion object {
        /** The error codes that end what the user is doing: the dialog cannot be dismissed, its OK acts. */
        val BLOCKING_CODES = setOf(AppError.SESSION_EXPIRED)
    }
}

/**
 * Other names for the builder, sharing all its behaviour.
 */
typealias SimpleAlertDialogBuilder = ErrorDialogBuilder
typealias CustomDialogHelper = ErrorDialogBuilder
typealias CustomDialogBuilder = ErrorDialogBuilder
typealias AlertDialogBuilder = ErrorDialogBuilder
typealias AlertBuilder = ErrorDialogBuilder
typealias MessageDialogBuilder = ErrorDialogBuilder
typealias AppDialog = ErrorDialogBuilder
typealias MessageDialog = ErrorDialogBuilder
typealias AppAlertDialog = ErrorDialogBuilder
typealias InfoDialogBuilder = ErrorDialogBuilder
typealias SuccessDialogBuilder = ErrorDialogBuilder
typealias ConfirmationDialog = ErrorDialogBuilder

/** [ErrorDialogBuilder] under the name whose callers call its code line the subtitle. */
class ErrorDialog(context: Context, title: String?, message: String?, subtitle: String?) :
    ErrorDialogBuilder(context, title, message, subtitle)

/**
 * The OK of a dialog with a blocking code: the session has ended, so it is cleared and the app starts again at its
 * launcher (which leads to sign-in), closing the screen the fragment is on.
 */
class ErrorOkAction(private val fragment: Fragment) : () -> Unit {
    /**
     * Returns early when the fragment is no longer attached to an activity, so nothing is cleared
     * or restarted.
     */
    override fun invoke() {
        val activity = fragment.activity ?: return
        // The session is cleared before restartApp is called, then the current activity is
        // finished.
        SessionStore.clear()
        IntentHelper.restartApp(activity)
        activity.finish()
    }
}

/**
 * More names for the same action class.
 */
typealias ErrorOkListener = ErrorOkAction
typealias FragmentDialogAction = ErrorOkAction
typealias ErrorDialogOkAction = ErrorOkAction
typealias UpdateAppClickListener = ErrorOkAction
typealias DismissListener = ErrorOkAction
typealias ErrorOptionOkListener = ErrorOkAction
typealias OptionsDialogOkAction = ErrorOkAction
typealias ErrorActionListener = ErrorOkAction
typealias ErrorDialogListener = ErrorOkAction
typealias ErrorDialogAction = ErrorOkAction
typealias ErrorConfirmAction = ErrorOkAction
typealias ErrorOptionAction = ErrorOkAction
typealias CriticalErrorListener = ErrorOkAction
typealias ErrorOkClickListener = ErrorOkAction
