package com.evdevex.bolddeskmobileSDK.utils

/**
 * Represents the possible positions for the tooltip relative to its anchor element.
 */
enum class TooltipPosition { TOP, BOTTOM, LEFT, RIGHT }
