/*
 * Draws an animated fortune cookie that springs apart into two halves, lets a paper strip rise
 * from between them, then fades in the message text. Three boolean flags, reset and advanced on a
 * timer whenever content changes, drive four animated values. The Canvas reads those values on
 * each frame to place the halves and size the strip, while a Text overlay uses only the alpha
 * value. Each half is a closed 180° arc of an oval from ovalAt, with shadow, rim and highlight
 * layered on it, and the paper is drawn first so the halves cover its lower end.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun FortuneCookieEffect(
    content: String,
    fontColor: Color,
    modifier: Modifier = Modifier
) {
    // Keying remember on content makes a new message start from fresh false flags instead of
    // keeping the previous message's progress.
    var cracked      by remember(content) { mutableStateOf(false) }
    var paperGrown   by remember(content) { mutableStateOf(false) }
    var textVisible  by remember(content) { mutableStateOf(false) }

    // The delays add up, so the cookie cracks 300 ms after start, the paper grows at 1200 ms and
    // the text starts fading in at 1700 ms.
    LaunchedEffect(content) {
        cracked     = false
        paperGrown  = false
        textVisible = false
        delay(300);  cracked     = true   // cookie cracks
        delay(900);  paperGrown  = true   // paper slips out
        delay(500);  textVisible = true   // text fades in
    }

    // Each half springs 50dp away from the centre; medium-bouncy damping lets it overshoot a
    // little before settling.
    val crackOffsetLeft  by animateDpAsState(
        targetValue   = if (cracked) (-50).dp else 0.dp,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
        label         = "leftHalf"
    )
    val crackOffsetRight by animateDpAsState(
        targetValue   = if (cracked) 50.dp else 0.dp,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
        label         = "rightHalf"
    )
    // The strip height is scaled by this 0..1 fraction over 500 ms, so it eases in.
    val paperGrowthPct   by animateFloatAsState(
        targetValue   = if (paperGrown) 1f else 0f,
        animationSpec = tween(500, easing = FastOutSlowInEasing),
        label         = "paperHeight"
    )
    val textAlphaAnim    by animateFloatAsState(
        targetValue   = if (textVisible) 1f else 0f,
        animationSpec = tween(700),
        label         = "textAlpha"
    )

    Box(modifier = modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.matchParentSize()) {
            val cx   = size.width / 2f
            // The cookie centre sits at 70% of the canvas height; with the 200dp box that is 140dp
            // from the top.
            val baseY = size.height * 0.70f
            val rx   = 65.dp.toPx()   // cookie horizontal radius
            val ry   = 40.dp.toPx()   // cookie vertical radius (flattened)

            val lShift = crackOffsetLeft.toPx()
            val rShift = crackOffsetRight.toPx()

            // ── Paper strip (drawn BEHIND cookies) ──
            val paperTopY = baseY - ry * 0.3f
            // Worked example at 200dp height: paperTopY = 140 − 0.3 × 40 = 128dp, so the strip can
            // reach 120dp tall.
            val paperMaxH = paperTopY - 8.dp.toPx()  // grows up to 8dp below the top edge
            val paperH = paperMaxH * paperGrowthPct
            // Frames where the strip is 2px or less draw nothing, which skips a sliver at the very
            // start of the growth.
            if (paperH > 2f) {
                val pw = 52.dp.toPx()
                val px = cx - pw / 2f
                val py = paperTopY - paperH
                drawRoundRect(
                    color        = paperCream,
                    topLeft      = Offset(px, py),
                    size         = Size(pw, paperH),
                    cornerRadius = CornerRadius(3.dp.toPx())
                )
                // A few text-line hints on the paper
                var lineY = py + 10.dp.toPx()
                val lineSpacing = 12.dp.toPx()
                // The hint lines start 10dp below the strip top, repeat every 12dp and stop 8dp
                // above its bottom; a 120dp strip gets lines at 10, 22, … 106dp, nine in total.
                while (lineY < py + paperH - 8.dp.toPx()) {
                    drawLine(paperLine, Offset(px + 6.dp.toPx(), lineY), Offset(px + pw - 6.dp.toPx(), lineY), 0.7.dp.toPx())
                    lineY += lineSpacing
                }
            }

            // ══ LEFT half cookie (pac-man: opening to the right) ══
            // Sweep the opening on the RIGHT (0°), so the arc runs from 90° → 270°
            // (bottom → left → top) with the gap at 0° (3 o'clock).
            val lCookieRect = ovalAt(cx, rx, baseY, ry, lShift)

            // Drop shadow (dark oval, slightly offset)
            val shadowRect = Rect(lCookieRect.left + 2.dp.toPx(), lCookieRect.top + 2.dp.toPx(),
                                  lCookieRect.right + 2.dp.toPx(), lCookieRect.bottom + 2.dp.toPx())
            // In Compose, angles run clockwise from 3 o'clock, so 90° with a 180° sweep goes
            // bottom → left → top. close() then adds the straight chord that forms the flat broken
            // edge.
            val shadowPath = Path().apply { addArc(shadowRect, 90f, 180f); close() }
            drawPath(shadowPath, cookieDark.copy(alpha = 0.45f))

            // Main gold half
            val lPath = Path().apply { addArc(lCookieRect, 90f, 180f); close() }
            drawPath(lPath, cookieGold)

            // Shadow rim (darker ring along the outer curve)
            val rimThick = ry * 0.38f
            // The rim spans 125° to 240°, along the lower-left, left and upper-left of the curve.
            // The stroke is centred on the outline and is 0.38 × ry (about 15dp) wide, so half of
            // it lies outside the gold fill.
            val lRimPath = Path().apply { addArc(lCookieRect, 125f, 115f) }
            drawPath(lRimPath, cookieDark.copy(alpha = 0.22f), style = Stroke(width = rimThick))

            // Top-left highlight arc (light curve near the apex)
            val lHighlightRect = Rect(
                lCookieRect.left + 9.dp.toPx(), lCookieRect.top + 5.dp.toPx(),
                lCookieRect.right - 9.dp.toPx(), lCookieRect.center.y - 2.dp.toPx()
            )
            // The highlight oval is the cookie's upper half inset by 9dp at each side; the
            // 148°–222° arc hugs its left point.
            val lHighPath = Path().apply { addArc(lHighlightRect, 148f, 74f) }
            drawPath(lHighPath, cookieHighlight.copy(alpha = 0.55f), style = Stroke(width = 2.dp.toPx()))

            // ══ RIGHT half cookie (mirror: opening to the left) ══
            // Sweep the opening on the LEFT (180°), so the arc runs from 270° →
            // 90° going the short way through 0° (top → right → bottom).
            val rCookieRect = ovalAt(cx, rx, baseY, ry, rShift)

            val rShadowRect = Rect(rCookieRect.left + 2.dp.toPx(), rCookieRect.top + 2.dp.toPx(),
                                   rCookieRect.right + 2.dp.toPx(), rCookieRect.bottom + 2.dp.toPx())
            // Starting at 270° (top) and sweeping 180° clockwise passes through 0° to the bottom,
            // so the chord faces left toward the crack.
            val rShadowPath = Path().apply { addArc(rShadowRect, 270f, 180f); close() }
            drawPath(rShadowPath, cookieDark.copy(alpha = 0.45f))

            val rPath = Path().apply { addArc(rCookieRect, 270f, 180f); close() }
            drawPath(rPath, cookieGold)

            // This rim runs from 305° through 0° to 60°, covering the upper-right, right and
            // lower-right of the curve.
            val rRimPath = Path().apply { addArc(rCookieRect, 305f, 115f) }
            drawPath(rRimPath, cookieDark.copy(alpha = 0.22f), style = Stroke(width = rimThick))

            val rHighlightRect = Rect(
                rCookieRect.left + 9.dp.toPx(), rCookieRect.top + 5.dp.toPx(),
                rCookieRect.right - 9.dp.toPx(), rCookieRect.center.y - 2.dp.toPx()
            )
            // On this half the highlight runs from 268° to 342°, from the top of the inset oval
            // toward its upper-right.
            val rHighPath = Path().apply { addArc(rHighlightRect, 268f, 74f) }
            drawPath(rHighPath, cookieHighlight.copy(alpha = 0.55f), style = Stroke(width = 2.dp.toPx()))
        }

        // ── Text on paper ──
        if (textAlphaAnim > 0f) {
            // The text is pinned to the top with 68dp side padding and 12dp top padding, so it
            // sits over the upper part of the central strip area.
            Text(
                text      = content,
                color     = Color(0xFF5C3D00),
                textAlign = TextAlign.Center,
                modifier  = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 68.dp)
                    .align(Alignment.TopCenter)
                    .padding(top = 12.dp)
                    .alpha(textAlphaAnim),
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * These colours are shared by the shadow, rim and highlight layers; the shadow and rim use
 * cookieDark at lower alpha.
 */
private val cookieGold      = Color(0xFFD4A017)   // golden baked cookie
private val cookieDark      = Color(0xFF9A7200)   // shadow / deep crease
private val cookieHighlight = Color(0xFFEDD668)   // highlight sheen on the domed top
private val paperCream      = Color(0xFFFFF8E7)
private val paperLine       = Color(0xFFCFBD8A)

/** Bounding rectangle for an oval of radius ([rx],[ry]) centred at ([cx] + [shift], [cy]). */
private fun ovalAt(cx: Float, rx: Float, cy: Float, ry: Float, shift: Float): Rect =
    Rect(cx - rx + shift, cy - ry, cx + rx + shift, cy + ry)
