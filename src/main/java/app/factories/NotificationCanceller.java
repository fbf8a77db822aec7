/*
 * Cancels posted notifications whose ids are kept as keys of a map, then the summary notification
 * of two groups. cancelAll cancels every tracked id, asks cancelCategory to remove the MISC and
 * DOWNLOADER group notifications, and clears the map last because cancelCategory reads it.
 */
package app.factories;

import app.messages.codec.NotificationGroup;

import app.messages.codec.NotificationGroupsKt;

import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import java.util.Iterator;
import java.util.LinkedHashMap;

public final class NotificationCanceller {
   public final NotificationManager notificationManager;
   /**
    * Keys are notification ids, read as Number; only the keys are used here.
    */
   public final LinkedHashMap ids = new LinkedHashMap();

   public NotificationCanceller(NotificationManager notificationManager) {
      this.notificationManager = notificationManager;
   }

   public final void cancelAll() {
      LinkedHashMap tracked = ids;
      Iterator it = tracked.keySet().iterator();

      while (it.hasNext()) {
         this.notificationManager.cancel(((Number)it.next()).intValue());
      }

      cancelCategory(NotificationGroup.MISC);
      cancelCategory(NotificationGroup.DOWNLOADER);
      tracked.clear();
   }

   // Cancels the category's own notification only when every active notification is tracked here or is that notification.
   public final void cancelCategory(NotificationGroup notificationGroup) {
      int groupId = NotificationGroupsKt.groupId(notificationGroup);
      StatusBarNotification[] activeNotifications = this.notificationManager.getActiveNotifications();

      for (StatusBarNotification statusBarNotification : activeNotifications) {
         // One active notification that is untracked and is not the group's own is enough to keep
         // the group notification; with no active notifications, the group id is cancelled.
         if (!this.ids.containsKey(statusBarNotification.getId()) && statusBarNotification.getId() != groupId) {
            return;
         }
      }

      this.notificationManager.cancel(groupId);
   }
}
