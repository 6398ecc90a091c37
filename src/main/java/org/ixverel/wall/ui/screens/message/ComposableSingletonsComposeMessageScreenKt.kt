package org.ixverel.wall.ui.screens.message

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each val is created once when the object is first used, so every caller gets the same lambda
 * instance instead of a new one on each recomposition.
 */
internal object ComposableSingletonsComposeMessageScreenKt {
    internal val `lambda$791596606`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }
    /**
     * Icon is 16dp with a 6dp gap before the label; keep both the same as the "Draw" content so
     * the two buttons line up.
     */
    internal val `lambda$750319587`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.TextFields,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "Text",
        )
    }
    internal val `lambda$_592562420`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Create,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "Draw",
        )
    }
    /**
     * Placeholder only; the wording marks the field as not required.
     */
    internal val `lambda$152836195`: @Composable () -> Unit = {
        Text(
            text = "Write something (optional)...",
        )
    }
    /**
     * Tinted with the theme's error colour to mark a destructive action, unlike the untinted 16dp
     * remove-media icon.
     */
    internal val `lambda$_1878274369`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Remove image",
            tint = MaterialTheme.colorScheme.error
        )
    }
    internal val `lambda$_1455320661`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.CameraAlt,
            contentDescription = "Take photo",
            modifier = Modifier.size(20.dp)
        )
    }
    internal val `lambda$_1416927333`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Remove media",
            modifier = Modifier.size(16.dp)
        )
    }
    internal val `lambda$533403610`: @Composable () -> Unit = {
        Text(
            text = "None",
        )
    }
    internal val `lambda$_1618963587`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Undo",
        )
    }
    internal val `lambda$1236886054`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Clear",
        )
    }
    /**
     * Holds the same content as the other "None" lambda but is a separate instance, so changing
     * one does not change the other.
     */
    internal val `lambda$65910769`: @Composable () -> Unit = {
        Text(
            text = "None",
        )
    }
}
