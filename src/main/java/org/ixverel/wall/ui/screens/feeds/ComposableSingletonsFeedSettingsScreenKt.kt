/*
 * Holds fixed composable lambdas for a feed settings screen: two button-row text labels in the
 * large label style and a back-arrow icon. Each is built once with the object and shared by every
 * caller through a static field.
 */
package org.ixverel.wall.ui.screens.feeds

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsFeedSettingsScreenKt {
  @JvmField
  public val saveSettingsLabel: @Composable (RowScope.() -> Unit) = {
    Text(
      text = "Save Settings",
      style = MaterialTheme.typography.labelLarge,
    )
  }

  @JvmField
  public val unsubscribeLabel: @Composable (RowScope.() -> Unit) = {
    Text(
      text = "Unsubscribe",
      style = MaterialTheme.typography.labelLarge,
    )
  }

  /**
   * The auto-mirrored arrow flips in right-to-left layouts, and "Back" names it for screen
   * readers.
   */
  @JvmField
  public val backIcon: @Composable (() -> Unit) = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Back",
    )
  }
}
