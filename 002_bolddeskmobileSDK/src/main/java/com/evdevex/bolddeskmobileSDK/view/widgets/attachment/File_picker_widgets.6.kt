/*
 * Builds the large-screen attach popup, a row of camera, image and file options, along with
 * modifiers that write layout geometry into shared MutableState holders. The anchor modifier turns
 * the button's window position and size into an IntRect, and the popup modifier reports the
 * content's measured size. Both run through onGloballyPositioned, so the states only hold real
 * values after the first layout pass and are rewritten whenever placement changes.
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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

/**
 * Records the window bounds of the attach button once it is placed.
 */
private fun Modifier.attachFileTabletWidgetAnchorBounds(
    anchorBounds: MutableState<IntRect>
): Modifier = onGloballyPositioned { coordinates ->
    val position = coordinates.localToWindow(Offset.Zero)
    // The float window offset is added to the integer size before truncation, so an x of 100.6
    // with a width of 50 gives left 100 and right 150.
    anchorBounds.attachFileTabletWidgetSetAnchorBounds(
        IntRect(
            left = position.x.toInt(),
            top = position.y.toInt(),
            right = (position.x + coordinates.size.width).toInt(),
            bottom = (position.y + coordinates.size.height).toInt()
        )
    )
}

/**
 * Records the size of the popup content once it is placed.
 */
private fun Modifier.attachFileTabletWidgetPopupSize(
    popupSize: MutableState<IntSize>
): Modifier = onGloballyPositioned { popupSize.attachFileTabletWidgetSetPopupSize(it.size) }

/**
 * Lists the camera, image, and file actions shown when the large-screen attach button is clicked.
 *
 * @param popupSize Receives the measured size of this content.
 * @param onCameraClick Opens the camera.
 * @param onGalleryClick Opens the image picker.
 * @param onFileClick Opens the document picker.
 */
@Composable
private fun AttachFileTabletWidgetPopupContent(
    popupSize: MutableState<IntSize>,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onFileClick: () -> Unit
) {
    // The size modifier comes after padding(20.dp) in the chain, so the reported size excludes
    // that outer padding. With a 1000px max width, the box takes 300px and reports 300px minus
    // twice 20dp.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.3f)
            .padding(20.dp)
            .shadow(
                elevation = 20.dp,
                shape = RoundedCornerShape(8.dp)
            )
            .background(BoldDeskTheme.colors.primaryColor, RoundedCornerShape(10.dp))
            .attachFileTabletWidgetPopupSize(popupSize)
    ) {
        // The inner padding keeps the options 16dp from the sides and 24dp from the top and
        // bottom, inside the rounded background.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 24.dp)
                .background(BoldDeskTheme.colors.primaryColor),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the camera option passes isDefaultIconWidget = true, and the other two options
            // keep that parameter's default.
            UploadOptionWidget(
                onClick = onCameraClick,
                iconData = "\ue81c",
                isDefaultIconWidget = true,
                label = stringResource(R.string.camera)
            )
            // The fixed 16dp spacers add to the gaps from SpaceEvenly, so the options never sit
            // closer than 16dp apart.
            Spacer(modifier = Modifier.width(16.dp))

            UploadOptionWidget(
                onClick = onGalleryClick,
                iconData = "\ue81c",
                label = stringResource(R.string.image)
            )
            Spacer(modifier = Modifier.width(16.dp))

            UploadOptionWidget(
                onClick = onFileClick,
                iconData = "\ue8d2",
                label = stringResource(R.string.file)
            )

        }
    }
}
