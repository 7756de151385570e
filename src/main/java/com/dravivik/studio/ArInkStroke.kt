/*
 * One pen stroke: ARGB colour, pixel width and normalised points.
 */
package com.dravivik.studio

data class ArInkStroke(
    val color: Int,
    val width: Float,
    val points: MutableList<Pair<Float, Float>> = mutableListOf(),
)
