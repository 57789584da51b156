/*
 * Shows an article feedback dialog sized to a fraction of the screen, with a header row, a close
 * button, a prompt and the form below it. The outer composable owns four remembered state holders
 * (selected messages, comment, email, contact flag) and hands them, with the view model, context
 * and coroutine scope, to a FeedBackDialogWidget overload that builds the form. Those fields are
 * cleared each time showDialog takes a new value. The dialog is always composed whenever this
 * function is, so the caller hides it by leaving it out of composition after onDismissal runs.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel

// Feedback dialog: sets up the dialog's state, resets it whenever showDialog changes, and shows it.
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun FeedBackDialogWidget(
    showDialog: Boolean = false,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel
) {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp
    // Wide screens get a narrower share of the width. For example, 900dp is over 800dp, so the
    // fraction is 0.65 and the box is about 585dp wide, while a 400dp phone gets 0.9, about 360dp.
    val widthFraction = if (screenWidth > 800.dp) 0.65f else 0.9f
    // Same rule for height: 900dp is not over 1000dp, so the fraction is 0.8 and the box is about
    // 720dp tall, while 1200dp gets 0.6, about 720dp as well.
    val heightFraction = if (screenHeight > 1000.dp) 0.6f else 0.8f
    val context = LocalContext.current
    // The scope is tied to this composition, so any coroutine started from it is cancelled once
    // the dialog leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val isMobile = ResponsiveDeviceInfo.isMobile()
    // These holders survive recomposition because of remember. They are passed as MutableState, so
    // the form reads and writes the same values that the reset below clears.
    val selectedFeedbackMessages = remember { mutableStateOf(listOf<String>()) }
    val commentText = remember { mutableStateOf("") }
    val emailText = remember { mutableStateOf("") } // Email text state
    val canContactUser = remember { mutableStateOf(false) }
    // Reset the feedback fields whenever showDialog changes
    LaunchedEffect(showDialog) {
        // This block also runs on first composition, so a newly shown dialog starts empty even if
        // these holders were somehow kept.
        commentText.value = ""
        emailText.value = ""
        selectedFeedbackMessages.value = emptyList()
        canContactUser.value = false
    }
    // Tapping outside does not close the dialog, so only the close button or the system back press
    // calls onDismissal. Turning off the platform default width lets the fractions above set the
    // size instead of the platform's dialog width.
    androidx.compose.ui.window.Dialog(
        onDismissRequest = onDismissal,
        // Customize the dialog properties
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {

        // Main container for the dialog
        Box(
            modifier = Modifier
                .fillMaxWidth(widthFraction)
                .fillMaxHeight(heightFraction)
                .background(Color.White, shape = RoundedCornerShape(12.dp))
                .verticalScroll(rememberScrollState()), // Make content scrollable
            contentAlignment = androidx.compose.ui.Alignment.TopCenter
        ) {
            // The Column adds its own 16dp padding inside the rounded white Box and stacks the
            // header, divider, prompt and form from the top.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                // Header section with title and close button
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Feedback title text
                    Text(
                        text = "FEEDBACK",
                        style = TextStyle(
                            fontSize = 14.sp,
                            fontWeight = FontWeight.ExtraBold,
                            lineHeight = 16.sp,
                            letterSpacing = 0.5.sp
                        ),
                        textAlign = TextAlign.Center,
                        color = Color(
                            0xFF323232
                        )
                    )
                    // Close button
                    IconButton(
                        onClick = {
                            onDismissal()
                        },
                        modifier = Modifier
                            .then(
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // On API 26 and above, the button gets the focusBorder
                                    // modifier with a 4dp rounded shape, along with a fixed 24dp
                                    // size and 2dp padding.
                                    Modifier
                                        .background(Color.Transparent, shape = MaterialTheme.shapes.small)
                                        .focusBorder(shape = RoundedCornerShape(4.dp), backgroundColor = Color.Transparent)
                                        .size(24.dp)
                                        .padding(2.dp)
                                } else {
                                    // On older API levels, only the 24dp size and 2dp padding are
                                    // applied, with no focus border.
                                    Modifier.size(24.dp).padding(2.dp)
                                }
                            ),
                        colors = IconButtonDefaults.iconButtonColors(containerColor = Color.Transparent),
                        shape = RoundedCornerShape(4.dp)
                    ) {
                        // The 16dp icon sits inside the 24dp button, so the button's touch and
                        // focus area is larger than the drawn cross.
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Close",
                            tint = Color.Black,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }

                // Divider line
                Divider(
                    color = Color(
                        0xFFDEDDDD
                    ), thickness = 1.dp
                )

                // Feedback prompt text
                Text(
                    text = "I am giving feedback on this page",
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 16.sp,
                        letterSpacing = 0.5.sp
                    ),
                    modifier = Modifier.padding(top = 8.dp),
                    color = Color(0xFF1E1E1E)
                )

                // This call resolves to a different overload because of its positional parameter
                // list, not to a recursive call. Keeping the argument order matters, since each
                // state holder is matched by position.
                FeedBackDialogWidget(
                    articleDetailViewModel, context,
                    coroutineScope,
                    selectedFeedbackMessages,
                    commentText,
                    emailText,
                    canContactUser,
                    onDismissal
                )
            }
        }
    }
}
