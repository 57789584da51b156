/*
 * Composable widgets for picking files and showing files already attached. The pick flow always
 * renders AttachmentContent, either inside a bottom sheet on mobile or inside a Popover anchored
 * to the attach widget otherwise, and hands each picked FileUploadModel to the caller's
 * onFileSelected. Attached files show as AttachmentCard rows whose delete reports a list index
 * back to the caller, who owns the list. AttachmentScreen keeps two remembered flags, one for the
 * sheet and one for the popover, and isReadOnly blocks opening either and blocks removal.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.Popover

/**
 * Passes the same onDismiss to the sheet and to the content, so both a sheet dismissal and the
 * content closing itself reach the caller. The caller decides whether this composable stays in the
 * tree.
 */
@Composable
fun AttachmentBottomSlider(
    onFileSelected: (FileUploadModel) -> Unit,
    onDismiss: () -> Unit
) {
    CommonWidgets.BuildBottomSheet(
        onDismiss = onDismiss,
        content = {
            AttachmentContent(
                modifier = Modifier.fillMaxWidth(),
                onFileSelected = onFileSelected,
                onDismiss = onDismiss,
            )
        }
    )
}

/**
 * Shows the given attachments in a bottom sheet with add and cancel buttons. Deletion and adding
 * are reported through callbacks only; the list shown comes from the caller and changes only when
 * the caller passes a new one.
 */
@Composable
fun ShowAttachmentList(
    attachments: List<FileUploadModel>,
    onDismiss: () -> Unit,
    showAttachmentCallback: () -> Unit,
    deleteCallback: (Int) -> Unit
) {
    CommonWidgets.BuildBottomSheet(
        onDismiss = onDismiss,
        content = {
            Column(
                modifier = Modifier.padding(vertical = 16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    stringResource(R.string.attachments),
                    modifier = Modifier.padding(start = 14.dp),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = BoldDeskTheme.colors.textSemiBoldColor,
                        fontSize = FontSize.xxlarge,
                        fontWeight = FontWeight.W600
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // Scrollable attachment list
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // indexOf uses equals, so if two entries compare equal, deleting either
                    // reports the index of the first one.
                    items(attachments) { file ->
                        AttachmentCard(
                            attachment = file,
                            deleteCallback = { deleteCallback(attachments.indexOf(file)) }
                        )
                    }
                }
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = BoldDeskTheme.colors.borderSecondaryColor
                )
                Row(
                    modifier = Modifier
                        .padding(start = 14.dp, top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Calls showAttachmentCallback without dismissing this sheet; closing it is
                    // left to onDismiss or to the caller.
                    GetFilledButton(
                        stringResource(R.string.addAttachments),
                        { showAttachmentCallback() },
                        Modifier
                    )

                    // Cancel button (outlined style)
                    GetOutlinedButton(
                        stringResource(R.string.cancel),
                        { onDismiss() },
                        Modifier
                    )
                }
            }
        }
    )
}

@Composable
fun AttachmentScreen(
    onFileSelected: (FileUploadModel) -> Unit,
    attachedFiles: List<FileUploadModel>,
    onFileRemoval: (Int) -> Unit,
    onCameraClick: (() -> Unit)? = null,
    onGalleryClick: (() -> Unit)? = null,
    onFileManagerClick: (() -> Unit)? = null,
    isReadOnly: Boolean = false
) {
    // Both flags live only while this composable stays in composition; remember does not keep them
    // across configuration changes.
    var showBottomSheet by remember { mutableStateOf(false) }
    var showPopup by remember { mutableStateOf(false) }
    // Read on every recomposition, so the branch below and the sheet check at the end follow the
    // current device class.
    val isMobile = ResponsiveDeviceInfo.isMobile()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // On mobile the widget toggles the sheet flag; the sheet itself is drawn after the Column,
        // outside this layout.
        if (isMobile) {
            AttachFileMobileWidget(
                toggleBottomSlider = {
                    if (!isReadOnly) {
                        showBottomSheet = !showBottomSheet
                    }
                }
            )
        } else {
            Box(
                modifier = Modifier
                    .padding(vertical = 6.dp),
            ) {
                // The anchor only ever sets showPopup to true, and the popover closes via dismiss
                // or a source click. Each source click runs the optional caller callback first,
                // then closes the popover; a null callback just closes it.
                Popover(
                    visible = showPopup && !isReadOnly,
                    onDismissRequest = { showPopup = false },
                    anchor = { modifier ->
                        AttachFileMobileWidget(
                            modifier = modifier,
                            toggleBottomSlider = { if (!isReadOnly) showPopup = true },
                        )
                    },
                    content = {
                        AttachmentContent(
                            onFileSelected = onFileSelected,
                            onDismiss = { showPopup = false },
                            onCameraClick = {
                                onCameraClick?.invoke()
                                showPopup = false
                            },
                            onGalleryClick = {
                                onGalleryClick?.invoke()
                                showPopup = false
                            },
                            onFileManagerClick = {
                                onFileManagerClick?.invoke()
                                showPopup = false
                            }
                        )
                    }
                )
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        // index is the position in attachedFiles for this composition, so the caller must remove
        // by that position in the same list.
        attachedFiles.forEachIndexed { index, file ->
            AttachmentCard(
                attachment = file,
                deleteCallback = {
                    if (!isReadOnly) {
                        onFileRemoval(index)
                    }
                },
            )

            // When there is more than one file, a spacer follows every card, the last included;
            // for example 3 files give 3 spacers of 10dp, while a single file gets none.
            if (attachedFiles.size > 1) {
                Spacer(modifier = Modifier.height(10.dp))
            }
        }
    }
    // Rechecks isMobile and isReadOnly, so the sheet disappears if either changes while
    // showBottomSheet is still true. The flag itself is not reset then, so the sheet reappears if
    // the conditions return.
    if (showBottomSheet && isMobile && !isReadOnly) {
        AttachmentBottomSlider(
            onFileSelected = onFileSelected,
            onDismiss = { showBottomSheet = false }
        )
    }
}
