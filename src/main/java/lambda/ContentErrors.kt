package lambda

import android.app.Activity
import androidx.fragment.app.Fragment
import com.daltaza.R

/**
 * Shows the error dialog of a content screen. OK closes the screen when [close] is set; on a
 * blocking code (the session has ended) it leads to sign-in.
 */
fun Fragment.showContentError(error: Throwable, close: Boolean) {
    val info = ErrorMapper.map(error)
    // With NO_DIALOG nothing is shown, and the screen stays open even when close is set.
    if (info.code == AppError.NO_DIALOG) return
    // The code is shown after the app's prefix only when showCode is set.
    AppDialog(requireContext(), getString(info.titleRes), getString(info.messageRes),
        if (info.showCode) ErrorPrefix.prefix() + info.code else null)
        .setCancelable(false)
        .setPositiveButton(R.string.error_option_ok,
            if (info.code in ErrorDialogBuilder.BLOCKING_CODES) ErrorOkAction(this)
            else ({ if (close) activity?.finish() }))
        .create().show()
}

/** The loading dialog of the exam screen's activity. */
class ActivityHelper(activity: Activity) {
    /**
     * Lazy, so the dialog is built the first time it is used.
     */
    private val dialog by lazy { LoadingDialog(activity) }
    /**
     * Reading isLoading before any show also builds the dialog.
     */
    val isLoading get() = dialog.isShowing

    fun showLoading() = dialog.show()

    fun hideLoading() = dialog.dismiss()
}
