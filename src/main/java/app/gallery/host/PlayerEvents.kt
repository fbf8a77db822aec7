package app.gallery.host

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Sends the player's current position to the Dart end: the body of [PlayerEventsSender]. */
@Suppress("UNCHECKED_CAST")
suspend fun sendPlayerEvents(owner: GalleryPlatformView) = coroutineScope {
    (PlayerEventsSender(owner, null) as suspend CoroutineScope.() -> Unit)(this)
}
