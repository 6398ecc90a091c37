package org.ixverel.wall.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition

class WallWidget : GlanceAppWidget() {

    /**
     * updateAppWidgetState must use this same definition so the content reads the prefs written
     * below.
     */
    override val stateDefinition: GlanceStateDefinition<*> = PreferencesGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent { GlanceTheme { WallWidgetContent() } }
    }

    companion object {
        suspend fun configureWidget(
            context: Context,
            glanceId: GlanceId,
            wallType: String,
            groupWallId: Long = 0,
            groupWallName: String = "",
        ) {
            // Group id and name are written even for a personal wall, so the defaults replace any
            // earlier group choice.
            updateAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId) { prefs ->
                prefs.toMutablePreferences().apply {
                    this[WALL_TYPE_KEY] = wallType
                    this[GROUP_WALL_ID_KEY] = groupWallId
                    this[GROUP_WALL_NAME_KEY] = groupWallName
                }
            }
            // Writing state alone does not redraw; update re-runs provideGlance for this widget.
            WallWidget().update(context, glanceId)
        }
    }
}
