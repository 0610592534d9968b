package com.daltaza.presentation.view.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.daltaza.R

class CustomNPSBarLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var showLabels: Boolean
    private var scale: Int = 0
    private var textSize: Float = 12F
    private var itemCount: Int = 11
    private var itemWidth: Int = 0
    private var labels: ArrayList<String>? = null
    private var themeColor: String = "#19AA12"
    private var changeListener: CustomNumberPicker.SelectionChangeListener? = null

    val customNumberPicker: CustomNumberPicker

    /**
     * The picker exists from construction, so setup can configure it before buildLayout adds it.
     * Attribute index 0 controls the labels row.
     */
    init {
        customNumberPicker = CustomNumberPicker(context)

        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomNPSBarLayout)

        showLabels = typeArray.getBoolean(R.styleable.CustomNPSBarLayout_showLabels, false)

        typeArray.recycle()
    }

    /**
     * Create a label to show below the NPS numbers
     *
     * @param id Integer destined for the ID and reference the description text
     * @return TextView configured with the label
     */
    private fun createLabel(id: Int): TextView {
        // Labels use the same width as picker items so each one sits under its number. The id
        // doubles as the index into labels, so labels need at least scale + 1 entries when they
        // are shown.
        val layoutParams = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        return TextView(context).apply {
            text = labels?.get(id)
            setId(id)
            setTextColor(resources.getColor(R.color.colorDotInactive))
            gravity = Gravity.CENTER
            typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, this@CustomNPSBarLayout.textSize)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setLayoutParams(layoutParams)
        }
    }

    /**
     * Method used to edit the custom NPS bar layout
     *
     * @param themeColor {String} Main color of the theme
     * @param scale {Integer} Highest number of the scale
     * @param labels {List<String>} Optional list of descriptions
     * @param listener {CustomNumberPicker.SelectionChangeListener} Listen to the changes of the NPS
     */
    fun setup(themeColor: String, scale: Int, labels: ArrayList<String>?, listener: CustomNumberPicker.SelectionChangeListener) {
        // The listener goes straight to the picker. changeListener is not set here.
        this.scale = scale
        this.themeColor = themeColor
        this.labels = labels

        customNumberPicker.setThemeColor(themeColor)
        customNumberPicker.setMaxNumber(scale)
        customNumberPicker.setSelectionChangeListener(listener)
    }

    /**
     * Add all the elements to the layout
     */
    fun buildLayout() {
        orientation = VERTICAL

        val margin = resources.getDimensionPixelOffset(R.dimen.margin_40)
        // The width is split into itemCount (11) slots whatever the scale. For example, a 1080 px
        // screen with a 120 px margin gives (1080 - 240) / 11 = 76 px per item, using integer
        // division.
        itemWidth = (context.resources.displayMetrics.widthPixels - (margin * 2)) / itemCount

        val horizontalMargin =
            context.resources.getDimensionPixelSize(R.dimen.margin_hg_4)
        val verticalMargin =
            context.resources.getDimensionPixelSize(R.dimen.margin_hg_2)

        // This one instance is shared by this layout, linearLayout and horizontalLayout, so all
        // three get the same margins.
        val layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
            setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin)
        }
        setLayoutParams(layoutParams)
        setGravity(Gravity.CENTER)

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = HORIZONTAL
        linearLayout.setLayoutParams(layoutParams)
        linearLayout.setGravity(Gravity.CENTER)

        // The item width has to be set before buildItems so the items are created at that size.
        customNumberPicker.setItemWidth(itemWidth)
        customNumberPicker.buildItems()

        // Remove from parents
        if (customNumberPicker.parent != null) {
            val pickerParent = customNumberPicker.parent as ViewGroup
            pickerParent.removeView(this.customNumberPicker)
        }
        removeAllViews()

        // Create layouts and add them in a container
        linearLayout.addView(customNumberPicker)

        // Add all the elements to the linear layout
        // If we need to show the labels under each item
        if (showLabels) {
            val horizontalLayout = LinearLayout(context)
            horizontalLayout.orientation = HORIZONTAL
            horizontalLayout.setLayoutParams(layoutParams)
            horizontalLayout.setGravity(Gravity.CENTER)

            // Label views are created only if at least one label is non-empty, otherwise an empty
            // row is still added.
            val nonEmptyLabels = labels?.filter { it.isNotEmpty() }

            if (nonEmptyLabels != null && !nonEmptyLabels.isEmpty()) {
                // The range is inclusive, so scale + 1 labels are created, indices 0 through
                // scale.
                for (i in 0..scale) {
                    horizontalLayout.addView(createLabel(i))
                }
            }

            addView(linearLayout)
            addView(horizontalLayout)
        } else {
            addView(linearLayout)
        }
    }

    fun setChangeListener(listener: CustomNumberPicker.SelectionChangeListener) {
        this.changeListener = listener
    }

    fun setLabels(labels: ArrayList<String>?) {
        this.labels = labels
    }

    /**
     * This only stores the value. The picker keeps the maximum passed to setup until setup is
     * called again.
     */
    fun setScale(scale: Int) {
        this.scale = scale
    }

    fun setThemeColor(color: String) {
        this.themeColor = color
    }
}
