/*
 * Gives the error-code prefix text from the app's string resources; every other method here, the
 * type aliases and the top-level function return the same string through prefix.
 */
package lambda

import com.daltaza.application.Application
import com.daltaza.R

/** The text shown before an error's code in an error dialog (a string resource). */
object ErrorCodeFormat {
    /**
     * Resolved anew on every call rather than cached.
     */
    fun prefix(): String = Application.instanceV2.getString(R.string.error_code_prefix)
    fun getPrefix() = prefix()
    fun codePrefix() = prefix()
    fun detailPrefix() = prefix()
    fun detailsPrefix() = prefix()
    fun errorCodePrefix() = prefix()
}

/**
 * Extra names for the same object; they add no behaviour.
 */
typealias ErrorPrefix = ErrorCodeFormat
typealias ErrorFormat = ErrorCodeFormat
typealias ErrorFormatter = ErrorCodeFormat
typealias ErrorCodes = ErrorCodeFormat
typealias ErrorCode = ErrorCodeFormat
typealias ErrorMessages = ErrorCodeFormat
typealias ErrorTexts = ErrorCodeFormat
typealias DialogTexts = ErrorCodeFormat
typealias ErrorCodeFormatter = ErrorCodeFormat
typealias ErrorCodeLabel = ErrorCodeFormat

fun errorCodePrefix() = ErrorCodeFormat.prefix()
