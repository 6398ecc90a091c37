/*
 * Holds fixed home-screen slot contents as lambda values on a single object: the title text,
 * several action icons, the reply button's label and the clear-wall icon. Callers pass these same
 * instances wherever a slot expects content, instead of building a new lambda at each call. Only
 * the clear icon sets its own tint, which it reads from the theme's error color.
 */
package org.ixverel.wall.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.RssFeed
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable slot contents used by the home screen.
object ComposableSingletonsHomeScreenKt {
    internal val myWallTitle: @Composable () -> Unit = {
        Text("My Wall")
    }

    internal val wallSettingsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Settings,
            contentDescription = "Wall settings"
        )
    }

    internal val feedsIcon: @Composable () -> Unit = {
        Icon(Icons.Default.RssFeed, contentDescription = "Feeds")
    }

    internal val sendMessageIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.Send,
            contentDescription = "Send message"
        )
    }

    /**
     * Has a RowScope receiver so it can fill a Row-based content slot. The icon has no content
     * description because the "Reply" text beside it already labels the control, and a 4 dp spacer
     * separates the two.
     */
    internal val replyButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Reply,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text("Reply")
    }

    /**
     * The error tint sets this destructive action apart from the neutral icons above.
     */
    internal val clearWallIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Clear wall",
            tint = MaterialTheme.colorScheme.error
        )
    }
}
