/*
 * Provides four reusable composable lambdas for a group members screen: back and invite icons, an
 * owner label and a remove-member icon. Each is a top-level value, so every caller shares one
 * lambda instance.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val backIcon =
    @Composable {
        // The string is the content description read by accessibility services; AutoMirrored flips
        // the arrow in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

internal val inviteFriendsIcon =
    @Composable {
        Icon(Icons.Default.PersonAdd, "Invite friends")
    }

internal val ownerBadge =
    @Composable {
        // Color and text style are read from MaterialTheme when composed, so the badge follows the
        // active theme.
        Text(
            text = "Owner",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.labelSmall,
        )
    }

internal val removeMemberIcon =
    @Composable {
        // The error tint marks removal as destructive.
        Icon(Icons.Default.Close, "Remove member", tint = MaterialTheme.colorScheme.error)
    }
