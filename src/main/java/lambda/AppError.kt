package lambda

/**
 * The app's errors, one sealed hierarchy. [code] is the server's error code (the remote layer throws [Coded] for
 * HTTP errors) or one of the app's own codes; [ErrorMapper] turns it into the texts of an error dialog.
 */
sealed class AppError(val code: Int, override val message: String, cause: Throwable?) : Exception(message, cause) {
    /**
     * Coded carries the server's error code for an HTTP error.
     */
    class Coded(code: Int, message: String, cause: Throwable?) : AppError(code, message, cause)
    class Custom(code: Int, message: String, cause: Throwable?) : AppError(code, message, cause)
    class Internal(code: Int, message: String, cause: Throwable?) : AppError(code, message, cause)
    class General(code: Int, message: String, cause: Throwable?) : AppError(code, message, cause)
    class Unexpected(code: Int, message: String, cause: Throwable?) : AppError(code, message, cause)
    class VerificationException(code: Int, message: String, cause: Throwable?) : AppError(code, message, cause)
    class ExamException(code: Int, message: String, cause: Throwable?) : AppError(code, message, cause)
    class NetworkException(code: Int, message: String, cause: Throwable?) : AppError(code, message, cause)

    /**
     * All three conversions give the same ErrorInfo from ErrorMapper.
     */
    fun toErrorInfo() = ErrorMapper.map(this)
    fun toErrorResult() = toErrorInfo()
    fun toErrorData() = toErrorInfo()

    /**
     * An error mapped to NO_DIALOG shows no dialog at all in showContentError.
     */
    companion object {
        /** Codes of the app itself (the server's codes pass through unchanged). */
        const val NO_DIALOG = -2
        const val UNKNOWN = -1
        const val NO_CONNECTION = 2001
        /** The server no longer accepts the session (the token is unknown or revoked): the user must sign in again. */
        const val SESSION_EXPIRED = 3001
    }
}

/**
 * The name some callers use for [AppError]: a type alias cannot reach nested classes, so each subclass is reached
 * through a function of the same name.
 */
@Suppress("FunctionName")
object AppException {
    /**
     * Each function builds the AppError subclass of the same name, so a catch of AppError.Coded
     * also catches what AppException.Coded builds. Unexpected has no function here; build it
     * through AppError.Unexpected.
     */
    fun Coded(code: Int, message: String, cause: Throwable?) = AppError.Coded(code, message, cause)
    fun Custom(code: Int, message: String, cause: Throwable?) = AppError.Custom(code, message, cause)
    fun Internal(code: Int, message: String, cause: Throwable?) = AppError.Internal(code, message, cause)
    fun General(code: Int, message: String, cause: Throwable?) = AppError.General(code, message, cause)
    fun VerificationException(code: Int, message: String, cause: Throwable?) =
        AppError.VerificationException(code, message, cause)
    fun ExamException(code: Int, message: String, cause: Throwable?) = AppError.ExamException(code, message, cause)
    fun NetworkException(code: Int, message: String, cause: Throwable?) = AppError.NetworkException(code, message, cause)
}
