package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * A header that measures and places its children itself. Children carry margin layout params;
 * the companion's helpers lay one child out at a time and honour its margins.
 */
abstract class BaseHeaderView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    /** Measures [view] within this view's specs, less this view's padding and the view's margins. */
    protected fun measureView(view: View, widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The zero used sizes mean nothing besides padding and margins counts against the space.
        measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams): LayoutParams = MarginLayoutParams(p)

    /**
     * Other params are converted by generateLayoutParams when a child is added, so the casts below
     * hold.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    companion object {
        /** The vertical space [view] takes: its measured height and margins, or 0 when it is gone. */
        fun heightWithMargins(view: View): Int {
            if (view.visibility == View.GONE) return 0
            val params = view.layoutParams as MarginLayoutParams
            return view.measuredHeight + params.topMargin + params.bottomMargin
        }

        /**
         * Lays [view] out below [top], between the x coordinates [left] and [right], placed by the
         * horizontal [gravity] (START and END follow the view's layout direction). Returns the
         * height it takes, as [heightWithMargins].
         */
        fun layoutView(view: View, top: Int, left: Int, right: Int, gravity: Int): Int {
            if (view.visibility == View.GONE) return 0
            val params = view.layoutParams as MarginLayoutParams
            val width = view.measuredWidth
            // START and END become LEFT and RIGHT for the view's direction; no horizontal gravity
            // means left.
            val x = when (Gravity.getAbsoluteGravity(gravity, view.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
                // Centred in the space between both margins: left 0, right 100, margins 10 and 10,
                // width 40 gives x 30.
                Gravity.CENTER_HORIZONTAL -> (left + params.leftMargin + right - params.rightMargin - width) / 2
                Gravity.RIGHT -> right - params.rightMargin - width
                else -> left + params.leftMargin
            }
            val y = top + params.topMargin
            view.layout(x, y, x + width, y + view.measuredHeight)
            return heightWithMargins(view)
        }

        /**
         * Places [view] centred on the x coordinate [x], and between [top] and [bottom] by the
         * vertical [gravity].
         */
        fun positionView(view: View, x: Int, top: Int, bottom: Int, gravity: Int) {
            val params = view.layoutParams as MarginLayoutParams
            // Centred on x, then moved right by the left margin and left by the right margin: x
            // 50, width 20, margins 4 and 0 give 44.
            val left = x - view.measuredWidth / 2 + params.leftMargin - params.rightMargin
            place(view, left, top, bottom, gravity)
        }

        /**
         * Places [view] with its start edge at the x coordinate [x] (its left edge, or its right
         * edge when [isRTL]), past its start margin, and between [top] and [bottom] by the
         * vertical [gravity].
         */
        fun positionViewAnchored(view: View, x: Int, top: Int, bottom: Int, gravity: Int, isRTL: Boolean) {
            val params = view.layoutParams as MarginLayoutParams
            // In RTL x marks the right edge: x 100, start margin 8, width 30 give left 62.
            val left = if (isRTL) x - params.marginStart - view.measuredWidth else x + params.marginStart
            place(view, left, top, bottom, gravity)
        }

        private fun place(view: View, left: Int, top: Int, bottom: Int, gravity: Int) {
            val params = view.layoutParams as MarginLayoutParams
            val height = view.measuredHeight
            // No vertical gravity means top.
            val y = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.BOTTOM -> bottom - params.bottomMargin - height
                // Centred between the margins: top 0, bottom 60, no margins, height 20 give y 20.
                Gravity.CENTER_VERTICAL -> (top + params.topMargin + bottom - params.bottomMargin - height) / 2
                else -> top + params.topMargin
            }
            view.layout(left, y, left + view.measuredWidth, y + height)
        }
    }
}
