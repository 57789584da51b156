/*
 * Builds an attachment picker bottom sheet from a drag handle that closes the sheet and a row of
 * three upload choices. Closing runs in a coroutine on the caller's scope, which hides the sheet,
 * clears the shared show flag and then calls onDismiss, in that order. Each choice shows an icon
 * above a label and passes its click to the callback it was given, so the picking logic stays with
 * the caller.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Suspends until the hide animation ends, so the flag is cleared and onDismiss runs only after the
 * sheet has slid out. Clearing the flag first would remove the sheet mid-animation.
 */
@OptIn(ExperimentalMaterial3Api::class)
private suspend fun hideAttachmentBottomSheet(
    sheetState: SheetState,
    onDismiss: () -> Unit,
    localShowBottomSheet: MutableState<Boolean>
) {
    sheetState.hide()
    localShowBottomSheet.value = false
    onDismiss()
}

/**
 * Wraps the shared drag handle so that its close action goes through hideAttachmentBottomSheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AttachmentBottomSheetDragHandle(
    scope: CoroutineScope,
    sheetState: SheetState,
    onDismiss: () -> Unit,
    localShowBottomSheet: MutableState<Boolean>
) {
    // The lambda is cached across recompositions and rebuilt only when scope, sheetState or
    // onDismiss change.
    val onClose: () -> Unit = remember(scope, sheetState, onDismiss) {
        {
            // hide is a suspend call, so the click handler launches it rather than calling it
            // directly.
            scope.launch {
                hideAttachmentBottomSheet(
                    sheetState = sheetState,
                    onDismiss = onDismiss,
                    localShowBottomSheet = localShowBottomSheet
                )
            }
        }
    }

    CommonWidgets.BottomSheetDragHandle(onClose)
}

@Composable
private fun AttachmentOptions(
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onFileClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // isDefaultIconWidget is set here, so this iconData is never drawn and the bundled camera
        // drawable appears instead.
        UploadOptionWidget(
            onClick = onCameraClick,
            iconData = "\ue81c",
            label = stringResource(id = R.string.camera),
            isDefaultIconWidget = true
        )
        // Gallery option
        Spacer(modifier = Modifier.width(16.dp))
        UploadOptionWidget(
            onClick = onGalleryClick,
            iconData = "\ue81c",
            label = stringResource(id = R.string.image)
        )
        Spacer(modifier = Modifier.width(16.dp))
        // File option
        UploadOptionWidget(
            onClick = onFileClick,
            iconData = "\ue8d2",
            label = stringResource(id = R.string.file)
        )
    }
}

/**
 * Shows an icon above a label inside a button. isDefaultIconWidget picks the camera drawable;
 * otherwise iconData goes to CustomIconWidget.
 */
@Composable
fun UploadOptionWidget(
    onClick: () -> Unit,
    iconData: String,
    label: String,
    isDefaultIconWidget: Boolean = false
) {
    TextButton(onClick = onClick) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            if(isDefaultIconWidget) {
                // contentDescription is null, so screen readers announce only the label below.
                Image(
                    painter = painterResource(id = R.drawable.ic_camera_icon),
                    modifier = Modifier.size(38.dp),
                    contentScale = ContentScale.Fit,
                    contentDescription = null
                )
            }
            else {
                // clickable is false, leaving the tap to the surrounding TextButton.
                CustomIconWidget(
                    iconData = iconData,
                    size = 38.dp,
                    tint = CommonColors.Primary,
                    clickable = false
                )
            }
            Text(text = label, style = Typography.Label, color = CommonColors.SecondaryText)
        }
    }
}
