/*
 * An image view that, when enabled, reshapes the size the base view measured so that width and
 * height keep a fixed ratio. The ratio, the on/off switch and the mode are read once from XML
 * attributes. onMeasure applies the ratio after the normal measure pass. The setters ask for a new
 * layout so the next pass uses the new values.
 */
package com.daltaza.presentation.view.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.daltaza.R

class CustomAspectRatioImage @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private var aspectRatio: Float
    private var enableAspectRatio: Boolean
    private var measurementMode: Int

    companion object {
        private const val ASPECT_RATIO_HEIGHT_BIAS = 1
        private const val ASPECT_RATIO_WIDTH_BIAS = 2
    }

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomAspectRatioImage)

        aspectRatio =
            typeArray.getFloat(R.styleable.CustomAspectRatioImage_aspectRatio, 1.0f)
        enableAspectRatio =
            typeArray.getBoolean(R.styleable.CustomAspectRatioImage_enableAspectRatio, false)
        measurementMode =
            typeArray.getInt(R.styleable.CustomAspectRatioImage_measurementMode, 1)

        typeArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!enableAspectRatio) {
            return
        }

        var width: Int
        var height: Int

        // Mode 1 keeps the measured width and derives the height: width 300 with ratio 1.5 gives
        // height 200. Mode 2 keeps the measured height and derives the width: height 200 gives
        // width 300. Any other mode value throws.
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

    fun setAspectRation(aspectRatio: Float) {
        this.aspectRatio = aspectRatio
        if (enableAspectRatio) {
            requestLayout()
        }
    }

    fun setEnableAspectRatio(enable: Boolean) {
        this.enableAspectRatio = enable
        requestLayout()
    }
}
