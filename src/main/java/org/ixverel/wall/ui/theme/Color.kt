/*
 * Defines the app's fixed dark palette as opaque ARGB colours: backgrounds, three accents with
 * container tones, text and error shades, which WallTheme maps into its colour scheme.
 */
package org.ixverel.wall.ui.theme

import androidx.compose.ui.graphics.Color

val WallBackground = Color(0xFF0A0A0F)
val WallSurface = Color(0xFF13131A)
val WallCard = Color(0xFF1A1A26)
val WallBorder = Color(0xFF2A2A3E)

val WallPrimary = Color(0xFF7C6DF8)
val WallPrimaryContainer = Color(0xFF2E2870)
val WallOnPrimary = Color(0xFFFFFFFF)

val WallSecondary = Color(0xFFF87C6D)
val WallSecondaryContainer = Color(0xFF3D1A18)
val WallOnSecondary = Color(0xFFFFFFFF)

val WallTertiary = Color(0xFF6DF87C)
val WallTertiaryContainer = Color(0xFF1A3D20)

val WallText = Color(0xFFF0F0F8)
val WallMuted = Color(0xFF8888AA)

val WallError = Color(0xFFCF6679)
val WallErrorContainer = Color(0xFF3D1A24)

// Aliases of the palette above.
val DarkNavy = WallBackground
val DeepNavy = WallSurface
val SoftPurple = WallPrimary
val SoftPurpleContainer = WallPrimaryContainer
/**
 * White is the palette's near-white text tone, not pure white.
 */
val White = WallText
/**
 * Black alone is a new value here; the theme uses it for content on tertiary and error.
 */
val Black = Color(0xFF000000)
val LightGray = WallMuted
val MutedGray = WallBorder
val ErrorRed = WallError
val ErrorRedContainer = WallErrorContainer
