package com.lannemex.lsiw.entity

/**
 * One colour filter: its chip label and the ARGB colour laid over the picture (0 for no tint).
 */
data class ColorMoFilterPreset(val name: String, val overlayColor: Int)
