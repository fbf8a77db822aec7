package app.gallery.host

/**
 * A command for the view's player, emitted to [VideoPlayerManager.playerFlow] and applied by
 * [SkipCommandHandler]: [Duration] seeks forward by its value, [StopState] toggles play/pause,
 * [Volume] sets (or toggles) the volume and [ResetState] toggles the repeat mode.
 */
interface PlayerValue

/** Toggles between playing and paused. */
object StopState : PlayerValue

/** Toggles the repeat mode between off and repeat-one. */
object ResetState : PlayerValue
