/*
 * Keeps two fixed composable pieces as object values, each created once and reused on every read:
 * a 32 dp video camera icon that fits any slot, and a "Cancel" label whose RowScope receiver
 * restricts it to row-scoped content such as a button's.
 */
package org.ixverel.wall.ui.screens.message

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsMediaRecordScreenKt {
    internal val recordVideoIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Videocam,
            contentDescription = "Record video",
            modifier = Modifier.size(32.dp)
        )
    }
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
        )
    }
}
