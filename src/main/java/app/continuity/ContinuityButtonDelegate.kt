package app.continuity

import android.graphics.Rect

/**
 * Tells the status activity where the active continuity button is on screen.
 */
interface ContinuityButtonDelegate {
    /**
     * The button's bounds in screen coordinates.
     */
    fun getButtonCoordinates(): Rect
}
