/*
 * Checks the custom widgets in isolation. Each widget is built with a Robolectric attribute set,
 * then measured, styled or fed synthetic touch events. The tests assert the resulting size,
 * colours, selection or click count. One plain Activity per test instance supplies the context
 * and, where touch needs it, a window.
 */
package com.daltaza.presentation.view.widget

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.daltaza.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Builds an AttributeSet from attribute id and value string pairs, so each test sets only the
     * attributes it exercises.
     */
    private fun attrs(vararg pairs: Pair<Int, String>) = Robolectric.buildAttributeSet().apply {
        pairs.forEach { (attr, value) -> addAttribute(attr, value) }
    }.build()

    /**
     * EXACTLY specs force the offered size, so any other measured result comes from the widget's
     * own onMeasure.
     */
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    @Test
    fun aspectRatioImageKeepsItsRatioInBothModes() {
        val keepWidth = CustomAspectRatioImage(activity, attrs(R.attr.aspectRatio to "1.5", R.attr.enableAspectRatio to "true"))
        // In the default mode the width of 300 is kept and the height is derived as 300 / 1.5 =
        // 200, ignoring the 50 offered.
        keepWidth.measure(exactly(300), exactly(50))
        assertEquals(300 to 200, keepWidth.measuredWidth to keepWidth.measuredHeight)

        val keepHeight = CustomAspectRatioImage(activity, attrs(R.attr.aspectRatio to "1.5",
            R.attr.enableAspectRatio to "true", R.attr.measurementMode to "2"))
        // With measurementMode 2 the height of 200 is kept and the width becomes 200 × 1.5 = 300,
        // ignoring the 50 offered.
        keepHeight.measure(exactly(50), exactly(200))
        assertEquals(300 to 200, keepHeight.measuredWidth to keepHeight.measuredHeight)

        // With the ratio turned off, the widget takes the exact specs unchanged: 50 by 200.
        keepHeight.setEnableAspectRatio(false)
        keepHeight.measure(exactly(50), exactly(200))
        assertEquals(50 to 200, keepHeight.measuredWidth to keepHeight.measuredHeight)
    }

    @Test
    fun fillFieldShowsItsThreeAnswerStates() {
        val field = CustomFillEditText(activity, attrs(R.attr.enableFill to "true"))
        // The theme colour is set first, so status 0 can be checked to return to it.
        field.setThemeColor("#024D80")
        // Status 1 colours the text, status 2 colours the background tint, and status 0 restores
        // both the theme tint and the default text colour.
        field.setAnswerStatus(1)
        assertEquals(ContextCompat.getColor(activity, R.color.colorCorrectAnswer), field.currentTextColor)
        field.setAnswerStatus(2)
        assertEquals(ContextCompat.getColor(activity, R.color.colorWrongAnswer), field.backgroundTintList!!.defaultColor)
        field.setAnswerStatus(0)
        assertEquals(Color.parseColor("#024D80"), field.backgroundTintList!!.defaultColor)
        assertEquals(ContextCompat.getColor(activity, R.color.colorTextCheckButton), field.currentTextColor)
    }

    @Test
    fun checkButtonIsSelectedByATouchAndTakesTheThemeColour() {
        val button = CustomCheckButtonLayout(activity, attrs(R.attr.checkValue to "0"))
        button.setThemeColor("#FF3B30")
        // The label is the layout's second child; with checkValue 0 it reads the "no" string.
        val label = button.getChildAt(1) as android.widget.TextView
        assertEquals(activity.getString(R.string.general_no), label.text.toString())
        assertFalse(button.isSelected)
        assertEquals(ContextCompat.getColor(activity, R.color.colorTextCheckButton), label.currentTextColor)

        // Setting the button as content attaches it to a window, so dispatched touches reach its
        // touch handling.
        activity.setContentView(button)
        var clicks = 0
        button.setOnClickListener { clicks++ }
        // Each event is followed by idling the main looper, so posted selection or click work runs
        // before the next assertion.
        fun touch(action: Int) = button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
            .also { shadowOf(Looper.getMainLooper()).idle() }
        touch(MotionEvent.ACTION_DOWN)
        assertTrue(button.isSelected)
        assertEquals(Color.parseColor("#FF3B30"), label.currentTextColor)
        // the click comes on release, and not for a cancelled press
        touch(MotionEvent.ACTION_CANCEL)
        touch(MotionEvent.ACTION_DOWN)
        // The second DOWN alone still produces no click, and the cancelled press produced none, so
        // the one click counted at UP belongs to this press.
        assertEquals(0, clicks)
        touch(MotionEvent.ACTION_UP)
        assertEquals(1, clicks)
    }

    @Test
    fun draggableButtonMovesWithinItsParentAndAShortMoveIsAClick() {
        val parent = FrameLayout(activity)
        val button = CustomDraggableActionButton(activity)
        // The 20-pixel margins inside a 500 by 800 parent bound where the 100 by 100 button may be
        // dragged.
        parent.addView(button, FrameLayout.LayoutParams(100, 100).apply { setMargins(20, 20, 20, 20) })
        activity.setContentView(parent, FrameLayout.LayoutParams(500, 800))
        // Measuring and laying out by hand gives the parent its size at once, without waiting for
        // a layout pass.
        parent.measure(exactly(500), exactly(800))
        parent.layout(0, 0, 500, 800)
        var clicks = 0
        button.setOnClickListener { clicks++ }

        fun touch(action: Int, x: Float, y: Float) =
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 50f, 50f)
        // A move far outside the parent is clamped: x = 500 − 100 − 20 = 380 and y = 800 − 100 −
        // 20 = 680, the far edges minus the button's size and margin.
        touch(MotionEvent.ACTION_MOVE, 5000f, 5000f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(500f - 100 - 20, button.x)
        assertEquals(800f - 100 - 20, button.y)
        touch(MotionEvent.ACTION_UP, 5000f, 5000f)
        // Releasing after a drag does not count as a click.
        assertEquals(0, clicks)

        touch(MotionEvent.ACTION_DOWN, 50f, 50f)
        // A move of 5 by 3 pixels between down and up still counts as a click.
        touch(MotionEvent.ACTION_UP, 55f, 53f)
        assertEquals(1, clicks)
    }
}
