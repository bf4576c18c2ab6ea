/*
 * Reads the layout id from the extra that createModalIntent sets, inflates that layout, then asks
 * the registry's delegate for the button's screen bounds and moves the window to them. A button
 * must be attached, and so be the delegate, before this activity is created, or the placement step
 * is skipped. Every placement is logged at info level.
 */
package tv.vizbee.screen.status.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity

import app.continuity.ContinuityButtonRegistry

import logging.ContinuityLogger

/**
 * Shows a status modal layout in a dialog window placed just below the active continuity button.
 */
class VizbeeStatusActivityCoordinatesAware : Activity() {
    companion object {
        private const val TAG = "VizbeeStatusActivity"
        private const val EXTRA_MODAL_LAYOUT_ID = "tv.vizbee.screen.status.MODAL_LAYOUT_ID"

        /**
         * The intent that opens this activity with the given modal layout.
         */
        @JvmStatic
        fun createModalIntent(context: Context, modalLayoutId: Int): Intent =
            Intent(context, VizbeeStatusActivityCoordinatesAware::class.java)
                .putExtra(EXTRA_MODAL_LAYOUT_ID, modalLayoutId)
    }

    private val verbose = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(intent.getIntExtra(EXTRA_MODAL_LAYOUT_ID, 0))

        // Without a delegate the window keeps the dialog theme's place.
        val coordinates = ContinuityButtonRegistry.getDelegate()?.getButtonCoordinates() ?: return
        ContinuityLogger.info(TAG, "PLACE", "Placing modal below button at $coordinates", verbose)
        // With TOP|START gravity, x and y are offsets from the screen's top-left corner, so a
        // button at Rect(20, 300, 120, 340) puts the window's corner at (20, 340).
        window.attributes = window.attributes.apply {
            gravity = Gravity.TOP or Gravity.START
            x = coordinates.left
            y = coordinates.bottom
        }
    }
}
