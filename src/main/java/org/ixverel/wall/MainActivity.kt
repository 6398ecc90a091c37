package org.ixverel.wall

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import org.ixverel.wall.widget.WallWidgetWorker

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is set up before super.onCreate and before content is set.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Ensure the home screen widget updates are scheduled.
        WallWidgetWorker.enqueue(applicationContext)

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
