/*
 * Robolectric tests that drive the button through the shared status manager. Each test publishes
 * statuses and attaches a button to a host activity's content, then checks the drawn icon, the
 * styling attributes, the modal intent and window placement, the registry after detach, and the
 * logger's verbose gate. The manager is a singleton, so a status set by one test is still current
 * when the next test starts unless that test overwrites or resets it.
 */
package tv.vizbee.screen.status.api

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.widget.ImageView

import app.continuity.ContinuityButtonRegistry

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import tv.vizbee.screen.status.R
import tv.vizbee.screen.status.api.model.ContinuityButtonAppearance
import tv.vizbee.screen.status.api.model.SettledAppearance
import tv.vizbee.screen.status.api.types.ButtonMode
import tv.vizbee.screen.status.api.types.ClickAction
import tv.vizbee.screen.status.api.types.IconMode

import logging.ContinuityLogger

@RunWith(RobolectricTestRunner::class)
class VizbeeContinuityButtonTest {

    /**
     * This is the same instance for every test, so tests publish a status before checking anything
     * that depends on it.
     */
    private val manager = VizbeeContinuityStatusManager.getInstance()
    /**
     * setup() moves the host through create, start and resume, so a view set as its content is
     * attached to a window.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun publish(
        icon: Int,
        clickAction: ClickAction = ClickAction.ShowModal,
        modal: Int = android.R.layout.simple_list_item_1,
        mode: ButtonMode = ButtonMode.Settled,
        iconMode: IconMode = IconMode.Simple
    ) = manager.updateStatus(
        VizbeeContinuityStatus(ContinuityButtonAppearance(mode, SettledAppearance(iconMode, icon)), clickAction, modal)
    )

    private fun attachButton(attrs: android.util.AttributeSet? = null) =
        VizbeeContinuityButton(host, attrs).also {
            host.setContentView(it)
            // Idling the main looper runs the posted work, so attach callbacks have fired before
            // any assertion runs.
            shadowOf(Looper.getMainLooper()).idle()
        }

    private fun icon(button: VizbeeContinuityButton) = button.findViewById<ImageView>(R.id.vizbee_continuity_icon)

    /**
     * createdFromResId is the resource id Robolectric recorded when the drawable was loaded, which
     * lets icons be compared by id.
     */
    private fun shownIcon(button: VizbeeContinuityButton) = shadowOf(icon(button).drawable).createdFromResId

    @Test
    fun showsPublishedStatusAndItsStyle() {
        publish(android.R.drawable.ic_media_play)
        // The status was published before this button existed, so the button must read the current
        // status when it is created.
        val button = attachButton()
        assertEquals(android.R.drawable.ic_media_play, shownIcon(button))
        publish(android.R.drawable.ic_media_pause)
        assertEquals(android.R.drawable.ic_media_pause, shownIcon(button))
        val defaultSize = host.resources.getDimensionPixelSize(R.dimen.continuity_button_icon_size_default)
        assertEquals(defaultSize, icon(button).layoutParams.width)

        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.vzb_continuityButtonSettledIconSize, "40px")
            .addAttribute(R.attr.vzb_continuityButtonIconTintSelector, "@android:color/white")
            .addAttribute(R.attr.vzb_continuityButtonBackgroundSelector, "@android:color/black")
            .build()
        val styled = attachButton(attrs)
        // A "40px" value gets no density scaling, so the size is exactly 40.
        assertEquals(40, icon(styled).layoutParams.height)
        assertEquals(host.getColor(android.R.color.white), icon(styled).imageTintList!!.defaultColor)
        assertNotNull(styled.background)
    }

    @Test
    fun clickOpensModalBelowButtonOnlyForShowModal() {
        val button = attachButton()
        // Before any status a click starts nothing; the shared manager is cleared for that case.
        VizbeeContinuityStatusManager::class.java.getDeclaredField("currentStatus")
            .apply { isAccessible = true }.set(manager, null)
        VizbeeContinuityButton(host).performClick()
        for (action in listOf(ClickAction.ShowNotification, ClickAction.None)) {
            publish(android.R.drawable.ic_media_play, action)
            button.performClick()
        }
        publish(android.R.drawable.ic_media_play, modal = 0)
        button.performClick()
        // This one check covers every click above: if any of them had started an activity, it
        // would be returned here as non-null.
        assertNull(shadowOf(host).nextStartedActivity)

        publish(android.R.drawable.ic_media_play)
        button.performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(VizbeeStatusActivityCoordinatesAware::class.java.name, intent.component!!.className)
        // Building the activity from the captured intent runs onCreate, which inflates
        // simple_list_item_1 (hence text1) and places the window using the still-attached button
        // as delegate.
        val modal = Robolectric.buildActivity(VizbeeStatusActivityCoordinatesAware::class.java, intent).setup().get()
        assertNotNull(modal.findViewById(android.R.id.text1))
        assertEquals(Gravity.TOP or Gravity.START, modal.window.attributes.gravity)
        assertEquals(button.getButtonCoordinates().bottom, modal.window.attributes.y)
    }

    @Test
    fun onlySettledSimpleNonZeroIconChangesIcon() {
        publish(android.R.drawable.ic_media_play)
        val button = attachButton()
        // Expanded mode, Animated icon mode and icon id 0 each leave the icon unchanged, so the
        // play icon from the first publish is still shown.
        publish(android.R.drawable.ic_media_pause, mode = ButtonMode.Expanded)
        publish(android.R.drawable.ic_media_pause, iconMode = IconMode.Animated)
        publish(0)
        assertEquals(android.R.drawable.ic_media_play, shownIcon(button))
    }

    @Test
    fun detachedButtonStopsFollowingStatus() {
        publish(android.R.drawable.ic_media_play)
        val button = attachButton()
        assertEquals(button, ContinuityButtonRegistry.getButton())
        // Replacing the content detaches the button, which unregisters it, clears the delegate and
        // destroys its impl before the next publish.
        host.setContentView(android.view.View(host))
        publish(android.R.drawable.ic_media_pause)
        assertEquals(android.R.drawable.ic_media_play, shownIcon(button))
        assertNull(ContinuityButtonRegistry.getButton())
        assertNull(ContinuityButtonRegistry.getDelegate())
    }

    @Test
    fun loggerWritesInfoAndWarnOnlyWhenVerbose() {
        ShadowLog.clear()
        ContinuityLogger.info("T", "I", "info", false)
        ContinuityLogger.warn("T", "W", "warn", false)
        ContinuityLogger.error("T", "E", "error", null, false)
        // Only the error line reaches the log, stored as formatted with the code in brackets.
        assertEquals(listOf("[E] error"), ShadowLog.getLogsForTag("T").map { it.msg })
    }
}
