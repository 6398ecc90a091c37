package org.ixverel.wall.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.glance.appwidget.GlanceAppWidgetManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.ixverel.wall.models.GroupWall
import org.ixverel.wall.storage.TokenStorage

class WallWidgetConfigActivity : ComponentActivity() {

    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Canceled is set first so that backing out or finishing early makes the host discard the
        // widget instead of placing it unconfigured.
        setResult(RESULT_CANCELED)
        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        // Stored here too, so TokenStorage has a context while this screen is open.
        TokenStorage.appContext = applicationContext
        setContent {
            MaterialTheme {
                WallWidgetConfigScreen(
                    onPersonalWallSelected = { selectPersonalWall() },
                    onGroupWallSelected = { selectGroupWall(it) },
                )
            }
        }
    }

    private fun selectPersonalWall() {
        MainScope().launch {
            val glanceId = GlanceAppWidgetManager(this@WallWidgetConfigActivity).getGlanceIdBy(appWidgetId)
            WallWidget.configureWidget(this@WallWidgetConfigActivity, glanceId, "personal")
            finishWithResult()
        }
    }

    private fun selectGroupWall(wall: GroupWall) {
        MainScope().launch {
            val glanceId = GlanceAppWidgetManager(this@WallWidgetConfigActivity).getGlanceIdBy(appWidgetId)
            WallWidget.configureWidget(this@WallWidgetConfigActivity, glanceId, "group", wall.id, wall.name)
            finishWithResult()
        }
    }

    private fun finishWithResult() {
        // The host keeps the widget only if RESULT_OK comes back with the same widget id.
        val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, result)
        finish()
    }
}
