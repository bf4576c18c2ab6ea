/*
 * Hands its setup and every click to a ContinuityButtonImpl, which is built with this view as its
 * delegate. It ties the shared registry to the window lifecycle: attaching registers the view and
 * makes it the delegate, and detaching undoes both before destroying the impl. The delegate's only
 * job is to report the view's screen bounds, which the status activity reads to place its modal.
 */
package tv.vizbee.screen.status.api

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout

import app.continuity.ContinuityButtonDelegate
import app.continuity.ContinuityButtonImpl
import app.continuity.ContinuityButtonRegistry

/**
 * The continuity button that apps put into their layouts: shows the current status as an icon
 * and opens the status modal when clicked. While attached to a window it is the registry's button
 * and delegate.
 */
class VizbeeContinuityButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ContinuityButtonDelegate {

    private val impl = ContinuityButtonImpl(context, attrs, defStyleAttr, this)

    init {
        impl.initialize()
        setOnClickListener { impl.onClick() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ContinuityButtonRegistry.register(this)
        // The most recently attached button becomes the delegate, so the modal opens under that
        // button.
        ContinuityButtonRegistry.setDelegate(this)
    }

    /**
     * Destroying the impl stops status updates from reaching a button that is no longer shown.
     */
    override fun onDetachedFromWindow() {
        ContinuityButtonRegistry.unregister(this)
        // A newer button may have become the delegate already; it is left in place.
        if (ContinuityButtonRegistry.getDelegate() == this) ContinuityButtonRegistry.setDelegate(null)
        impl.destroy()
        super.onDetachedFromWindow()
    }

    override fun getButtonCoordinates(): Rect {
        val location = IntArray(2)
        getLocationOnScreen(location)
        // Rect takes left, top, right and bottom, so a 100x40 view at screen (20, 300) gives
        // Rect(20, 300, 120, 340).
        return Rect(location[0], location[1], location[0] + width, location[1] + height)
    }
}
