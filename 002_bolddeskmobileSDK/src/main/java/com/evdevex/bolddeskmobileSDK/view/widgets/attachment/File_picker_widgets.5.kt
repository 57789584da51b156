/*
 * Shows a camera, gallery and files picker in one of two forms, a modal bottom sheet or a popup
 * placed above an anchor, each built from ModalOptionButton rows that forward taps to the caller's
 * callbacks. The sheet keeps its own visibility flag, seeded once from its parameter, and clears
 * it on dismissal. The popup is shown only while showPopup is true. Private helpers draw a dashed
 * rounded outline and read or write anchor bounds and popup size held in MutableState.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens a full-height sheet with a tappable "Attach Files" header and three options separated by
 * dividers. Hiding the sheet's content depends on the caller-supplied scope staying active during
 * the hide animation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttachmentBottomSheetWidget(
    showBottomSheet: Boolean,
    onDismiss: () -> Unit,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onFileClick: () -> Unit,
    scope: CoroutineScope
) {
    // remember without a key evaluates its initial value once, so a later change to
    // showBottomSheet neither opens nor closes the sheet while this composable stays in
    // composition; only the dismissal paths below set the flag to false.
    val localShowBottomSheet = remember { mutableStateOf(showBottomSheet) }

    // With the partial state skipped, the sheet opens straight to expanded and hide() animates
    // directly to hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Once the flag turns false the ModalBottomSheet leaves composition, and nothing in this
    // function sets it back to true.
    if (localShowBottomSheet.value) {
        // A swipe-down, a back press or a tap on the scrim lands in onDismissRequest, which
        // notifies the caller and then clears the local flag.
        ModalBottomSheet(
            onDismissRequest = {
                onDismiss()
                localShowBottomSheet.value = false
            },
            modifier = Modifier
                .navigationBarsPadding()
                .padding(start = 4.dp, end = 4.dp, bottom = 2.dp),
            sheetState = sheetState,
            shape = RoundedCornerShape(14.dp),
            containerColor = BoldDeskTheme.colors.primaryColor,
            dragHandle = {
                Column(
                    modifier = Modifier.background(BoldDeskTheme.colors.primaryColor),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    BottomSheetDefaults.DragHandle(
                        modifier = Modifier
                            .padding(top = 4.dp, bottom = 17.dp)
                            .align(alignment = Alignment.CenterHorizontally),
                        color = BoldDeskTheme.colors.gray
                    )

                    // The whole header acts as a close control, rather than a picker option.
                    Column(
                        modifier = Modifier
                            .clickable {
                                // hide() is a suspending animation, so it runs in the caller's
                                // scope, and the completion handler runs after it finishes or is
                                // cancelled.
                                scope.launch { sheetState.hide() }.invokeOnCompletion {
                                    // If the hide was interrupted, for example by a new drag, the
                                    // sheet is still visible and both the flag and onDismiss are
                                    // left alone.
                                    if (!sheetState.isVisible) {
                                        localShowBottomSheet.value = false
                                        onDismiss()
                                    }
                                }
                            }
                            .fillMaxWidth()
                            .background(Color.Gray.copy(alpha = 0.08f))
                            .border(
                                1.dp,
                                Color.Gray.copy(alpha = 0.35f),
                                RoundedCornerShape(
                                    topStart = 14.dp,
                                    topEnd = 14.dp
                                )
                            )
                            .padding(vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,

                        ) {

                        Icon(
                            modifier = Modifier.padding(bottom = 4.dp),
                            painter = painterResource(BoldDeskTheme.icons.attachmentIcon),
                            contentDescription = "attachFile",
                            tint = BoldDeskTheme.colors.primaryTextColor
                        )

                        Text(
                            text = "Attach Files",
                            style = BoldDeskTheme.typography.ticketContent.regular,
                            color = BoldDeskTheme.colors.primaryTextColor
                        )
                    }
                }
            }
        ) {
            // Option taps only call the given callbacks; they neither hide the sheet nor clear
            // localShowBottomSheet, so the sheet stays open after a choice.
            ModalOptionButton(
                icon = BoldDeskTheme.icons.cameraIcon,
                contentDescription = "Camera",
                text = "Camera",
                onClick = onCameraClick
            )
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp, horizontal = 16.dp),
                thickness = 1.dp,
                color = BoldDeskTheme.colors.gray
            )
            ModalOptionButton(
                icon = BoldDeskTheme.icons.galleryIcon,
                contentDescription = "Gallery",
                text = "Gallery",
                onClick = onGalleryClick
            )

            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp, horizontal = 16.dp),
                thickness = 1.dp,
                color = BoldDeskTheme.colors.gray
            )
            ModalOptionButton(
                icon = BoldDeskTheme.icons.attachmentIcon,
                contentDescription = "Files",
                text = "Files",
                onClick = onFileClick
            )
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp, horizontal = 16.dp),
                thickness = 1.dp,
                color = BoldDeskTheme.colors.gray
            )

            // Leaves room below the last divider so the final row does not sit against the sheet's
            // bottom edge.
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}

/**
 * Draws the three options as a 240 dp wide rounded column positioned relative to anchorBounds,
 * which defaults to IntRect.Zero.
 */
@Composable
fun AttachmentPopupWidget(
    showPopup: Boolean,
    onDismiss: () -> Unit,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onFileClick: () -> Unit,
    anchorBounds: IntRect = IntRect.Zero
) {
    if (showPopup) {
        // A focusable popup takes key input, so a back press or a tap outside it reaches
        // onDismissRequest and calls onDismiss.
        val popupProperties = PopupProperties(focusable = true)

        val popupWidth = 240.dp
        val spaceAbove = 200.dp

        // Centre the popup horizontally on the anchor and place it above it
        val density = LocalDensity.current
        val xOffset =
            with(density) { anchorBounds.left + (anchorBounds.width - popupWidth.roundToPx()) / 2 }
        // The anchor bounds are in pixels, so the dp constants are converted with the screen
        // density. At density 1, for left 100, width 80 and top 500 this gives x = 100 + (80 - 240) /
        // 2 = 20 and y = 500 - 200 = 300. The default zero anchor gives (-120, -200).
        val yOffset = with(density) { anchorBounds.top - spaceAbove.roundToPx() }

        Popup(
            offset = IntOffset(xOffset, yOffset),
            onDismissRequest = onDismiss,
            properties = popupProperties
        ) {
            // The fixed width matches popupWidth, which the horizontal centring above relies on.
            Column(
                modifier = Modifier
                    .width(popupWidth)
                    .background(
                        BoldDeskTheme.colors.primaryColor,
                        RoundedCornerShape(14.dp)
                    )
            ) {
                ModalOptionButton(
                    icon = BoldDeskTheme.icons.cameraIcon,
                    contentDescription = "Camera",
                    text = "Camera",
                    onClick = onCameraClick
                )
                ModalOptionButton(
                    icon = BoldDeskTheme.icons.galleryIcon,
                    contentDescription = "Gallery",
                    text = "Gallery",
                    onClick = onGalleryClick
                )
                ModalOptionButton(
                    icon = BoldDeskTheme.icons.attachmentIcon,
                    contentDescription = "Files",
                    text = "Files",
                    onClick = onFileClick
                )
            }
        }
    }
}

// Draws a dashed, rounded border around the whole draw area.
private fun drawDashedBorder(drawScope: DrawScope) {
    val strokeWidths = with(drawScope) { 1.dp.toPx() }
    // The dash and gap are raw pixel lengths rather than dp, so the pattern looks denser on
    // high-density screens: 10 px on, then 10 px off.
    val dashLength = 10f
    val gapLength = 10f
    val radius = with(drawScope) { 4.dp.toPx() }
    // The rounded rectangle spans the full draw size from the origin, so the stroke is centred on
    // the edges and half of its width falls outside the area.
    val backgroundPath = Path().apply {
        addRoundRect(
            RoundRect(
                rect = Rect(0f, 0f, drawScope.size.width, drawScope.size.height),
                cornerRadius = CornerRadius(radius)
            )
        )
    }

    // Because the style is a Stroke with a dash effect, only the dashed outline is painted and the
    // interior stays untouched.
    drawScope.drawPath(
        path = backgroundPath,
        color = Color.LightGray,
        style = Stroke(
            width = strokeWidths,
            pathEffect = PathEffect.dashPathEffect(
                intervals = floatArrayOf(dashLength, gapLength),
                phase = 0f
            )
        )
    )
}

/**
 * Reading .value from a composable subscribes it, so it recomposes when setAnchorBounds stores new
 * bounds.
 */
private fun getAnchorBounds(anchorBounds: MutableState<IntRect>) = anchorBounds.value

private fun setAnchorBounds(
    anchorBounds: MutableState<IntRect>,
    it: IntRect
) {
    // Writing a new IntRect that differs from the current value triggers recomposition of readers
    // of anchorBounds.
    anchorBounds.value = it
}

/**
 * Returns the last size stored by setPopupSize, or the initial value the caller gave the state.
 */
private fun getPopupSize(popupSize: MutableState<IntSize>) = popupSize.value

private fun setPopupSize(
    popupSize: MutableState<IntSize>,
    it: IntSize
) {
    // Replaces the stored size, and composables that read popupSize recompose with it.
    popupSize.value = it
}
