/*
 * Renders a vertical list of attachment cards, opens or previews a tapped file, and runs the
 * download and delete flows. AttachmentListScreen holds the shared state in remembered variables:
 * the selected name, id and Attachment, and whether the menu sheet or delete alert is showing. It
 * passes callbacks down to one AttachmentItem per attachment. On mobile, a card's menu button
 * records the selection and opens a bottom sheet built from AttachmentMenuItem. On larger layouts,
 * each card shows its own download and delete buttons. Both paths reach the same confirmation
 * dialog, which calls onDelete with the recorded id. Download progress comes from
 * DownloadManager.activeDownloads, keyed by attachment id, and is read by every card.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.Attachment
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskIcons
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.DownloadManager
import com.evdevex.bolddeskmobileSDK.utils.GlobalNavigation
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.screens.CommonAlertDialog
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import kotlin.math.roundToInt
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * Keeps the selection state in this function so the sheet, the dialog and the list callbacks all
 * read the same values; the parent only learns of a delete through onDelete with the attachment
 * id.
 */
@Composable
fun AttachmentListScreen(
    attachments: List<Attachment>,
    onDelete: (Int) -> Unit,
    hasDeletePermission:Boolean=true
) {
    // Chooses between the two layouts: a menu sheet with a bottom-anchored dialog on mobile, and
    // inline buttons with a centred dialog otherwise.
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // Only onMenuClick sets this true, and AttachmentItem shows the menu button only when isMobile
    // is true.
    var showMenuDialog by remember {
        mutableStateOf(false)
    }
    var fileName by remember {
        mutableStateOf("")
    }
    // Starts at 0 until a card is selected; both paths that open the delete alert write the real
    // id here first, so onDelete never sees that starting value through them.
    val attachmentID= remember {
        mutableIntStateOf(0)
    }
    var showDeleteAlert by remember {
        mutableStateOf(false)
    }
    var fileUrl by remember {
        mutableStateOf("")
    }
    val downloadManager= DownloadManager
    // Set together with fileName on menu click; the sheet's download reads it through a null
    // check, so a download tap before any selection does nothing.
    var currentFile by remember {
        mutableStateOf<Attachment?>(null)
    }
    val context= LocalContext.current
    // May be null; the image preview below navigates through a safe call, so without a controller
    // the tap has no effect.
    val navController= GlobalNavigation.getNavController()
    // The sheet reads fileName and currentFile, which onMenuClick writes before it flips
    // showMenuDialog.
    if (showMenuDialog) {
        CommonWidgets.BuildBottomSheet(
            onDismiss = {
                showMenuDialog=false
            },
            content = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp,end=16.dp)
                ) {
                    // isMobile is fixed to true because this sheet is only reachable from the
                    // mobile layout, which gives the 16dp bottom spacing; both callbacks close the
                    // sheet before they act.
                    AttachmentMenuItem(
                        fileName=fileName,
                        downloadCallback = {
                            showMenuDialog=false
                            currentFile?.let { downloadManager.fetchAndSaveFile(it,context) }
                        },
                        deleteCallback = {
                            showMenuDialog=false
                            showDeleteAlert=true
                        },
                        isMobile = true,
                        hasDeletePermission = hasDeletePermission

                    )
                }
            }
        )
    }

    // Deletion always goes through this confirmation, whether it starts in the sheet or from a
    // card's inline delete button.
    if (showDeleteAlert) {

        // Back and outside taps do not dismiss, so only the dialog's own buttons close it; turning
        // off the platform width on mobile lets the inner box span the full screen width.
        val properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = !isMobile
        )

        Dialog(onDismissRequest = {
            showDeleteAlert=false
        }, properties = properties) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // On mobile the card sits at the bottom at full width with a 6dp inset; otherwise
                // it is centred at 70% of the width.
                Box(
                    modifier = Modifier
                        .padding(
                            start = 6.dp,
                            end = 6.dp,
                            bottom = if (isMobile) 6.dp else 0.dp
                        )
                        .align(if (isMobile) Alignment.BottomCenter else Alignment.Center)
                        .fillMaxWidth(if (isMobile) 1f else .7f)
                        .wrapContentHeight()
                        .wrapContentWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(BoldDeskTheme.colors.dialogForegroundColor)
                        .padding(start = 16.dp, end = 16.dp)
                ) {
                    // The callback's Boolean reports the user's choice: the alert closes in every
                    // case, and the delete runs only for true; fileName fills the placeholder in
                    // the body string.
                    CommonAlertDialog(
                        { call ->
                            showDeleteAlert = false
                            if (call) {
                                onDelete(attachmentID.intValue)
                            }
                        },
                        isMobileResponsive = isMobile,
                        stringResource(R.string.deleteFileTitleText),
                        stringResource(R.string.deleteFileBodyText, fileName),
                        stringResource(R.string.deleteMessageContentText),
                        true
                    )
                }
            }
        }
    }

    // Items come straight from attachments in list order with 8dp between them; an empty list
    // draws nothing.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        attachments.forEach { attachment ->
            AttachmentItem(
                attachment = attachment,
                onItemClick = {
                    // Open the file if it was already downloaded; otherwise preview images or ask to download first
                    val existingFile = DownloadManager.checkAlreadyExists(context, it.name)

                    if (existingFile?.exists() == true) {
                        // The MIME type comes from the stored file, so the viewer chosen by the
                        // system matches the file's actual type.
                        val mimeType = DownloadManager.getMimeType(existingFile)
                        try {
                            // The authority string must match a FileProvider declared by the app,
                            // and getUriForFile throws IllegalArgumentException when the file lies
                            // outside that provider's configured paths, which is the case caught
                            // below.
                            val uri = FileProvider.getUriForFile(
                                context,
                                context.packageName + ".fileprovider",
                                existingFile
                            )

                            // ACTION_VIEW with both data and type set lets the system pick an app
                            // that can open that MIME type.
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                setDataAndType(uri, mimeType)
                                // The receiving app gets temporary read access to the content URI;
                                // without this flag it could not open the file.
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                            // When no installed app handles the type, startActivity throws
                            // ActivityNotFoundException, which the empty catch below absorbs
                            // without any message.
                            ContextCompat.startActivity(context, intent, null)
                        } catch (e: IllegalArgumentException) {
                            // Only the FileProvider failure produces a visible warning.
                            ToastManager.show(
                                context.getString(R.string.openFileError),
                                ToastType.Warning
                            )
                        } catch (e: ActivityNotFoundException) {

                        }
                    } else {
                        // The leading dot is removed before the lookup, so ".png" is checked as
                        // "png"; only files that are not yet downloaded reach this branch.
                        if (downloadManager.IMAGE_EXTENSIONS.contains(it.extension.removePrefix("."))){
                            // The attachment object itself is passed to navigate as the
                            // destination, which opens the preview without a download.
                            navController?.navigate(attachment)

                        }else{
                            // Non-image files can only be opened after a download, so the user is
                            // told to download first.
                            ToastManager.show(
                                context.getString(R.string.downloadFirstText),
                                ToastType.Warning
                            )
                        }
                    }
                },
                onMenuClick = {
                    fileName=it.name
                    fileUrl=it.fileUrl
                    attachmentID.intValue=it.id
                    currentFile=it
                    showMenuDialog = true
                },
                isMobile=isMobile,
                deleteCallback = {
                    showMenuDialog = false
                    showDeleteAlert = true
                    attachmentID.intValue = it.id
                    fileName = it.name
                },
                hasDeletePermission = hasDeletePermission
            )
        }
    }
}

/**
 * Builds the sheet content: the file name as a heading, a download row, an optional delete row,
 * then bottom spacing whose height depends on isMobile.
 */
@Composable
fun AttachmentMenuItem(
    fileName: String,
    downloadCallback: () -> Unit,
    deleteCallback: () -> Unit,
    isMobile: Boolean,
    hasDeletePermission: Boolean=true
) {
    Column {
        Text(
            text = fileName,
            style = MaterialTheme.typography.bodyLarge.copy(
                color = BoldDeskTheme.colors.textSemiBoldColor,
                fontSize = FontSize.xlarge,
                fontWeight = FontWeight.W600,
                lineHeight = LineHeight.heightLG
            )
        )
        // Separates the heading from the first option.
        Spacer(modifier = Modifier.size(24.dp))
        MenuOption(
            CustomIcons.MOVE_TO_BOTTOM,
            R.string.downloadText,
            downloadCallback

        )
        // Without delete permission, the delete row and the spacer above it are both left out, so
        // download is the only option.
        if(hasDeletePermission) {
            Spacer(modifier = Modifier.size(16.dp))
            MenuOption(
                CustomIcons.DELETE_1,
                R.string.deleteText,
                deleteCallback
            )
        }
        // Bottom spacing is 16dp on mobile and 24dp otherwise.
        Spacer(
            modifier = Modifier.size(
                if (isMobile) 16.dp else 24.dp
            )
        )
    }
}

/**
 * One tappable option row; clickable comes before padding, so the 4dp vertical padding is part of
 * the touch area, and the default onClick does nothing.
 */
@Composable
private fun MenuOption(icon: String, @StringRes textRes: Int, onClick: () -> Unit = {}) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is given as string data to the shared icon widget at 22dp, both as a modifier
        // and as its size argument.
        CommonWidgets.CustomIcon(
            data = icon,
            modifier = Modifier
                .size(22.dp)
                .align(Alignment.CenterVertically),
            size = 22,
            color = BoldDeskTheme.colors.textTertiaryColor
        )
        Spacer(modifier = Modifier.size(12.dp))
        Text(
            text = stringResource(textRes),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = FontSize.medium,
                fontWeight = FontWeight.W500,
                lineHeight = LineHeight.heightSM
            )
        )
    }
}

/**
 * Draws one attachment card and reports taps through the callbacks; only the inline download
 * button starts work itself, calling DownloadManager directly.
 */
@Composable
fun AttachmentItem(
    attachment: Attachment,
    onItemClick: (Attachment) -> Unit,
    onMenuClick: (Attachment) -> Unit,
    isMobile: Boolean,
    deleteCallback: (Attachment) -> Unit = {},
    hasDeletePermission: Boolean=true
) {
    val downloadManager = DownloadManager
    // Collecting the shared map means every card recomposes whenever any download's progress
    // changes.
    val progressMap by downloadManager.activeDownloads.collectAsState()

    // An attachment with no entry in the map is treated as not downloading.
    val progress = progressMap[attachment.id] ?: 0.0
    // Only values strictly between 0 and 1 count as in progress: 0.0 and 1.0 both show the idle
    // layout, while 0.42 shows the bar.
    val isDownloading = progress > 0.0 && progress < 1.0
    val context = LocalContext.current
    // clip comes before clickable so the press ripple stays inside the rounded corners, and the
    // final padding keeps the content 12dp inside the border.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .clickable {
                onItemClick(attachment)
            }
            .border(
                width = 1.dp,
                color = BoldDeskTheme.colors.borderSecondaryColor,
                RoundedCornerShape(10.dp)
            )
            .padding(12.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The badge shows the extension in upper case without its dot, for example ".pdf"
            // becomes "PDF", in 8sp text on a 24dp square.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(
                        BoldDeskTheme.colors.textSecondaryColor.copy(
                            alpha = 0.9f
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = attachment.extension.removePrefix(".").uppercase(),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.backgroundColor,
                        fontSize = 8.sp
                    )
                )
            }

            Spacer(modifier = Modifier.size(12.dp))

            // weight(1f) gives the text column all remaining width, so a long name is cut with an
            // ellipsis and the trailing buttons keep their size.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = attachment.name,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textSemiBoldColor,
                        fontSize = FontSize.medium,
                        fontWeight = FontWeight.W500,
                        lineHeight = LineHeight.heightXS
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.size(4.dp))
                Text(
                    text = formatFileSize(attachment.size),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textPrimaryColor,
                        fontSize = FontSize.small,
                        fontWeight = FontWeight.W400,
                        lineHeight = LineHeight.heightXS
                    ),
                    overflow = TextOverflow.Ellipsis
                )
                // The linear bar appears only on mobile; other layouts show a circular indicator
                // in place of the download button.
                if (isDownloading && isMobile) {
                    Spacer(modifier = Modifier.size(12.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The caller's 8dp height sits earlier in the modifier chain than the
                        // indicator's own height, so it is the one that takes effect.
                        CustomLinearProgressIndicator(
                            progress = progress.toFloat(),
                            modifier = Modifier
                                .weight(1f)
                                .height(8.dp) // Adjust height as needed
                        )

                        Spacer(modifier = Modifier.width(8.dp))

                        // For example, a progress of 0.426 becomes 42.6, which rounds to "43%".
                        Text(
                            text = "${(progress * 100).roundToInt()}%",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = BoldDeskTheme.colors.textPrimaryColor,
                                fontSize = FontSize.small,
                                fontWeight = FontWeight.W400,
                                lineHeight = LineHeight.heightXS
                            )
                        )
                    }
                }
            }


            // On mobile the card has only a menu button; download and delete are reached through
            // the bottom sheet.
            if (isMobile) {
                IconButton(
                    onClick = {
                        onMenuClick(attachment)
                    },
                    modifier = Modifier.size(30.dp), content = {
                        Icon(
                            imageVector = BoldDeskIcons.CutomerIcons.MenuVertical,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = BoldDeskTheme.colors.iconPrimaryColor
                        )

                    })
            } else {
                // While a download runs, the circular indicator takes the download button's place,
                // so the same file cannot be started again from this card.
                if(isDownloading){
                    CommonWidgets.CircularProgressBar(progress.toFloat(), size = 24.dp, strokeWidth = 2.5f.dp)
                }else {
                    IconButton(
                        onClick = {
                            downloadManager.fetchAndSaveFile(attachment, context)
                        },
                        modifier = Modifier.size(30.dp), content = {
                            Icon(
                                imageVector = BoldDeskIcons.CutomerIcons.download,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = BoldDeskTheme.colors.iconTertiaryColor
                            )

                        })
                }
                // This spacer is added even when the delete button is hidden.
                Spacer(modifier = Modifier.size(12.dp))
                if(hasDeletePermission) {
                    IconButton(
                        onClick = {
                            deleteCallback(attachment)
                        },
                        modifier = Modifier.size(30.dp), content = {
                            Icon(
                                imageVector = BoldDeskIcons.CutomerIcons.DeleteOutline,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = BoldDeskTheme.colors.iconTertiaryColor
                            )
                        })
                }
            }
        }
    }
}



/**
 * Draws a horizontal bar whose filled share of the width equals progress, over a full-width track.
 */
@Composable
fun CustomLinearProgressIndicator(
    progress: Float, // 0.0 to 1.0
    modifier: Modifier = Modifier,
    color: Color = BoldDeskTheme.colors.accentColor,
    trackColor: Color = BoldDeskTheme.colors.borderSecondaryColor,
    height: Dp = 8.dp,
    cornerRadius: Dp = 6.dp
) {
    // Clipping the outer box rounds the track's corners, and the fill is clipped separately so its
    // right edge is rounded too; a progress of 0.25 fills a quarter of the width.
    Box(
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(cornerRadius))
    ) {
        // Background (track)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(trackColor)
        )

        // Progress fill
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(cornerRadius))
                .fillMaxHeight()
                .fillMaxWidth(progress)
                .background(color)
        )
    }
}
