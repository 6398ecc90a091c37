/*
 * The activity the launcher opens when a widget is placed. It offers the personal wall and the
 * user's group walls, stores the choice through WallWidget.configureWidget, and returns RESULT_OK
 * with the widget id so the host keeps the widget. The result is set to canceled first, so leaving
 * before a choice does not add the widget. Group walls come from the GroupWallRepository in Koin's
 * root scope; any failure leaves only the personal option.
 */
package org.ixverel.wall.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.GlanceAppWidgetManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.ixverel.wall.models.GroupWall
import org.ixverel.wall.repository.GroupWallRepository
import org.ixverel.wall.storage.TokenStorage
import org.koin.mp.KoinPlatformTools

class WallWidgetConfigActivity : ComponentActivity() {

    /**
     * Read once in onCreate; both selection paths turn it into a GlanceId.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else, so every exit before a selection reports cancellation.
        setResult(RESULT_CANCELED)
        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        // Without a widget id there is nothing to configure.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        // Stores the application context in TokenStorage, as WallWidgetReceiver.onEnabled also
        // does.
        TokenStorage.appContext = applicationContext
        setContent {
            MaterialTheme {
                WallWidgetConfigScreen(
                    onSelectPersonalWall = { selectPersonalWall() },
                    onSelectGroupWall = { selectGroupWall(it) },
                )
            }
        }
    }

    private fun selectPersonalWall() {
        // finishWithResult runs only after configureWidget has finished, so RESULT_OK is sent
        // after the selection is stored.
        MainScope().launch {
            // Maps the platform widget id to the GlanceId that the Glance state calls expect.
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
        // The host expects the widget id echoed back in the result.
        val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, result)
        finish()
    }
}

@Composable
fun WallWidgetConfigScreen(
    onSelectPersonalWall: () -> Unit,
    onSelectGroupWall: (GroupWall) -> Unit,
) {
    // Starts empty, so the personal option is always offered even if loading fails.
    val groupWalls = remember { mutableStateOf<List<GroupWall>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }

    // Load the user's group walls once; failures simply end the loading state
    LaunchedEffect(Unit) {
        try {
            // Any exception from the Koin lookup or the repository call is swallowed, and a failed
            // Result is simply not applied.
            val koin = KoinPlatformTools.defaultContext().get()
            val repository = koin.scopeRegistry.rootScope.get<GroupWallRepository>()
            repository.getMyGroupWalls()
                .onSuccess { groupWalls.value = it }
        } catch (_: Exception) {}
        // Runs after success, failure or exception alike, so the spinner always gives way to the
        // list.
        isLoading.value = false
    }

    Scaffold(
        topBar = {},
    ) { padding ->
        if (isLoading.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Personal wall option
                item {
                    Card(
                        onClick = onSelectPersonalWall,
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.large,
                    ) {
                        Text("Personal wall", Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                    }
                }

                // The header and the group entries appear only when at least one group wall was
                // loaded.
                if (groupWalls.value.isNotEmpty()) {
                    item {
                        Text("Group walls", style = MaterialTheme.typography.titleSmall)
                    }

                    items(groupWalls.value) { wall ->
                        Card(
                            onClick = SelectGroupWallAction(onSelectGroupWall, wall),
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(wall.name, Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                        }
                    }
                }
            }
        }
    }
}
