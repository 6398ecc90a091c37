/*
 * Groups a list of canvas offsets with one shared color and stroke width.
 */
package org.ixverel.wall.ui.screens.message

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

data class DrawingStroke(
    val points: List<Offset>,
    val color: Color,
    val strokeWidth: Float
)
