/*
 * Renders a tappable "Attach file" row and, while showPopup is true, a focusable popup with
 * camera, gallery and file options. Each layout pass, the row records its bounds in root pixel
 * coordinates. When the popup is shown, those bounds, the screen height and the remembered popup
 * size choose a side and an offset. The caller owns visibility: taps call togglePopup, dismissal
 * calls onDismiss, and this function only reads showPopup.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun AttachFileTabletWidget(
    togglePopup: () -> Unit,
    showPopup: Boolean,
    onDismiss: () -> Unit,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onFileClick: () -> Unit
) {
    // Anchor rectangle in root pixels; it is all zeros until the first layout pass, so a popup
    // shown earlier is offset from the origin.
    val touchBounds = remember { mutableStateOf(IntRect(0, 0, 0, 0)) }
    // Passed to popupContent; it starts at IntSize.Zero, so until it is updated the height test in
    // showAbove passes whenever spaceAbove is not negative.
    val popupSize = remember { mutableStateOf(IntSize.Zero) }
    val popupOffsetX = remember { mutableStateOf(0.dp) }
    val popupOffsetY = remember { mutableStateOf(0.dp) }

    // Screen height used for placing popup above or below the anchor
    val configuration = LocalConfiguration.current
    // Converted to pixels so it can be compared with the pixel bounds from onGloballyPositioned.
    val screenHeight = with(LocalDensity.current) {
        configuration.screenHeightDp.dp.toPx().toInt()
    }

    //Attach File Header Text
    val localDensity = LocalDensity.current
    // The label uses the accent colour at weight 600 and the size note the secondary colour at
    // weight 400, both at FontSize.large.
    val attachFileText = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = BoldDeskTheme.colors.accentColor,
                fontSize = FontSize.large,
                fontWeight = FontWeight.W600
            )
        ) {
            append("Attach file")
        }
        withStyle(
            SpanStyle(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = FontSize.large,
                fontWeight = FontWeight.W400
            )
        ) {
            append(" (up to 20MB)")
        }
    }

    Column {
        // Anchor row that triggers popup toggle
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { togglePopup() }
                .onGloballyPositioned { coords ->
                    // Capture anchor bounds for popup placement
                    val pos = coords.positionInRoot()
                    // This modifier comes before padding, so the rectangle covers the whole padded
                    // row.
                    touchBounds.value = IntRect(
                        left = pos.x.toInt(),
                        top = pos.y.toInt(),
                        right = (pos.x + coords.size.width).toInt(),
                        bottom = (pos.y + coords.size.height).toInt()
                    )
                }
                .padding(horizontal = 8.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CommonWidgets.CustomIcon(CustomIcons.ATTACHMENT)
            Spacer(modifier = Modifier.width(8.dp))

            Text(attachFileText)
        }
        if (showPopup) {
            // Decide whether to show popup above or below the anchor
            val spaceBelow = screenHeight - touchBounds.value.bottom
            val spaceAbove = touchBounds.value.top
            // Above is chosen only when there is strictly more room above and that room fits the
            // popup height. Example: screenHeight 2000, top 1200 and bottom 1300 give spaceBelow
            // 700 and spaceAbove 1200, so a popup 400 high goes above.
            val showAbove =
                spaceAbove > spaceBelow && spaceAbove >= popupSize.value.height

            // A focusable popup receives back presses and outside taps, and both end in
            // onDismissRequest.
            val properties = PopupProperties(focusable = true)

            // Align popup horizontally with the anchor
            val x = touchBounds.value.left - 300

            // Fixed vertical offsets from the anchor, depending on the chosen side
            val y = if (showAbove) {
                val h = popupSize.value.height
                // Continuing the example, y = 1200 - 400 = 800, and an anchor at left 400 gives
                // x = 400 - 300 = 100.
                touchBounds.value.top - h
            } else {
                // An anchor with bottom 1300 gives y = 950.
                touchBounds.value.bottom - 350
            }

            // The popup exists only while showPopup is true, so closing it depends on the caller
            // clearing that flag in onDismiss.
            Popup(
                offset = IntOffset(x, y),
                onDismissRequest = onDismiss,
                properties = properties
            ) {
                AttachFileTabletWidgetPopupContent(
                    popupSize = popupSize,
                    onCameraClick = onCameraClick,
                    onGalleryClick = onGalleryClick,
                    onFileClick = onFileClick
                )
            }
        }
    }
}

/*
 * Builds the large-screen attach popup, a row of camera, image and file options, along with
 * modifiers that write layout geometry into shared MutableState holders. The anchor modifier turns
 * the button's window position and size into an IntRect, and the popup modifier reports the
 * content's measured size. Both run through onGloballyPositioned, so the states only hold real
 * values after the first layout pass and are rewritten whenever placement changes.
 */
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

private fun MutableState<IntRect>.attachFileTabletWidgetSetAnchorBounds(bounds: IntRect) {
    value = bounds
}

private fun MutableState<IntSize>.attachFileTabletWidgetSetPopupSize(size: IntSize) {
    value = size
}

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
                iconData = CustomIcons.IMAGE,
                isDefaultIconWidget = true,
                label = stringResource(R.string.camera)
            )
            // The fixed 16dp spacers add to the gaps from SpaceEvenly, so the options never sit
            // closer than 16dp apart.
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
