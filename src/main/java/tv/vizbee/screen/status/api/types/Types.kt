package tv.vizbee.screen.status.api.types

/** How the continuity button first appears for a status. */
enum class ButtonMode { Settled, Expanded }

/** How the settled icon is drawn. */
enum class IconMode { Simple, Animated }

/** What a click on the continuity button does. */
enum class ClickAction { ShowModal, ShowNotification, None }
