/*
 * Immutable value that pairs the button's look with what a click does and which modal layout to
 * show. In the tests, a ShowModal status with modal 0 starts no activity when the button is
 * clicked.
 */
package tv.vizbee.screen.status.api

import tv.vizbee.screen.status.api.model.ContinuityButtonAppearance
import tv.vizbee.screen.status.api.types.ClickAction

/**
 * A continuity status as the button shows it.
 *
 * @param statusModal Layout resource ID of the modal that a click shows (0 means none)
 */
class VizbeeContinuityStatus(
    private val buttonAppearance: ContinuityButtonAppearance,
    private val clickAction: ClickAction,
    private val statusModal: Int = 0
) {
    fun getButtonAppearance(): ContinuityButtonAppearance = buttonAppearance

    fun getClickAction(): ClickAction = clickAction

    fun getStatusModal(): Int = statusModal
}
