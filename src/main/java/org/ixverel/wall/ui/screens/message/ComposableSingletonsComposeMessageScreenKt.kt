/*
 * Holds fixed pieces of composable UI as values on one object, so callers pass a ready lambda for
 * icons and labels instead of building one inline. Each val is created once, when the object is
 * first used, and every read returns that same lambda. Lambdas with a RowScope receiver can only
 * be invoked inside a row-scoped slot, such as a material3 button's content, while the others fit
 * any plain composable slot. None take parameters or hold state, so their texts and sizes are
 * fixed here.
 */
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

internal object ComposableSingletonsComposeMessageScreenKt {
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }
    /**
     * Draws a 16 dp icon, a 6 dp gap, then the label. The icon has a null content description
     * because the "Text" label beside it already names the mode for accessibility services.
     */
    internal val textModeContent: @Composable RowScope.() -> Unit = {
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
    internal val drawModeContent: @Composable RowScope.() -> Unit = {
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
    internal val messagePlaceholder: @Composable () -> Unit = {
        Text(
            text = "Write something (optional)...",
        )
    }
    /**
     * The tint is read from MaterialTheme each time this is composed, so it follows the active
     * color scheme rather than a colour fixed when the object was created.
     */
    internal val removeImageIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Remove image",
            tint = MaterialTheme.colorScheme.error
        )
    }
    /**
     * Only draws an icon, yet the RowScope receiver still limits it to row-scoped slots.
     */
    internal val takePhotoIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.CameraAlt,
            contentDescription = "Take photo",
            modifier = Modifier.size(20.dp)
        )
    }
    internal val removeMediaIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Remove media",
            modifier = Modifier.size(16.dp)
        )
    }
    /**
     * Shows the same text as noDrawEffectLabel but is a separate value, so editing one leaves the
     * other unchanged.
     */
    internal val noTextEffectLabel: @Composable () -> Unit = {
        Text(
            text = "None",
        )
    }
    internal val undoLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Undo",
        )
    }
    internal val clearDrawingLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Clear",
        )
    }
    internal val noDrawEffectLabel: @Composable () -> Unit = {
        Text(
            text = "None",
        )
    }
}
