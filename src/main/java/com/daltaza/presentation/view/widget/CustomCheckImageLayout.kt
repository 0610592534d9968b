/*
 * Builds a vertical, clickable option from an image of fixed height over a centred label, with
 * margin_8 margins and padding. setThemeColor installs a background and a text colour keyed on the
 * selected state, so whoever toggles isSelected decides which look shows. The constructor applies
 * #024D80, so an option is styled before any theme is set.
 */
package com.daltaza.presentation.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.daltaza.R

/** An exam option: an image over a label, framed in the theme colour while it is selected. */
class CustomCheckImageLayout(context: Context) : LinearLayout(context) {

    val imageView = AppCompatImageView(context)
    val textView = AppCompatTextView(context)

    init {
        orientation = VERTICAL
        isClickable = true
        val margin = resources.getDimensionPixelSize(R.dimen.margin_8)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, margin, 0, margin)
        }
        setPadding(margin, margin, margin, margin)
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.content_option_image)))
        textView.gravity = Gravity.CENTER
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setThemeColor("#024D80")
    }

    /** @param color "#RRGGBB" */
    fun setThemeColor(color: String) {
        val radius = resources.getDimensionPixelSize(R.dimen.margin_8).toFloat()
        val stroke = resources.getDimensionPixelOffset(R.dimen.size_hg_1)
        val selected = GradientDrawable().apply {
            cornerRadius = radius
            // The selected frame is twice as thick as the unselected one.
            setStroke(stroke * 2, Color.parseColor(color))
            // Puts alpha 0x16 before the RGB digits for a faint fill, so "#024D80" becomes
            // "#16024D80". Only the "#RRGGBB" form gives the eight digits that parseColor reads as
            // ARGB.
            setColor(Color.parseColor("#16" + color.substring(1)))
        }
        val unselected = GradientDrawable().apply {
            cornerRadius = radius
            setStroke(stroke, ContextCompat.getColor(context, R.color.colorBorderCheckButton))
            setColor(ContextCompat.getColor(context, R.color.colorWhite))
        }
        background = StateListDrawable().apply {
            // The selected state is added before the empty catch-all, because a StateListDrawable
            // uses the first state that matches.
            addState(intArrayOf(android.R.attr.state_selected), selected)
            addState(intArrayOf(), unselected)
        }
        // The same order applies to the text: the theme colour when selected, and
        // colorTextCheckButton otherwise.
        textView.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(Color.parseColor(color), ContextCompat.getColor(context, R.color.colorTextCheckButton))))
    }
}
