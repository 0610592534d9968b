/*
 * A text field with a bottom-line background whose tint and text colour show either a theme colour
 * or an answer result. Construction reads enableFill, then applies defaults that set a theme
 * colour and the neutral status. setAnswerStatus swaps the background drawable and applies the
 * correct or wrong colour. setThemeColor stores the colour that the neutral status reuses.
 */
package com.daltaza.presentation.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.daltaza.R

class CustomFillEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    private var themeColor = "#FF3B30"
    private var enableFill: Boolean

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFillEditText)

        enableFill = typeArray.getBoolean(R.styleable.CustomFillEditText_enableFill, false)

        typeArray.recycle()

        applyDefaults()
    }

    /**
     * Set the default values
     */
    private fun applyDefaults() {
        setBackgroundResource(R.drawable.background_bottom_line_neutral)
        setThemeColor("#CCFF10")
        setAnswerStatus(0)

        val margin = context.resources.getDimensionPixelOffset(R.dimen.margin_hg_5)
        setPadding(0, margin, 0, margin)

        setIncludeFontPadding(false)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
    }

    /**
     * Set the answer status of the field
     *
     * @param status {Integer} Indicates the status of the item: 0 no answer, 1 correct, 2 wrong
     */
    fun setAnswerStatus(status: Int) {
        // Status values other than 0, 1 and 2 match no branch and leave the background and colours
        // unchanged.
        when(status) {
            0 -> {
                setBackgroundResource(R.drawable.background_bottom_line_neutral)
                // Neutral reuses the stored theme colour, so setThemeColor has to run first for a
                // new colour to show here; parseColor throws on a string it cannot parse.
                backgroundTintList = ColorStateList.valueOf(Color.parseColor(themeColor))
                setTextColor(ContextCompat.getColor(context, R.color.colorTextCheckButton)) // Default color
            }
            1 -> {
                setBackgroundResource(R.drawable.background_bottom_line_correct)
                backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorCorrectAnswer))
                setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorCorrectAnswer)))
            }
            2 -> {
                setBackgroundResource(R.drawable.background_bottom_line_wrong)
                backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWrongAnswer))
                setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWrongAnswer)))
            }
        }
    }

    /**
     * Set the color of the field
     *
     * @param color {String} Must be the color of the theme
     */
    fun setThemeColor(color: String) {
        themeColor = color

        // Only the tint and text colour change and the current background drawable is kept, so a
        // field in the correct or wrong status keeps that drawable but takes the theme tint.
        backgroundTintList = ColorStateList.valueOf(Color.parseColor(color))
        setTextColor(ContextCompat.getColor(context, R.color.colorTextCheckButton)) // Default color
    }
}
