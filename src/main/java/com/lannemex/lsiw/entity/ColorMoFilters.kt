package com.lannemex.lsiw.entity

/**
 * The colour filters of the camera and the editor, in chip order. "原图" comes first and tints
 * nothing; the others lay a part-transparent colour over the picture, whose alpha the editor scales
 * by the chosen strength.
 */
object ColorMoFilters {
    val presets: List<ColorMoFilterPreset> = listOf(
        ColorMoFilterPreset("原图", 0),
        ColorMoFilterPreset("暖阳", 0x66FFA040),
        ColorMoFilterPreset("冷调", 0x664A90E2),
        ColorMoFilterPreset("胶片", 0x59B08850),
        ColorMoFilterPreset("粉雾", 0x59FF8FB8),
        ColorMoFilterPreset("青柠", 0x5590E040),
        ColorMoFilterPreset("复古", 0x668B5A2B),
        ColorMoFilterPreset("霓虹", 0x59C040FF)
    )
}
