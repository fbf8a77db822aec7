package app.messages.codec

import android.app.NotificationChannel
import android.app.NotificationManager

/**
 * Creates the notification channel [channel] describes, if it is not there yet, and gives its id.
 * Progress notifications go on a low-importance channel, so their updates make no sound.
 */
fun NotificationService.channelId(channel: NotificationChannelPayload): String {
    if (notificationManager.getNotificationChannel(channel.id) == null) {
        val created = NotificationChannel(channel.id, channel.name, NotificationManager.IMPORTANCE_LOW)
        created.description = channel.description
        notificationManager.createNotificationChannel(created)
    }
    return channel.id
}

/** The notification group name of [group]: "misc" or "downloader". */
fun groupKey(group: NotificationGroup): String = when (group) {
    NotificationGroup.MISC -> "misc"
    NotificationGroup.DOWNLOADER -> "downloader"
}

/**
 * The notification id of [group]'s summary. Negative, so it never meets the ids Dart gives its
 * notifications.
 */
fun groupId(group: NotificationGroup): Int = when (group) {
    NotificationGroup.MISC -> -1
    NotificationGroup.DOWNLOADER -> -2
}
