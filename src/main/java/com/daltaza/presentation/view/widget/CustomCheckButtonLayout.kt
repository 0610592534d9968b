package com.daltaza.presentation.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.daltaza.R

class CustomCheckButtonLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var aspectRatio: Float
    private var enableAspectRatio: Boolean
    private var measurementMode: Int
    private var checkValue: Int
    private var themeColor = "#FF3B30"
    private var alphaColor = "#16"
    private val imageView: AppCompatImageView
    private val textView: AppCompatTextView
    private val imageViewId = 1
    private val textViewId = 2

    companion object {
        private const val ASPECT_RATIO_HEIGHT_BIAS = 1
        private const val ASPECT_RATIO_WIDTH_BIAS = 2
    }

    /**
     * Attribute indices: 0 is the ratio, 1 enables it, 3 is checkValue and 4 is measurementMode.
     * The mode and value both default to 1.
     */
    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckButtonLayout)

        aspectRatio =
            typeArray.getFloat(R.styleable.CustomCheckButtonLayout_aspectRatio, 1.0f)
        enableAspectRatio =
            typeArray.getBoolean(R.styleable.CustomCheckButtonLayout_enableAspectRatio, false)
        measurementMode =
            typeArray.getInt(R.styleable.CustomCheckButtonLayout_measurementMode, 1)
        checkValue =
            typeArray.getInt(R.styleable.CustomCheckButtonLayout_checkValue, 1)

        typeArray.recycle()

        // Initialization of views
        imageView = AppCompatImageView(context)
        textView = AppCompatTextView(context)

        // This must run after both child views exist, because setThemeColor tints imageView and
        // textView.
        initViews()
    }

    /**
     * Configure the layout and create all the views
     */
    private fun initViews() {
        orientation = VERTICAL

        imageView.id = imageViewId
        textView.id = textViewId

        // Defines the layout parameters of the views.
        // All views are vertically centered and horizontally centered
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }

        // Define the default texts and images
        if (checkValue == 1) {
            imageView.setImageResource(R.drawable.vector_yes_check_icon)
            textView.text = context.getString(R.string.general_yes)
        } else {
            imageView.setImageResource(R.drawable.vector_no_check_icon)
            textView.text = context.getString(R.string.general_no)
        }

        // Set image color and text
        imageView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorIconCheckButton))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorTextCheckButton))
        // The selected-state colour lists built here replace the fixed tint and text colour above,
        // so the icon and text follow the selected state as the background does.
        setThemeColor(themeColor)

        imageView.layoutParams = layoutParams
        textView.layoutParams = layoutParams

        // Add all the elements to the layout
        addView(imageView)
        addView(textView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!enableAspectRatio) {
            return
        }

        val width: Int
        val height: Int

        when (measurementMode) {
            ASPECT_RATIO_HEIGHT_BIAS -> {
                width = measuredWidth
                height = (width / aspectRatio).toInt()
            }
            ASPECT_RATIO_WIDTH_BIAS -> {
                height = measuredHeight
                width = (height * aspectRatio).toInt()
            }
            else -> throw IllegalStateException("Unknown measurement with ID $measurementMode")
        }
        setMeasuredDimension(width, height)
    }

    /**
     * When the user presses the button
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The view's own handling clicks on release, and not for a cancelled press.
        val handled = super.onTouchEvent(event)

        if (event?.action == MotionEvent.ACTION_DOWN) {
            // A touch only ever selects the button. Clearing the selection is left to callers
            // through isSelected.
            if (isEnabled && !isSelected) {
                isSelected = true
            }
        }

        return handled
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * Set the text of the label
     *
     * @param value {String} Text of the label
     */
    fun setTextLabel(value: String) {
        textView.text = value
    }

    /**
     * Set the button color and its states
     *
     * @param color {String} Hex value of the color
     */
    fun setThemeColor(color: String) {
        // The colour must be "#RRGGBB". The fill becomes alphaColor followed by the six digits, so
        // "#FF3B30" gives "#16FF3B30", a mostly transparent fill. With an eight-digit colour the
        // fill string is too long and Color.parseColor throws IllegalArgumentException.
        themeColor = color

        val radius = resources.getDimensionPixelSize(R.dimen.margin_8)
        val curveRadius = radius.toFloat()
        val strokeWidth = resources.getDimensionPixelOffset(R.dimen.size_hg_1)

        // Edit the background when it is checked and when it is not
        val stateListDrawable = StateListDrawable()

        // Background - Selected
        val selectedDrawable = GradientDrawable()
        selectedDrawable.cornerRadius = curveRadius
        selectedDrawable.setStroke(strokeWidth, Color.parseColor(themeColor))
        val fillColor = alphaColor + themeColor.substring(1, color.length)

        selectedDrawable.setColor(Color.parseColor(fillColor))

        // Background - Unselected
        val unselectedDrawable = GradientDrawable()
        unselectedDrawable.cornerRadius = curveRadius
        unselectedDrawable.setStroke(strokeWidth, ContextCompat.getColor(context, R.color.colorBorderCheckButton))
        unselectedDrawable.setColor(ContextCompat.getColor(context, R.color.colorWhite))

        // The selected state is added first, so a selected view matches it before the negated
        // state.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_selected), unselectedDrawable)
        background = stateListDrawable

        // Colorize the texts and the image icon
        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected))
        val imageColors = intArrayOf(
            Color.parseColor(themeColor),
            ContextCompat.getColor(context, R.color.colorIconCheckButton) // Default color
        )
        val textColors = intArrayOf(
            Color.parseColor(themeColor),
            ContextCompat.getColor(context, R.color.colorTextCheckButton) // Default color
        )
        imageView.imageTintList = ColorStateList(states, imageColors)
        textView.setTextColor(ColorStateList(states, textColors))
    }
}
