/*
 * A floating action button that the user can drag around inside its parent and that still clicks
 * on a short tap. The button acts as its own touch listener. A press stores the finger's screen
 * position and the offset to the view's corner. Each move places the view at the finger plus that
 * offset, clamped between the margins and the parent's edges. A release within a small distance of
 * the press becomes a click.
 */
package com.daltaza.presentation.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.daltaza.R
import kotlin.math.abs

class CustomDraggableActionButton @JvmOverloads constructor(context: Context,
                                                            attrs: AttributeSet? = null,
                                                            style: Int = R.attr.floatingActionButtonStyle)
                          : FloatingActionButton(context, attrs, style), View.OnTouchListener {

    private var offsetX: Float = 0F
    private var offsetY: Float = 0F
    private var downRawX: Float = 0F
    private var downRawY: Float = 0F

    init {
        setOnTouchListener(this)
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val params: ViewGroup.MarginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        val draggableView: View = view
        val action = motionEvent.action;

        when(action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = motionEvent.rawX
                downRawY = motionEvent.rawY
                // Offset from the finger to the view's top-left corner; adding it to later raw
                // positions keeps the grab point under the finger. For example, view x 100 pressed
                // at raw x 130 gives offset -30.
                offsetX = draggableView.x - downRawX
                offsetY = draggableView.y - downRawY
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val viewWidth: Int = draggableView.width
                val viewHeight: Int = draggableView.height

                val viewParent: View = view.parent as View
                val parentWidth: Int = viewParent.width
                val parentHeight: Int = viewParent.height

                var newX: Float = motionEvent.rawX + offsetX
                newX = newX.coerceAtLeast(params.leftMargin.toFloat())
                // Keeps x between the left margin and parent width minus view width minus right
                // margin. For example, parent 1080, view 168 and right margin 16 allow at most
                // 896.
                newX = newX.coerceAtMost((parentWidth - viewWidth - params.rightMargin).toFloat())

                var newY: Float = motionEvent.rawY + offsetY
                newY = newY.coerceAtLeast(params.topMargin.toFloat())
                newY = newY.coerceAtMost((parentHeight - viewHeight - params.bottomMargin).toFloat())

                draggableView.animate().x(newX).y(newY).setDuration(0).start()
                return true
            }
            MotionEvent.ACTION_UP -> {
                val upRawX: Float = motionEvent.rawX
                val upRawY: Float = motionEvent.rawY
                val deltaX: Float = upRawX - downRawX
                val deltaY: Float = upRawY - downRawY

                // A short movement counts as a click, a longer one as a drag
                if (abs(deltaX) < 10 && abs(deltaY) < 10) {
                    return performClick()
                } else {
                    return true;
                }
            }
            else -> return super.onTouchEvent(motionEvent)
        }
    }
}
