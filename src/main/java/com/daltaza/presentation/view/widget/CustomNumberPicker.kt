/*
 * Lays out one centred TextView per number from 0 to maxNumber and marks the picked one with an
 * oval in the theme colour. The setters only store values, and buildItems must run after them to
 * rebuild the row and reapply the selection silently. A tap selects a number and notifies the
 * listener.
 */
package com.daltaza.presentation.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daltaza.R

/** A row of the numbers 0..max; a tap picks one, shown in the theme colour. */
class CustomNumberPicker(context: Context) : LinearLayout(context) {

    fun interface SelectionChangeListener {
        fun onSelectionChanged(value: Int)
    }

    private var themeColor = "#19AA12"
    private var maxNumber = 10
    private var itemWidth = LayoutParams.WRAP_CONTENT
    private var listener: SelectionChangeListener? = null
    /**
     * -1 means nothing is picked; no child has that index, so every item shows as unpicked.
     */
    var selectedNumber = -1
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setThemeColor(color: String) {
        themeColor = color
    }

    fun setMaxNumber(max: Int) {
        maxNumber = max
    }

    fun setItemWidth(width: Int) {
        itemWidth = width
    }

    fun setSelectionChangeListener(listener: SelectionChangeListener) {
        this.listener = listener
    }

    fun buildItems() {
        removeAllViews()
        // The range is inclusive, so the default max of 10 gives 11 items.
        for (number in 0..maxNumber) {
            addView(TextView(context).apply {
                text = number.toString()
                gravity = Gravity.CENTER
                setOnClickListener { select(number) }
            }, LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT))
        }
        // Keeps the selection across rebuilds without notifying. If max shrank below it, nothing
        // is highlighted but selectedNumber keeps its old value.
        select(selectedNumber, false)
    }

    private fun select(number: Int, notify: Boolean = true) {
        selectedNumber = number
        for (index in 0 until childCount) {
            (getChildAt(index) as TextView).apply {
                // A child's index equals its number, because the items are added in order from 0.
                val picked = index == number
                background = if (picked) GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor(themeColor))
                } else null
                setTextColor(if (picked) ContextCompat.getColor(context, R.color.colorWhite)
                else ContextCompat.getColor(context, R.color.colorDotInactive))
            }
        }
        if (notify) listener?.onSelectionChanged(number)
    }
}
