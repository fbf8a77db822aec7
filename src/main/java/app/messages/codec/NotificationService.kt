package app.messages.codec

import android.app.NotificationManager
import android.content.Context
import app.factories.NotificationCanceller

/**
 * The notification host API that NotificationHandler serves: the context the notifications are
 * built with, the manager that shows them, and the activity's [cancellers], which records the
 * ids posted from Dart so they are cancelled when the activity goes.
 */
class NotificationService(
    val context: Context,
    val cancellers: NotificationCanceller,
) {
    val notificationManager: NotificationManager
        get() = cancellers.notificationManager
}
