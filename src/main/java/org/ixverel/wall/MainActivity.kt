package org.ixverel.wall

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import org.ixverel.wall.widget.GROUP_WALL_ID_PARAM
import org.ixverel.wall.widget.WallWidgetWorker

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is set up before super.onCreate and before content is set.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Ensure the home screen widget updates are scheduled.
        WallWidgetWorker.enqueue(applicationContext)
        // A group widget's tap carries its group wall id: open that wall.
        intent.getLongExtra(GROUP_WALL_ID_PARAM.name, 0L).takeIf { it > 0L }?.let(DeepLinkSignal::navigateToGroup)

        setContent {
            App()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh widget when user returns to app
        WallWidgetWorker.updateNow(applicationContext)
    }
}
