/*
 * Provides bottom-sheet UI for adding attachments from the camera, the gallery or a file picker,
 * and for listing attached files with their upload progress. AttachmentBottomSlider places
 * AttachmentContent in a bottom sheet. AttachmentContent registers one activity-result launcher
 * per source, and each result callback turns the returned content URI into a FileUploadModel,
 * passes it to onFileSelected and then calls onDismiss. The camera path checks the CAMERA
 * permission first and launches the camera only after a grant. ShowAttachmentList renders the
 * caller's list as AttachmentCard rows, and each row polls its model's isUploadingValue to animate
 * a progress bar and allows delete only once that value is exactly 1.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import java.io.File
import java.util.Objects
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Gives the same onDismiss to the sheet and to the content, whose launchers call it after every
 * pick result, so both closing the sheet and finishing a pick end in the caller's handler.
 */
@Composable
fun AttachmentBottomSlider(
    onFileSelected: (FileUploadModel) -> Unit,
    onDismiss: () -> Unit,
) {
    // Full width lets the option Row spread its three entries evenly across the sheet.
    val modifier = Modifier.fillMaxWidth()
    CommonWidgets.BuildBottomSheet(
        onDismiss = onDismiss,
        content = {
            AttachmentContent(
                modifier,
                onFileSelected = onFileSelected,
                onDismiss = onDismiss
            )
        }
    )
}


/**
 * Shows camera, image and file options in one row. Each launcher callback reads the name, MIME
 * type and size of the returned URI through the file helpers, adds a model to a local list,
 * reports a model through onFileSelected and then calls onDismiss. It calls onDismiss even when
 * the pick is cancelled or fails, so the sheet closes either way.
 */
@Composable
fun AttachmentContent(
    modifier: Modifier = Modifier,
    onFileSelected: (FileUploadModel) -> Unit,
    onDismiss: () -> Unit,
) {

    // Used for the permission check, the FileProvider URI, content resolver queries and toasts.
    val context = LocalContext.current

    // Remembered across recompositions. Only the launcher callbacks below append to it, and the
    // caller receives each file separately through onFileSelected.
    val attachedFiles = remember { mutableStateListOf<FileUploadModel>() }

    // The target file is made once and its path is kept across recreation, and the camera writes its
    // photo to this uri. The authority is the package name plus ".provider", and getUriForFile
    // fails unless a FileProvider with that authority covers the file's location.
    val file = File(rememberSaveable { createImageFile(context).absolutePath })
    val uri = FileProvider.getUriForFile(
        Objects.requireNonNull(context), context.packageName + ".provider", file
    )

    // TakePicture stores the full image at the given uri and reports only success. So the file
    // details are read back from that same uri. A missing display name becomes "image_" followed
    // by the current millisecond time.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        if (success && uri != null) {
            // Get file details
            val fileName = getFileName(context, uri) ?: "image_${System.currentTimeMillis()}"
            // getType can return null. Whatever extension comes back, a null result is replaced
            // with "jpg" in the models below.
            val mimeType = context.contentResolver.getType(uri)
            val fileType = mimeTypeToExtension(mimeType)
            val fileSize = getFileSize(context, uri)
            val fileSizeFormatted = formatFileSize(fileSize)

            // The model sent to the caller and the one added to attachedFiles are separate
            // instances built from the same values.
            val currentFile = FileUploadModel(
                name = fileName,
                type = fileType ?: "jpg",
                size = fileSizeFormatted,
                bytes = fileSize
            )

            // Update UI
            val newFile = FileUploadModel(
                name = fileName,
                type = fileType ?: "jpg",
                size = fileSizeFormatted,
                bytes = fileSize
            )
            attachedFiles.add(newFile)

            // Pass to parent
            onFileSelected(currentFile)

        }
        // Runs for every result, so a cancelled or failed capture also closes the sheet.
        onDismiss()
    }

    // On a grant, the camera opens at once with the same uri, so the user does not need to tap
    // again. On a denial, only a toast is shown and nothing is launched.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            Toast.makeText(context, "Permission Granted", Toast.LENGTH_SHORT).show()
            cameraLauncher.launch(uri)
        } else {
            Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show()
        }
    }


    // Accepts only RESULT_OK with a data URI. A missing name falls back to the URI's string form,
    // and a missing extension falls back to "unknown".
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Shadows the camera uri. This is the URI the picker returned, and it is null when the
            // result carries no data.
            val uri = result.data?.data

            if (uri != null) {
                // Get file details
                val fileName = getFileName(context, uri)
                val mimeType = context.contentResolver.getType(uri)
                // The raw size is stored as bytes and also formatted into the display string shown
                // on the attachment card.
                val fileSize = getFileSize(context, uri)
                val fileType = mimeTypeToExtension(mimeType)
                val fileSizeFormatted = formatFileSize(fileSize)

                val currentFile = FileUploadModel(
                    name = fileName ?: uri.toString(),
                    type = fileType ?: "unknown",
                    size = fileSizeFormatted,
                    bytes = fileSize
                )

                val newFile = FileUploadModel(
                    name = fileName ?: uri.toString(),
                    type = fileType ?: "unknown",
                    size = fileSizeFormatted,
                    bytes = fileSize
                )
                attachedFiles.add(newFile)

                onFileSelected(currentFile)
            }
        }
        // Runs for any result code, including cancel.
        onDismiss()
    }

    // Handles results the same way as the gallery launcher, with the same fallbacks. Only the
    // intent built in openFileManager differs.
    val fileManagerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data

            if (uri != null) {
                // Get file details
                val fileName = getFileName(context, uri)
                val mimeType = context.contentResolver.getType(uri)
                val fileType = mimeTypeToExtension(mimeType)
                val fileSize = getFileSize(context, uri)
                val fileSizeFormatted = formatFileSize(fileSize)

                val currentFile = FileUploadModel(
                    name = fileName ?: uri.toString(),
                    type = fileType ?: "unknown",
                    size = fileSizeFormatted,
                    bytes = fileSize
                )

                // Add to local list
                val newFile = FileUploadModel(
                    name = fileName ?: uri.toString(),
                    type = fileType ?: "unknown",
                    size = fileSizeFormatted,
                    bytes = fileSize
                )
                attachedFiles.add(newFile)

                // Send file details
                onFileSelected(currentFile)
            }
        }
        onDismiss()
    }

    // SpaceEvenly spreads the options, while the fixed 16dp spacers keep a minimum gap between
    // them.
    Row(
        modifier = modifier
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        // Routes through openCamera, which receives both launchers so it can either launch the
        // camera directly or ask for permission first.
        UploadOptionWidget(
            onClick = { openCamera(context, cameraLauncher, uri, permissionLauncher) },
            icon = "\ue81c",
            label = stringResource(R.string.camera),
            isCenter = true
        )


        Spacer(modifier = Modifier.width(16.dp))
        UploadOptionWidget(
            onClick = { openGallery(galleryLauncher) },
            icon = "\ue81c",
            label = stringResource(R.string.image)
        )

        Spacer(modifier = Modifier.width(16.dp))
        UploadOptionWidget(
            onClick = { openFileManager(fileManagerLauncher) },
            icon = "\ue887",
            label = stringResource(R.string.file)
        )
    }
}


/**
 * Opens the device camera to capture an image.
 */
private fun openCamera(
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    uri: Uri,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    // The check runs on every tap. Once the permission is granted, the camera opens directly.
    // After a denial, each tap launches the request again, and the system decides whether the
    // dialog appears.
    if (ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        // Permission already granted, launch camera
        cameraLauncher.launch(uri)
    } else {
        // Request camera permission
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

/**
 * Opens the device gallery to pick either an image or video.
 */
private fun openGallery(galleryLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    // A single type cannot name both images and videos. So the type is set to match everything,
    // and EXTRA_MIME_TYPES narrows the choice to the two families.
    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        type = "*/*"
        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
    }
    galleryLauncher.launch(intent)
}

/**
 * Opens the device file manager to pick any type of file.
 */
private fun openFileManager(fileManagerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    // CATEGORY_OPENABLE limits the results to content that can be opened as a stream through the
    // content resolver.
    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        type = "*/*" // Allow all file types
        addCategory(Intent.CATEGORY_OPENABLE)
    }
    fileManagerLauncher.launch(intent)
}




/**
 * Lists caller-owned attachments with delete, add and cancel actions. The list is only read here:
 * a delete is reported as an index so the caller removes the entry, and adding more is left to
 * showAttachmentCallback.
 */
@Composable
fun ShowAttachmentList(
    attachments: MutableList<FileUploadModel>,
    onDismiss: () -> Unit,
    showAttachmentCallback: () -> Unit,
    deleteCallback: (Int) -> Unit
) {

    CommonWidgets.BuildBottomSheet(
        onDismiss = onDismiss,
        content = {
            Column(
                modifier = Modifier
                    .padding(vertical = 16.dp)
            ) {
                Text(
                    modifier = Modifier.padding(start = 14.dp),
                    text = stringResource(R.string.attachments),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = BoldDeskTheme.colors.textSemiBoldColor,
                        fontSize = FontSize.xxlarge,
                        fontWeight = FontWeight.W600
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The 400dp cap makes long lists scroll inside the sheet, so the divider and
                // footer buttons stay visible.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {

                    // indexOf runs at tap time rather than capturing the position, so the index
                    // stays correct after earlier entries are removed. If the item is no longer in
                    // the list, -1 is passed to deleteCallback unchanged.
                    items(attachments) { attachment ->

                        AttachmentCard(
                            attachment = attachment,
                            deleteCallback = {
                                deleteCallback(
                                    attachments.indexOf(
                                        attachment
                                    )
                                )
                            })
                    }
                }
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = BoldDeskTheme.colors.borderSecondaryColor
                )

                // Footer with Add Attachment button
                Row(
                    modifier = Modifier.padding(
                        start = 14.dp,
                        top = 10.dp
                    ),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Only invokes showAttachmentCallback. Closing this sheet is left to the
                    // caller.
                    GetFilledButton(text = stringResource(R.string.addAttachments),
                        modifier = Modifier,
                        onAddHandler = { showAttachmentCallback() })
                    GetOutlinedButton(stringResource(R.string.cancel), { onDismiss() }, modifier = Modifier)
                }
            }
        }
    )
}


/**
 * Shows one attachment's type badge, name, size and upload progress, with a close button that
 * reports deletion.
 */
@Composable
fun AttachmentCard(
    attachment: FileUploadModel,
    deleteCallback: () -> Unit
) {
    // progressState holds the last polled value, and animatedProgress eases toward it over 300ms,
    // so the jumps between 100ms polls appear smooth.
    val progressState = remember(attachment) { mutableStateOf(0f) }
    val uploadCompleteState = remember(attachment) { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val animatedProgress by animateFloatAsState(
        targetValue = progressState.value,
        animationSpec = tween(durationMillis = 300)
    )

    // Keyed on the attachment, so polling restarts when the card shows another item. The loop copies
    // isUploadingValue every 100ms until it reaches 1, then pins progress to 1 and marks the card
    // complete. For example, a value of 0.42 makes the bar head to 0.42. The loop runs in the
    // effect's scope, which is cancelled when the key changes or the card leaves composition.
    LaunchedEffect(attachment) {
        // Follow the attachment's upload progress until it completes
        while (attachment.isUploadingValue < 1f) {
            progressState.value = attachment.isUploadingValue
            delay(100)
        }
        progressState.value = 1f
        uploadCompleteState.value = true
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .border(
                width = 1.dp,
                color = BoldDeskTheme.colors.borderSecondaryColor,
                shape = RoundedCornerShape(10.dp)
            )
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(BoldDeskTheme.colors.textSecondaryColor.copy(alpha = 0.9f)),
                contentAlignment = Alignment.Center
            ) {

                // The type is shown uppercased in the 24dp badge at 8sp, so "pdf" appears as
                // "PDF".
                Text(
                    text = attachment.type.uppercase(),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.backgroundColor,
                        fontSize = 8.sp
                    )
                )
            }
            Spacer(modifier = Modifier.size(12.dp))
            // Weight takes the remaining width, so a long name is ellipsized and the close button
            // keeps its place.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = attachment.name,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textSemiBoldColor,
                        fontSize = FontSize.medium,
                        fontWeight = FontWeight.W500,
                        lineHeight = LineHeight.heightXS
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.size(4.dp))

                Text(
                    text = attachment.size,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textPrimaryColor,
                        fontSize = FontSize.small,
                        fontWeight = FontWeight.W400,
                        lineHeight = LineHeight.heightXS
                    ),
                    overflow = TextOverflow.Ellipsis
                )
                // Both conditions must show the upload as incomplete. Reading isUploadingValue
                // here as well lets a recomposition hide the bar before the polling loop sets the
                // completion flag.
                if (!uploadCompleteState.value && attachment.isUploadingValue < 1f) {
                    Spacer(modifier = Modifier.size(10.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        LinearProgressIndicator(
                            progress = { animatedProgress },
                            modifier = Modifier
                                .fillMaxWidth(fraction = 0.75f)
                                .height(16.dp)
                                .padding(top = 4.dp),
                            color = BoldDeskTheme.colors.accentColor, // Progress color
                            trackColor = BoldDeskTheme.colors.borderSecondaryColor, // Background track color
                            strokeCap = StrokeCap.Round
                        )
                        // toInt truncates, so an animated value of 0.999 reads 99% and 100%
                        // appears only at exactly 1.
                        Text(
                            text = "${(animatedProgress * 100).toInt()}%",
                            modifier = Modifier
                                .padding(top = 4.dp),
                            color = BoldDeskTheme.colors.accentColor,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }

                }
            }
            // A tap deletes only when isUploadingValue is exactly 1f. A tap during an upload, for
            // example at 0.99, is ignored.
            IconButton(
                onClick = {
                    if (attachment.isUploadingValue == 1f) {
                        deleteCallback()
                    }
                },
                content = {
                    Icon(
                        painter = painterResource(id = R.drawable.close),
                        contentDescription = stringResource(R.string.closeImg),
                        modifier = Modifier
                            .size(dimensionResource(R.dimen.cancel_button_icon_size))
                    )
                },
                modifier = Modifier
                    .size(30.dp)
            )
        }
    }
}
