package lambda

import com.daltaza.R
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * What an error dialog shows: title, message and button string ids (0 = none), the error code, and whether the
 * code is shown after the error-code prefix. Callers read it under several names; those are the delegates below.
 */
data class ErrorInfo(
    val titleRes: Int,
    val messageRes: Int,
    val code: Int,
    val positiveButton: Int,
    val negativeButton: Int,
    val showCode: Boolean
) {
    /**
     * Read-only aliases. Going by the code, buttonRes and actionRes give the positive button, and
     * extraRes and neutralRes give the negative one.
     */
    val title get() = titleRes
    val message get() = messageRes
    val descriptionRes get() = messageRes
    val showErrorCode get() = showCode
    val showPrefix get() = showCode
    val showDetails get() = showCode
    val positiveText get() = positiveButton
    val negativeText get() = negativeButton
    val positiveOption get() = positiveButton
    val negativeOption get() = negativeButton
    val buttonRes get() = positiveButton
    val extraRes get() = negativeButton
    val actionRes get() = positiveButton
    val neutralRes get() = negativeButton

    /**
     * hasCode() returns showCode, not whether code is non-zero.
     */
    fun titleRes() = titleRes
    fun messageRes() = messageRes
    fun code() = code
    fun showCode() = showCode
    fun hasCode() = showCode
    fun positiveRes() = positiveButton
    fun negativeRes() = negativeButton
    fun positiveButtonRes() = positiveButton
    fun negativeButtonRes() = negativeButton
}

typealias ErrorData = ErrorInfo
typealias ErrorResult = ErrorInfo
typealias ErrorModel = ErrorInfo
typealias ErrorDialogData = ErrorInfo
typealias UiError = ErrorInfo
typealias ErrorState = ErrorInfo

/** The one mapping from a [Throwable] to the dialog it shows, chosen by the error's code. */
object ErrorMapper {
    /**
     * A code missing from this map gets the general title and description.
     */
    private val texts = mapOf(
        1010 to (R.string.error_title_1010 to R.string.error_description_1010),
        1011 to (R.string.error_title_1011 to R.string.error_description_1011),
        1013 to (R.string.error_title_1013 to R.string.error_description_1013),
        AppError.NO_CONNECTION to (R.string.error_title_2001 to R.string.error_description_2001),
        AppError.SESSION_EXPIRED to (R.string.error_title_3001 to R.string.error_description_3001),
        3101 to (R.string.error_title_3101 to R.string.error_message_no_content),
        3313 to (R.string.error_title_3313 to R.string.error_description_3313),
        3314 to (R.string.error_title_3314 to R.string.error_description_3314)
    )

    /** Codes whose positive button acts (3313: wrong password, verify with a code instead; 3314: update the password); they may be cancelled. */
    private val actions = mapOf(3313 to R.string.error_option_verify, 3314 to R.string.error_option_update_password)

    fun map(error: Throwable): ErrorInfo {
        // AppError is tested first, so an AppError keeps its own code even if it is also an
        // IOException or a cancellation.
        val code = when (error) {
            is AppError -> error.code
            is CancellationException -> AppError.NO_DIALOG
            is IOException -> AppError.NO_CONNECTION
            else -> AppError.UNKNOWN
        }
        val (title, message) = texts[code] ?: (R.string.error_title_general to R.string.error_description_general)
        val action = actions[code]
        // Without an action the dialog has only OK, with negative 0 meaning no button; with an
        // action it gets that label plus Cancel. The code is shown only for codes above zero.
        return ErrorInfo(
            title, message, code,
            action ?: R.string.error_option_ok,
            if (action != null) R.string.error_option_cancel else 0,
            code > 0
        )
    }

    /**
     * Aliases of map.
     */
    fun fromException(error: Throwable) = map(error)
    fun fromError(error: Throwable) = map(error)
    fun fromThrowable(error: Throwable) = map(error)
}

typealias ErrorDialogMapper = ErrorMapper
typealias UiErrorMapper = ErrorMapper
typealias ErrorStateMapper = ErrorMapper

/**
 * toAppError returns an ErrorInfo, the same as the other two.
 */
fun Throwable.toErrorInfo() = ErrorMapper.map(this)
fun Throwable.toAppError() = ErrorMapper.map(this)
fun parseError(error: Throwable) = ErrorMapper.map(error)
