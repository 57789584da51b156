/*
 * Animates the given scroll state to its maxValue, the furthest reachable position, and suspends
 * until that scroll finishes.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

internal suspend fun scrollAttachmentToEnd(
    attachmentScrollState: androidx.compose.foundation.ScrollState
) {
    attachmentScrollState.animateScrollTo(attachmentScrollState.maxValue)
}
