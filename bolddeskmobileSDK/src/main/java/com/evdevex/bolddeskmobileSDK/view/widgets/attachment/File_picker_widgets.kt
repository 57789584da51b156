/*
 * Builds the attachment UI: a dashed "attach file" prompt, a row of camera, gallery and
 * file-manager options, and cards for the chosen files. Each option either runs a handler supplied
 * by the caller or launches an activity for a result. Returned URIs go to processSelectedUri,
 * which checks the size against AppConstants.attachmentUploadLimit. Files within the limit have
 * their name, type and bytes read into a FileUploadModel for onFileSelected, and larger ones
 * trigger a size warning. The camera writes into one remembered FileProvider URI that is later
 * read back, and every launcher result ends with onDismiss.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * Shows the prompt inside a dashed, rounded border. Tapping it calls toggleBottomSlider unless
 * fieldEnabled is false; in that case the border is still drawn but taps are ignored.
 */
@Composable
fun AttachFileMobileWidget(
    modifier: Modifier = Modifier,
    toggleBottomSlider: () -> Unit = {},
    fieldEnabled: Boolean = true
) {
    // Read during composition so that the draw lambda, which runs outside composition, only has to
    // capture a colour.
    val dottedBorderColor = BoldDeskTheme.colors.borderSecondaryColor

    Column(
        modifier = modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Two spans share one Text: the action text in bold accent colour, then a space and the
        // limit text in regular secondary colour, both at FontSize.large.
        val attachFileText = buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = BoldDeskTheme.colors.accentColor,
                        fontSize = FontSize.large,
                        fontWeight = FontWeight.W600
                    )
                ) {
                    append(stringResource(R.string.attachFileText))
                }
                withStyle(
                    SpanStyle(
                        color = BoldDeskTheme.colors.textSecondaryColor,
                        fontSize = FontSize.large,
                        fontWeight = FontWeight.W400
                    )
                ) {
                    append(" ${stringResource(R.string.upToText)}" )
                }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    // Dash and gap lengths are raw pixels rather than dp, so on denser screens
                    // they cover less physical length. The stroke width and corner radius, by
                    // contrast, are converted from dp.
                    val strokeWidth = 1.dp.toPx()
                    val dashLength = 10f
                    val gapLength = 10f
                    val cornerRadius = 4.dp.toPx()

                    val path = androidx.compose.ui.graphics.Path()
                    // The rect spans the whole row, including its padding, because drawBehind
                    // comes before the padding modifier. The path uses the same 4dp corners.
                    val rect = Rect(Offset.Zero, Size(size.width, size.height))
                    path.addRoundRect(RoundRect(rect, CornerRadius(cornerRadius)))

                    drawPath(
                        path = path,
                        color = dottedBorderColor,
                        style = Stroke(
                            width = strokeWidth,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashLength, gapLength), 0f)
                        )
                    )
                }
                .clickable(enabled = fieldEnabled) { toggleBottomSlider() }
                .padding(horizontal = 8.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CommonWidgets.CustomIcon(CustomIcons.ATTACHMENT)
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = attachFileText)
        }
    }
}

/**
 * Hosts the three upload options and their result launchers. A non-null onCameraClick,
 * onGalleryClick or onFileManagerClick replaces the matching built-in flow.
 */
@Composable
fun AttachmentContent(
    modifier: Modifier = Modifier,
    onFileSelected: (FileUploadModel) -> Unit,
    onDismiss: () -> Unit,
    onCameraClick: (() -> Unit)? = null,
    onGalleryClick: (() -> Unit)? = null,
    onFileManagerClick: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // The same file and URI are used both for the camera to write into and for reading the picture
    // back; remembered, so recomposition makes no new temp file. getUriForFile throws if the
    // authority is not "<packageName>.fileprovider" or the file lies outside the provider's paths.
    val file = remember { createImageFile(context) }
    val uri = remember(file) { FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        file
    ) }

    /** Camera Option provided for SDK users */
    val isMobile = ResponsiveDeviceInfo.isMobile();
    // TakePicture writes into uri and reports only success or failure, so the same uri is read
    // back afterwards. onDismiss runs even when the capture is cancelled.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success) {
            processSelectedUri(onDismiss = { onDismiss() }, context, onFileSelected, isMobile, uri)
        }
        onDismiss()
    }

    // Only a grant continues to the camera. A denial does nothing further, so the options stay on
    // screen.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            cameraLauncher.launch(uri)
        }
    }

    /** Gallery Option provided for SDK users */
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // ACTION_GET_CONTENT returns the chosen item's URI as the result intent's data. A
            // missing URI makes processSelectedUri do nothing, and onDismiss follows either way,
            // cancel included.
            val data: Intent? = result.data
            processSelectedUri(onDismiss = { onDismiss() }, context, onFileSelected, isMobile, data?.data)
        }
        onDismiss()
    }

    /** File Manager Option provided for SDK users */
    val fileManagerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // Handled the same way as the gallery result; only the intent built by openFileManager
            // differs.
            val data: Intent? = result.data
            processSelectedUri(onDismiss = { onDismiss() }, context, onFileSelected, isMobile, data?.data)
        }
        onDismiss()
    }

    Row(
        modifier = modifier
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val cameraLabel = stringResource(R.string.camera)
        // A non-null handler returns Unit, so the elvis branch is skipped. Only a null
        // onCameraClick makes the safe call yield null and fall through to openCamera. With
        // isDefaultIconWidget true, iconData is not drawn for this option.
        UploadOptionWidget(
            onClick = {
                onCameraClick?.invoke() ?: openCamera(context,
                    cameraLauncher,
                    uri,
                    permissionLauncher)
            },
            iconData = CustomIcons.IMAGE,
            label = cameraLabel,
            isDefaultIconWidget = true
        )
        Spacer(modifier = Modifier.width(16.dp))
        // The gallery and file options draw their iconData through CommonWidgets.CustomIcon
        // instead of the camera drawable.
        UploadOptionWidget(
            onClick = { onGalleryClick?.invoke() ?: openGallery(galleryLauncher) },
            iconData = CustomIcons.IMAGE,
            label = stringResource(R.string.image),
            isDefaultIconWidget = false
        )
        Spacer(modifier = Modifier.width(16.dp))
        UploadOptionWidget(
            onClick = { onFileManagerClick?.invoke() ?: openFileManager(fileManagerLauncher) },
            iconData = CustomIcons.DESCRIPTION,
            label = stringResource(R.string.file),
            isDefaultIconWidget = false
        )
    }
}

/**
 * A tile with an icon above a label. With isDefaultIconWidget set, the camera drawable replaces
 * iconData; otherwise iconData is drawn at 26dp.
 */
@Composable
fun UploadOptionWidget(
    onClick: () -> Unit,
    iconData: String,
    label: String,
    isDefaultIconWidget: Boolean = false
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Clipping before the background and clickable modifiers keeps both the fill and the touch
        // ripple inside the 8dp corners.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(BoldDeskTheme.colors.backgroundSecondaryColor)
                .clickable(onClick = onClick)
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            if (isDefaultIconWidget) {
                Icon(
                    painter = painterResource(R.drawable.baseline_photo_camera_24),
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.8f)
                )
            } else CommonWidgets.CustomIcon(iconData, Modifier.size(26.dp), 26, BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.8f))
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = FontSize.small
            )
        )
    }
}

/**
 * A card for one chosen file, showing an uppercase type badge, the name and the size, with a
 * delete button that calls deleteCallback.
 */
@Composable
fun AttachmentCard(
    attachment: FileUploadModel,
    deleteCallback: () -> Unit
) {
    Box(
        modifier = Modifier
            .clip(
                shape = RoundedCornerShape(10.dp)
            )
            .border(
                width = 1.dp,
                color = BoldDeskTheme.colors.borderSecondaryColor,
                shape = RoundedCornerShape(10.dp)
            )
            .padding(12.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(BoldDeskTheme.colors.textSecondaryColor.copy(alpha = 0.9f)),
                contentAlignment = Alignment.Center
            ) {
                // The badge uppercases the type, so "pdf" becomes "PDF", and draws it at 8sp
                // inside a 24dp box.
                Text(
                    text = attachment.type.uppercase(),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.backgroundColor,
                        fontSize = 8.sp
                    )
                )
            }
            Spacer(modifier = Modifier.size(12.dp))
            // weight(1f) gives the text column the remaining width, so the delete button stays at
            // the end and a long name is ellipsized on one line.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
               val style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSemiBoldColor,
                    fontSize = FontSize.medium,
                    fontWeight = FontWeight.W500,
                    lineHeight = LineHeight.heightXS
                )
                Text(
                    text = attachment.name,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = style

                )
                Spacer(modifier = Modifier.size(4.dp))
                val sizeStyle = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textPrimaryColor,
                    fontSize = FontSize.small,
                    fontWeight = FontWeight.W400,
                    lineHeight = LineHeight.heightXS
                )
                // processSelectedUri fills this with formatFileSize text such as "2 KB"; the byte
                // count itself goes into orginalSize.
                Text(
                    text = attachment.size,
                    overflow = TextOverflow.Ellipsis,
                    style = sizeStyle
                )
            }
            IconButton(onClick = { deleteCallback() }, modifier = Modifier.size(30.dp)) {
                CommonWidgets.CustomIcon(CustomIcons.MY_APPS)
            }
        }
    }
}

/**
 * Turns a picked URI into a FileUploadModel; a null uri does nothing.
 */
private fun processSelectedUri(
    onDismiss: () -> Unit,
    context: Context,
    onFileSelected: (FileUploadModel) -> Unit,
    isMobile: Boolean,
    uri: Uri?
) {
    uri?.let { uri ->
        val size = getFileSize(context, uri)
        // The limit is inclusive, so a file of exactly AppConstants.attachmentUploadLimit bytes is
        // accepted. getFileSize returns 0 when the size can't be found, so such a file passes this
        // check.
        if (size <= AppConstants.attachmentUploadLimit) {
            val fileName = getFileName(context, uri)
            val mimeType: String? = context.contentResolver.getType(uri)
            // For example, image/png gives "png". An unknown type gives null, which leads to the
            // "unknown" fallback below.
            val extension = mimeTypeToExtension(mimeType)
            val fileSize = formatFileSize(size)

            // Reads the whole file into memory. A null stream, an IOException or a
            // SecurityException leaves fileBytes null, and the model is still sent.
            val fileBytes = try {
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    inputStream.readBytes()
                }
            } catch (e: java.io.IOException) {
                null
            } catch (e: SecurityException) {
                null
            }

            // The name falls back to the full URI text when neither a display name nor a last path
            // segment exists.
            val currentFile = FileUploadModel(
                name = fileName ?: uri.toString(),
                type =  extension ?: "unknown",
                size = fileSize,
                orginalSize = size,
                mimeType = mimeType,
                fileBytes = fileBytes
            )
            onFileSelected(currentFile)
        } else {

            // formatFileSize turns the byte limit into text for the fileExceedLimit message; for
            // example, 10485760 bytes reads "10 MB".
            val maxFileSizeFormatted = formatFileSize(AppConstants.attachmentUploadLimit)
            // When isMobile is true, the warning goes through ToastManager with the Warning type;
            // otherwise a short platform Toast is shown.
            if (isMobile) {
                ToastManager.show(context.getString(R.string.fileExceedLimit, maxFileSizeFormatted), ToastType.Warning)
            } else {
                Toast.makeText(context, context.getString(R.string.fileExceedLimit, maxFileSizeFormatted), Toast.LENGTH_SHORT).show()
            }
        }
    }
    // The launchers dismiss the picker after this returns, in every case.
}

/**
 * Launches the camera at once if CAMERA is already granted. Otherwise it requests the permission,
 * and permissionLauncher's callback starts the camera after a grant.
 */
private fun openCamera(context: Context, cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
                       uri: Uri, permissionLauncher: ManagedActivityResultLauncher<String, Boolean>) {
    val permissionCheckResult = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
    if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
        cameraLauncher.launch(uri)
    } else {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

private fun openGallery(galleryLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        type = "*/*"
        val mimeTypes = arrayOf("image/*", "video/*")
        putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
    }
    galleryLauncher.launch(intent)
}

/**
 * Any type is allowed, and CATEGORY_OPENABLE limits results to URIs that can be opened as streams,
 * which processSelectedUri reads through openInputStream.
 */
private fun openFileManager(fileManagerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        type = "*/*"
        addCategory(Intent.CATEGORY_OPENABLE)
    }
    fileManagerLauncher.launch(intent)
}
