/*
 * Shows a delete confirmation only while show is true, wrapping CommonAlertDialog in a rounded,
 * themed panel whose position and width follow isMobile.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

// Delete confirmation: a bottom sheet-like alert on mobile, a centred one otherwise. onResult gets
// true for Delete and false for Cancel; onDismiss runs on back press or an outside tap.
@Composable
fun DeleteCommonDialog(show: Boolean, isMobile: Boolean, onDismiss: () -> Unit, onResult: (Boolean) -> Unit) {
    // The dialog stays up until the caller sets show to false; neither callback here changes that
    // flag.
    if (!show) return
    // Turning off the platform default width lets the full-size Box span the window, so the
    // panel's own width fraction decides how wide it is.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize()) {
            // On mobile the panel is full width and sits 6 dp above the bottom; otherwise it is
            // 70% wide and centred. Clip comes before background so the fill follows the 10 dp
            // corners.
            Box(
                modifier = Modifier
                    .padding(start = 6.dp, end = 6.dp, bottom = if (isMobile) 6.dp else 0.dp)
                    .align(if (isMobile) Alignment.BottomCenter else Alignment.Center)
                    .fillMaxWidth(if (isMobile) 1f else .7f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(BoldDeskTheme.colors.dialogForegroundColor)
                    .padding(start = 16.dp, end = 16.dp)
            ) {
                // The arguments are positional, so their order must match CommonAlertDialog's
                // parameters.
                CommonAlertDialog(
                    onResult, isMobile, stringResource(R.string.deleteText),
                    stringResource(R.string.deleteMessageContentText), "", true
                )
            }
        }
    }
}
