package app.continuity

import java.lang.ref.WeakReference

import tv.vizbee.screen.status.api.VizbeeContinuityButton

/**
 * Registry to hold the globally active ContinuityButton instance.
 * Uses WeakReference to avoid memory leaks.
 */
object ContinuityButtonRegistry {

    private var buttonRef: WeakReference<VizbeeContinuityButton>? = null
    private var delegate: ContinuityButtonDelegate? = null

    /**
     * Replaces any earlier button; only one is tracked at a time.
     */
    fun register(button: VizbeeContinuityButton) {
        buttonRef = WeakReference(button)
    }

    fun unregister(button: VizbeeContinuityButton) {
        // Clears only when the same button is still registered, so a replaced button unregistering
        // later leaves the newer one in place.
        if(buttonRef?.get() == button) {
            buttonRef = null
        }
    }

    fun getButton(): VizbeeContinuityButton? {
        return buttonRef?.get()
    }

    // Delegate for coordinates aware
    fun setDelegate(delegate: ContinuityButtonDelegate?) {
        this.delegate = delegate
    }
    fun getDelegate(): ContinuityButtonDelegate? {
        return delegate
    }
}
