/*
 * Provides the bottom navigation icons as composables, each drawing one filled Material icon with
 * a fixed English description, so a BottomNavItem icon slot can be written as { HomeIcon() }.
 */
package org.ixverel.wall.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The content description is what screen readers announce; it is literal text, so it is not
 * localized.
 */
@Composable
internal fun HomeIcon() =
    Icon(
        imageVector = Icons.Default.Home,
        contentDescription = "Home",
    )

/**
 * Draws the People icon.
 */
@Composable
internal fun FriendsIcon() =
    Icon(
        imageVector = Icons.Default.People,
        contentDescription = "Friends",
    )

/**
 * Draws the Groups icon.
 */
@Composable
internal fun GroupsIcon() =
    Icon(
        imageVector = Icons.Default.Groups,
        contentDescription = "Groups",
    )

/**
 * Draws the History icon.
 */
@Composable
internal fun HistoryIcon() =
    Icon(
        imageVector = Icons.Default.History,
        contentDescription = "History",
    )

/**
 * Draws the Person icon for the profile tab.
 */
@Composable
internal fun ProfileIcon() =
    Icon(
        imageVector = Icons.Default.Person,
        contentDescription = "Profile",
    )
