/*
 * Connects WallWidget to the platform's widget broadcasts. When the first instance is added, it
 * stores the application context for TokenStorage and enqueues WallWidgetWorker.
 */
package org.ixverel.wall.widget

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import org.ixverel.wall.storage.TokenStorage

class WallWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = WallWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        TokenStorage.appContext = context.applicationContext
        WallWidgetWorker.enqueue(context)
    }
}
