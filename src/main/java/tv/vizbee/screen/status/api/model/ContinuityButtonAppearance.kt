/*
 * Two immutable holders that nest inside a VizbeeContinuityStatus: the appearance names the
 * starting ButtonMode and wraps a SettledAppearance that carries the IconMode and a drawable id.
 * The tests show that only Settled, Simple and a non-zero id change the shown icon.
 */
package tv.vizbee.screen.status.api.model

import tv.vizbee.screen.status.api.types.ButtonMode
import tv.vizbee.screen.status.api.types.IconMode

/**
 * How the continuity button looks for a status: the mode it starts in and its settled appearance.
 */
class ContinuityButtonAppearance(
    private val initialButtonMode: ButtonMode,
    private val settled: SettledAppearance
) {
    fun getInitialButtonMode(): ButtonMode = initialButtonMode

    fun getSettled(): SettledAppearance = settled
}

/**
 * The settled appearance: how the icon is drawn and its drawable resource id (0 means none).
 */
class SettledAppearance(
    private val iconMode: IconMode,
    private val icon: Int
) {
    fun getIconMode(): IconMode = iconMode

    fun getIcon(): Int = icon
}
