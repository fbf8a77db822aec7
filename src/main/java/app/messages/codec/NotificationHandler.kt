/*
 * Posts and cancels progress notifications for a channel handler. Operation 0 builds an ongoing
 * progress notification from the payload and, if its group has nothing showing, first posts a
 * group summary. It then shows the notification and records its id in the service's cancellers.
 * Any other operation cancels a notification by id and cancels the group summary once no other
 * member of that group remains.
 */
package app.messages.codec

import android.Manifest
import android.app.Notification
import android.content.pm.PackageManager
import android.os.Build
import com.github.thebiglettuce.azari.R
import io.flutter.plugin.common.BasicMessageChannel

class NotificationHandler(
    private val service: NotificationService,
    private val operation: Int
) : BasicMessageChannel.MessageHandler<Any?> {
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (operation) {
            0 -> {
                val data = message as List<Any?>
                val channel = data[0] as NotificationChannelPayload
                val payload = data[1] as NotificationPayload
                val context = service.context
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val granted =
                        context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                    // On Android 13 and above without notification permission, nothing is posted
                    // and the reply is still a plain success.
                    if (!granted) return reply.reply(wrapResult(null))
                }
                val builder = Notification.Builder(context, service.channelId(channel))
                // Each Notification.Builder setter returns the same builder, so these vals all
                // refer to one builder being configured step by step.
                val progress = builder.setProgress(
                    payload.max.toInt(),
                    payload.progress.toInt(),
                    payload.indeterminate
                )
                // An ongoing notification cannot be swiped away by the user.
                val ongoing = progress.setOngoing(true)
                val summaryGroup = groupKey(payload.group)
                val group = ongoing.setGroup(summaryGroup)
                val title = payload.title
                val content = group.setContentTitle(title)
                // With private visibility, a secure lock screen shows only a redacted form of the
                // notification.
                val visibility = content.setVisibility(Notification.VISIBILITY_PRIVATE)
                val icon = visibility.setSmallIcon(R.drawable.ic_notification)
                val category = icon.setCategory(Notification.CATEGORY_PROGRESS)
                val manager = service.notificationManager
                val active = manager.activeNotifications
                var groupShown = false
                // Looks for any active notification whose group matches this payload's group.
                for (item in active) {
                    val key = groupKey(payload.group)
                    if (key == item.notification.group) {
                        groupShown = true
                        break
                    }
                }
                // Post a group summary only when the group has nothing shown yet
                if (!groupShown) {
                    val summary =
                        Notification.Builder(context, service.channelId(channel))
                            .setContentTitle("")
                            .setSmallIcon(R.drawable.ic_notification)
                            .setGroup(summaryGroup)
                            .setGroupSummary(true)
                    // The summary gets its own id from groupId, separate from the payload id, so
                    // the cancel branch can remove it apart from its members.
                    manager.notify(groupId(payload.group), summary.build())
                }
                val text = payload.text
                // Text is optional; without it only the title and progress bar are shown.
                val latest = if (text != null) {
                    category.setContentText(text)
                } else {
                    category
                }
                // toInt keeps the low 32 bits, so a payload id of 4294967301 (2^32 + 5) is posted
                // as id 5.
                val id = payload.id.toInt()
                manager.notify(id, latest.build())
                // The map is used as a set of ids, with Unit as every value.
                service.cancellers.ids[id] = Unit
                return reply.reply(wrapResult(null))
            }

            else -> {
                val id = (message as List<Any?>)[0] as Long
                val manager = service.notificationManager
                val active = manager.activeNotifications
                val item = active.find { it.id == id.toInt() }
                val notificationId = id.toInt()
                // The id leaves cancellers even when no matching notification is active.
                service.cancellers.ids.remove(notificationId)
                if (item == null) return reply.reply(wrapResult(null))
                val group = item.notification.group
                // Maps the group string back to its summary id; any other group throws here,
                // outside any runCatching.
                val summaryId = when (group) {
                    "misc" -> groupId(NotificationGroup.MISC)
                    "downloader" -> groupId(NotificationGroup.DOWNLOADER)
                    else -> throw Exception("unknown group id: $group")
                }
                manager.cancel(notificationId)
                // Re-read after the cancel, so the list reflects the notification's removal.
                val remaining = manager.activeNotifications
                // groupKey is the system's StatusBarNotification key for the group, and the
                // summary itself is excluded from the count.
                val hasMembers = remaining.any { it.id != item.id && it.id != summaryId && item.groupKey == it.groupKey }
                // Drop the summary once no other notification of the group is left
                if (!hasMembers) manager.cancel(summaryId)
                return reply.reply(wrapResult(null))
            }
        }
    }
}
