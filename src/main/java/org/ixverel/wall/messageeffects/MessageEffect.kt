/*
 * Defines the string identifiers for message effects and groups them into lists: a free set, two
 * premium tiers, their concatenation, and a separate set of drawing effects.
 */
package org.ixverel.wall.messageeffects

object MessageEffect {
    const val FLIPBOARD = "flipboard"
    const val SECRET = "secret"
    const val TYPEWRITER = "typewriter"
    const val SCRAMBLE = "scramble"
    const val POLAROID = "polaroid"
    const val NEON = "neon"
    const val FIRE = "fire"
    const val HOLOGRAM = "hologram"
    const val MATRIX = "matrix"
    const val LIGHTNING = "lightning"
    const val WATERCOLOR = "watercolor"
    const val BLACK_HOLE = "blackhole"
    const val AURORA = "aurora"
    const val UV = "uv"
    const val FORTUNE = "fortune"
    const val TIME_LOCK = "timelock"
    const val GLITCH = "glitch"
    const val MORSE = "morse"
    const val DRAW_PULSE = "draw_pulse"
    const val DRAW_VIGNETTE = "draw_vignette"
    const val DRAW_SCANLINES = "draw_scanlines"
    const val DRAW_SHAKE = "draw_shake"
    const val DRAW_GRAIN = "draw_grain"

    val free = listOf(FLIPBOARD, SECRET, TYPEWRITER, SCRAMBLE, POLAROID)
    val premiumTier1 = listOf(NEON, FIRE, HOLOGRAM, MATRIX, LIGHTNING, WATERCOLOR)
    val premiumTier2 = listOf(BLACK_HOLE, AURORA, UV, FORTUNE, TIME_LOCK, GLITCH, MORSE)
    /**
     * Keeps the order free, tier 1, then tier 2, for 5 + 6 + 7 = 18 identifiers; none of the DRAW_
     * identifiers are included.
     */
    val all = free + premiumTier1 + premiumTier2
    /**
     * SECRET is the only identifier shared with the free list; the five DRAW_ entries appear in no
     * other list here.
     */
    val drawing = listOf(SECRET, DRAW_PULSE, DRAW_VIGNETTE, DRAW_SCANLINES, DRAW_SHAKE, DRAW_GRAIN)
}
