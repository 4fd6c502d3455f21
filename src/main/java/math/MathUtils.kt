package math

object MathUtils {
    /** The point [value] (0..1) of the way from [start] to [stop]. */
    fun lerp(value: Float, start: Float, stop: Float): Float = start + (stop - start) * value
}
