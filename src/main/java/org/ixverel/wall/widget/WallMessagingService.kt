/*
 * When any push notification arrives, asks WallWidgetWorker to refresh the widget right away, and
 * does nothing while TokenStorage holds no application context.
 */
package org.ixverel.wall.widget

import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension
import org.ixverel.wall.storage.TokenStorage

class WallMessagingService : INotificationServiceExtension {
    override fun onNotificationReceived(event: INotificationReceivedEvent) {
        val context = TokenStorage.appContext ?: return
        WallWidgetWorker.updateNow(context)
    }
}
