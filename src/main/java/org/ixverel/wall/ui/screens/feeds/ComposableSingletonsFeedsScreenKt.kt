/*
 * Holds fixed composable lambdas for the feeds screen: tab labels, button contents, a settings
 * icon, a back icon and a title. Each is built once with the object and read as a static field, so
 * every use shares one instance. Button contents take a RowScope receiver and can go straight into
 * row-typed content slots; the others are plain composable lambdas.
 */
package org.ixverel.wall.ui.screens.feeds

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsFeedsScreenKt {
  @JvmField
  public val backIcon: @Composable (() -> Unit) = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Back",
    )
  }

  /**
   * The tab labels have no receiver, unlike the button labels, so they fit slots typed as plain
   * composable lambdas.
   */
  @JvmField
  public val browseTabLabel: @Composable (() -> Unit) = {
    Text(
      text = "Browse",
    )
  }

  @JvmField
  public val myFeedsTabLabel: @Composable (() -> Unit) = {
    Text(
      text = "My Feeds",
    )
  }

  @JvmField
  public val cancelLabel: @Composable (RowScope.() -> Unit) = {
    Text(
      text = "Cancel",
    )
  }

  /**
   * Shows the same "Subscribe" text as subscribeButtonLabel but is a separate instance, so either
   * can change alone.
   */
  @JvmField
  public val confirmSubscribeLabel: @Composable (RowScope.() -> Unit) = {
    Text(
      text = "Subscribe",
    )
  }

  /**
   * The check icon has no description because the "Subscribed" text beside it already names the
   * state; a 4 dp spacer separates the 16 dp icon from that text.
   */
  @JvmField
  public val subscribedButtonContent: @Composable (RowScope.() -> Unit) = {
    Icon(
      imageVector = Icons.Default.Check,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Subscribed",
    )
  }

  @JvmField
  public val subscribeButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text(
      text = "Subscribe",
    )
  }

  /**
   * Tinted with the theme's primary color instead of the icon's default color.
   */
  @JvmField
  public val settingsIcon: @Composable (() -> Unit) = {
    Icon(
      imageVector = Icons.Default.Settings,
      contentDescription = "Settings",
      tint = MaterialTheme.colorScheme.primary,
    )
  }

  @JvmField
  public val feedsTitle: @Composable (() -> Unit) = {
    Text(
      text = "Wall Feeds",
    )
  }
}
