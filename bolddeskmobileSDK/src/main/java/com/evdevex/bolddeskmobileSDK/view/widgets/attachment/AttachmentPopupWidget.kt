/*
 * Shows a floating menu of three upload choices next to an anchor area, but only while showPopup
 * is true. A custom position provider places the popup relative to the anchor and limits how far
 * down it can go. Each choice is an UploadOptionWidget that calls its own callback, and onDismiss
 * runs when the popup asks to close.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.min

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

// Popup offering the camera, image and file upload options.
@Composable
fun AttachmentPopupWidget(
    showPopup: Boolean,
    onDismiss: () -> Unit,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onFileClick: () -> Unit,
    anchorBounds: IntRect
) {
    // Keyed on anchorBounds, so the provider object is rebuilt only when the anchor moves or
    // changes size.
    val popupPositionProvider = remember(anchorBounds) {
        object : PopupPositionProvider {
            /**
             * This anchorBounds parameter hides the outer one, so the position comes from the
             * bounds that Popup passes in at layout time.
             */
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize
            ): IntOffset {
                // The offset is fixed and the result is not clamped: an anchor whose left edge is
                // at 600 gives x = 40.
                val windowX = anchorBounds.left - 560
                // The popup bottom is kept inside the window. For example, top 1000, window height
                // 1200 and popup height 300 give min(1020, 900) = 900.
                val windowY = min(
                    anchorBounds.top + 20,
                    windowSize.height - popupContentSize.height
                )
                return IntOffset(windowX, windowY)
            }
        }
    }

    // When this is false, no Popup is composed, so flipping it to false removes the menu.
    if (showPopup) {

        // Compose's Popup calls onDismissRequest on a back press or a tap outside; the caller
        // decides whether to clear showPopup.
        Popup(
            popupPositionProvider = popupPositionProvider,
            onDismissRequest = onDismiss
        ) {
            // Padding comes before shadow and background, so both are drawn inside a 20dp margin
            // of the box.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.3f)
                    .padding(20.dp)
                    .shadow(20.dp, RoundedCornerShape(8.dp))
                    .background(
                        color = BoldDeskTheme.colors.primaryColor,
                        RoundedCornerShape(10.dp)
                    )
            ) {
                // Space is shared evenly around the items, and the fixed Spacers add a 16dp
                // minimum gap between them.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 24.dp)
                        .background(color = BoldDeskTheme.colors.primaryColor),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    UploadOptionWidget(
                        onClick = onCameraClick,
                        iconData = CustomIcons.IMAGE,
                        label = stringResource(R.string.camera)
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    UploadOptionWidget(
                        onClick = onGalleryClick,
                        iconData = CustomIcons.IMAGE,
                        label = stringResource(R.string.image)
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    UploadOptionWidget(
                        onClick = onFileClick,
                        iconData = CustomIcons.UPLOAD_FILE,
                        label = stringResource(R.string.file)
                    )
                }
            }
        }
    }
}
