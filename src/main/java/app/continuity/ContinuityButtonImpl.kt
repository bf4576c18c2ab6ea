/*
 * Hosts a status button inside a FrameLayout supplied by the caller. initialize inflates the
 * button layout into that container and applies the icon size, tint and background read from
 * styled attributes. It then applies the manager's current status and subscribes for later ones.
 * Each status is stored and, when its appearance is settled with a simple icon, shown as the icon
 * image. onClick reads the stored status to choose an action; a modal action walks the context
 * chain to an Activity and starts the intent built for the modal layout. destroy calls the stored
 * unsubscribe function and cancels the scope.
 */
package app.continuity

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import logging.ContinuityLogger

import tv.vizbee.screen.status.R
import tv.vizbee.screen.status.api.VizbeeContinuityStatus
import tv.vizbee.screen.status.api.VizbeeContinuityStatusManager
import tv.vizbee.screen.status.api.VizbeeStatusActivityCoordinatesAware
import tv.vizbee.screen.status.api.model.ContinuityButtonAppearance
import tv.vizbee.screen.status.api.types.ButtonMode
import tv.vizbee.screen.status.api.types.ClickAction
import tv.vizbee.screen.status.api.types.IconMode

class ContinuityButtonImpl(
    private val context: Context,
    private val attrs: AttributeSet?,
    private val defStyleAttr: Int,
    private val containerView: FrameLayout
) {
    companion object {
        private const val TAG = "ContinuityButtonImpl"
    }
    
    /**
     * The same manager supplies the current status read in refreshStatus and the later statuses
     * delivered to the callback registered in subscribeToStatus.
     */
    private val statusManager = VizbeeContinuityStatusManager.getInstance()
    /**
     * Holds the function returned by subscribe. It stays null until subscribeToStatus runs, so
     * calling destroy before initialize invokes nothing.
     */
    private var unsubscribe: (() -> Unit)? = null
    /**
     * Because of the SupervisorJob, one failing child coroutine does not cancel its siblings;
     * destroy cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    
    // Root view
    private var rootView: ViewGroup? = null
    /**
     * Assigned in inflateLayout. Reading it before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var iconView: ImageView
    
    // Current status
    private var status: VizbeeContinuityStatus? = null
    
    // Style resources
    private var backgroundRes: Int = 0
    /**
     * Zero means neither the attributes nor the default style supplied a tint, and applyStyles
     * then leaves the icon's tint as it is.
     */
    private var iconTintRes: Int = 0
    /**
     * This is a pixel size. It falls back to continuity_button_icon_size_default when no attribute
     * or style sets it.
     */
    private var iconSize: Int = 0

    // Verbosity flag passed to every log call
    private var verbose = true
    
    /**
     * The order is required: inflation assigns iconView before refreshStatus may call showIcon.
     * The current status is applied first, so the button shows an icon before any update arrives.
     */
    fun initialize() {
        inflateLayout()
        refreshStatus()
        subscribeToStatus()
    }

    private fun refreshStatus() {
        // The logged value may be null; only a non-null status is applied.
        ContinuityLogger.info(TAG, "UPD_DEF", "${statusManager.getCurrentStatus()}", verbose)
        statusManager.getCurrentStatus()?.let { existingStatus ->
            ContinuityLogger.info(TAG, "SETUP", "$existingStatus", verbose)
            applyStatus(existingStatus)
        }
    }
    
    private fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        
        // Inflate the layout directly into the container
        inflater.inflate(R.layout.vizbee_continuity_button, containerView, true)
        
        // Now get references to the views from the container
        iconView = containerView.findViewById(R.id.vizbee_continuity_icon)
        
        // Read style attributes; without attrs the default style and the default icon size apply
        readStyleAttributes(attrs, defStyleAttr)
        
        // Apply styles to views
        applyStyles()
    }
    
    private fun readStyleAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        // Values are resolved from attrs first, then from the theme attribute defStyleAttr, then
        // from the fallback style Widget_VizbeeTV_Status_ContinuityButton.
        val typedArray = context.obtainStyledAttributes(
            attrs, 
            R.styleable.ContinuityButton,
            defStyleAttr,
            R.style.Widget_VizbeeTV_Status_ContinuityButton
        )
        
        try {
            backgroundRes = typedArray.getResourceId(R.styleable.ContinuityButton_vzb_continuityButtonBackgroundSelector, 0)
            iconTintRes = typedArray.getResourceId(R.styleable.ContinuityButton_vzb_continuityButtonIconTintSelector, 0)
            val defaultIconSize = context.resources.getDimensionPixelSize(R.dimen.continuity_button_icon_size_default)
            iconSize = typedArray.getDimensionPixelSize(R.styleable.ContinuityButton_vzb_continuityButtonSettledIconSize, defaultIconSize)
            
            // Log all retrieved values for debugging
            ContinuityLogger.info(TAG, "STYLE_READ", "Icon color res: $iconTintRes, BG color res: $backgroundRes", verbose)
        } finally {
            // Recycling happens in finally, so the TypedArray is released even if a lookup throws.
            typedArray.recycle()
        }
    }
    
    private fun applyStyles() {
        // Apply styles to the icon view
        
        // Apply size
        val iconLayoutParams = iconView.layoutParams
        // Width and height both take iconSize, so the icon is square; an iconSize of 48 gives a 48
        // by 48 pixel view. Assigning layoutParams back on the next lines requests a new layout.
        iconLayoutParams.width = iconSize
        iconLayoutParams.height = iconSize
        iconView.layoutParams = iconLayoutParams


        // A color state list lets the tint follow the view state, for example changing when the
        // view is focused or pressed, if the resource is a selector.
        if (iconTintRes != 0) {
            val iconColorStateList = ContextCompat.getColorStateList(context, iconTintRes)
            ImageViewCompat.setImageTintList(iconView, iconColorStateList)
        }
        
        // Apply background selector to the container
        if (backgroundRes != 0) {
            // The background goes on the container rather than the icon, so a selector reacts to
            // the container's own state.
            containerView.setBackgroundResource(backgroundRes)
        }

        ContinuityLogger.info(TAG, "STYLE_APPLY", "Applied styles to views", verbose)
    }
    
    private fun subscribeToStatus() {
        ContinuityLogger.info(TAG, "SUBSCRIBE", "Subscribing to status updates", verbose)
        unsubscribe = statusManager.subscribe { newStatus ->
            ContinuityLogger.info(TAG, "RECV", "$newStatus", verbose)
            applyStatus(newStatus)
        }
    }
    
    /**
     * The status is stored for onClick before the display is decided. Only ButtonMode.Settled with
     * IconMode.Simple changes the icon. Any other combination just logs a warning and leaves the
     * previous icon visible.
     */
    private fun applyStatus(status: VizbeeContinuityStatus) {
        this.status = status
        
        // Get initial button mode from appearance
        val appearance = status.getButtonAppearance()
        val initialButtonMode = appearance.getInitialButtonMode()
        if (initialButtonMode == ButtonMode.Settled) {
            // Handle settled mode
            val settledConfig = appearance.getSettled()
            if (settledConfig.getIconMode() == IconMode.Simple) {
                showIcon(settledConfig.getIcon())
                ContinuityLogger.info(TAG, "UI_UPD", "Icon set to resource ID: ${settledConfig.getIcon()}", verbose)
            } else {
                ContinuityLogger.warn(TAG, "UI_UPD", "Animated icon mode not supported yet, use simple icon", verbose)
            }
        } else {
            // Handle expanded mode
            ContinuityLogger.warn(TAG, "UI_UPD", "Expanded mode not supported yet, use settled appearance", verbose)
        }
    }
    
    private fun showIcon(iconResourceId: Int) {
        // A resource id of 0 is treated as no icon. A failure in setImageResource, such as an
        // unknown id, is caught and logged, so a bad id in a status does not crash the view.
        if (iconResourceId != 0) {
            try {
                iconView.setImageResource(iconResourceId)
            } catch (e: Exception) {
                ContinuityLogger.error(TAG, "ICON_ERR", "Failed to set icon resource: $iconResourceId", e, verbose)
            }
        } else {
            ContinuityLogger.warn(TAG, "ICON_NULL", "Icon resource ID is 0, no icon set", verbose)
        }
    }

    /**
     * Finds the activity from the current context
     */
    private fun findActivity(): Context? {
        // The walk starts from the container's context, not the constructor's. Views often hold a
        // ContextWrapper, such as a themed one, around the Activity, so the loop unwraps
        // baseContext until it reaches an Activity or a context that is not a wrapper.
        var context: Context? = containerView.context
        while (context != null) {
            if (context is Activity) {
                ContinuityLogger.info(TAG, "ACTIVITY_FOUND", "Found activity context: ${context.javaClass.simpleName}", verbose)
                return context
            } else if (context is ContextWrapper) {
                context = context.baseContext
            } else {
                context = null
            }
        }
        ContinuityLogger.warn(TAG, "ACTIVITY_NOT_FOUND", "Could not find activity context", verbose)
        return null
    }

    fun onClick() {
        // This logs the delegate currently held by ContinuityButtonRegistry next to the
        // container's hash.
        ContinuityLogger.info(TAG, "CLICK", "${containerView.hashCode()} button coordinates = ${ContinuityButtonRegistry.getDelegate()}", verbose)
        // Clicks before any status has been applied do nothing.
        val currentStatus = this.status ?: return
        when (currentStatus.getClickAction()) {
            ClickAction.ShowModal -> {
                ContinuityLogger.info(TAG, "CLICK", "Showing modal for status modal: ${currentStatus.getStatusModal()}", verbose)
                // A modal id of 0 is treated as absent, so no intent is built.
                if (currentStatus.getStatusModal() != 0) showModal(currentStatus.getStatusModal())
                else ContinuityLogger.warn(TAG, "MODAL_NULL", "Modal resource ID is 0, cannot show modal", verbose)
            }

            ClickAction.ShowNotification -> {
                ContinuityLogger.info(TAG, "CLICK", "Notification click action not implemented yet", verbose)
            }
            ClickAction.None -> {
                ContinuityLogger.info(TAG, "CLICK", "No action for click, doing nothing", verbose)
            }
        }
    }

    /**
     * Opens the status activity with the given modal layout.
     * 
     * @param modalLayoutId Layout resource ID for the modal
     */
    fun showModal(modalLayoutId: Int) {
        ContinuityLogger.info(TAG, "MODAL_SHOW", "Launching status activity with modal layout ID: $modalLayoutId", verbose)
        val activity = findActivity()
        if (activity != null) {
            // Starting the intent from an Activity context means no FLAG_ACTIVITY_NEW_TASK is
            // needed for the launch.
            val intent = VizbeeStatusActivityCoordinatesAware.createModalIntent(activity, modalLayoutId)
            activity.startActivity(intent)
            ContinuityLogger.info(TAG, "MODAL_LAUNCHED", "Status activity launched successfully", verbose)
        } else {
            ContinuityLogger.error(TAG, "MODAL_ERR", "Could not find activity context to launch modal", null, verbose)
        }
    }

    /**
     * Cancelling the scope is permanent, so this instance cannot run coroutines after destroy.
     */
    fun destroy() {
        // Unsubscribe from status updates
        unsubscribe?.invoke()
        
        // Cancel any coroutines
        scope.cancel()
        
        // Remove views from container
        rootView?.let { view ->
            val parent = view.parent as? ViewGroup
            // The view is removed only if it currently has a ViewGroup parent; otherwise this step
            // does nothing.
            parent?.removeView(view)
        }
    }
}
