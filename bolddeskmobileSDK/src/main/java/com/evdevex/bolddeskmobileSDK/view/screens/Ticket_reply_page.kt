package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.GetSegmentedButton
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.ReplyTextField
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.AttachmentBottomSlider
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.ShowAttachmentList
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketReplyViewModel

/**
 * Ticket Reply Page - Main screen for adding ticket replies
 *
 * This page allows users to:
 * - Add text replies to tickets
 * - Attach files to replies
 * - Update ticket status
 * - Discard changes
 */
@Composable
fun TicketReplyPage(
    navController: NavController,
    ticketId: Int,
    isTicketClosed: Boolean,
    ticketSubject: String,
    canCloseTicket: Boolean
) {
    // ViewModel for managing ticket reply state and business logic
    val replyViewModel: TicketReplyViewModel = viewModel()

    // Context passed to the UI event collector
    val context = LocalContext.current

    // State to control attachment slider visibility
    var showAttachmentSlider by remember { mutableStateOf(false) }

    // State to track attached files - recomposition triggers when file list changes
    val attachedFiles = remember { replyViewModel.attachments }

    // State to control file details bottom sheet visibility
    var showFileDetailsSheet by remember { mutableStateOf(false) }

    // State to control status update dropdown visibility
    var showUpdateDropdown by remember { mutableStateOf(false) }

    // List of available status options for dropdown menu
    val menuItems = replyViewModel.replyOptions

    // Currently selected status item - displays current ticket status
    val currentSelectedItem = remember { replyViewModel.currentSelectedItem }

    // State to track if any operations are in progress (shows loading indicator)
    var isLoading by remember { replyViewModel.isPageLoading }

    // State to control discard confirmation dialog visibility
    var showDiscardDialog by remember { mutableStateOf(false) }

    // Coroutine scope for launching suspend functions
    val coroutineScope = rememberCoroutineScope()

    // State to track the current text input with cursor position
    var value by remember { mutableStateOf(TextFieldValue()) }

    // Scroll state for auto-scrolling text field when content exceeds visible area
    val scrollState = rememberScrollState()

    // State to track the height of the text field container
    var height by remember { mutableStateOf(0) }

    // State to track the text layout result for cursor positioning
    var layoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }

    // Localized string for error messages
    val somethingWrongText = stringResource(R.string.somethingWentWrong)
    // The color is read here in composition, because the drawBehind lambda runs in the draw phase
    // and cannot read composable values.
    val borderColor = BoldDeskTheme.colors.borderSecondaryColor

    // Remembered so the same FocusRequester stays attached to ReplyTextField across
    // recompositions.
    val focusNode = remember {
        FocusRequester()
    }
    // Handle back button presses with discard confirmation
    BackHandler(onBack = {
        // Show discard confirmation dialog if user has unsaved changes
        if (!isLoading && (value.text.trim()).isNotEmpty()) {
            // The flag is set before the next check so that the same back press does not also pop
            // the screen. The dialog then decides whether to leave.
            showDiscardDialog = true
        }

        // Navigate back to previous screen if no confirmation needed
        if (!isLoading && !showDiscardDialog) {
            // While loading, a back press does nothing at all, so the screen cannot be left
            // mid-request.
            navController.popBackStack()
        }
    })

    // Auto-focus the text field when screen loads
    LaunchedEffect(Unit) {
        // Focus is requested first because collect suspends this coroutine. Code placed after
        // collect would not run until the event flow completes.
        focusNode.requestFocus()  // This gives cursor focus to the TextField

        // Listen for UI events from the ViewModel
        replyViewModel.uiEvent.collect(
            TicketReplyEventCollector(navController, context, somethingWrongText)
        )
    }
    // imePadding shrinks this column when the keyboard opens. The weighted text field absorbs the
    // loss, and the action bar stays above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CommonAppBar(
            title = "Reply",
            additionalComponent = {
                // Attachment button with badge showing file count
                Box(
                    modifier = Modifier.then(Modifier),
                    contentAlignment = Alignment.TopStart
                ) {
                    // This stays disabled while loading, so attachments cannot change during a
                    // request.
                    IconButton(
                        onClick = {
                            // If no files are attached, show attachment selection slider
                            if (attachedFiles.isEmpty()) {
                                showAttachmentSlider = true
                            } else {
                                // If files are attached, show file details bottom sheet
                                showFileDetailsSheet = true
                            }
                        },
                        modifier = Modifier.size(36.dp),
                        enabled = !isLoading  // Disable button during loading
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_attachment),
                            contentDescription = stringResource(R.string.accessibilityAttachment),
                            tint = BoldDeskTheme.colors.textSecondaryColor
                        )
                    }
                    // File count badge - displays number of attached files
                    if (attachedFiles.isNotEmpty()) {
                        // Declared after the IconButton in the same Box, so the badge draws on top
                        // of it at the top-end corner.
                        Box(
                            modifier = Modifier
                                .padding(top = 2.dp, end = 3.dp)
                                .clip(CircleShape)
                                .align(Alignment.TopEnd)
                                .size(16.dp)
                                .background(BoldDeskTheme.colors.errorColor),
                            contentAlignment = Alignment.Center
                        ) {
                            // Badge text showing file count
                            Text(
                                text = attachedFiles.count().toString(),
                                color = BoldDeskTheme.colors.backgroundColor,
                                fontSize = FontSize.small,
                                fontWeight = FontWeight.W600,
                                lineHeight = LineHeight.heightXS,
                                style = TextStyle(
                                    platformStyle = PlatformTextStyle(
                                        includeFontPadding = false
                                    )
                                )
                            )
                        }
                    }
                }
            },
            backNavigation = {
                // Handle back navigation with unsaved changes check
                if (!isLoading && (value.text.trim()).isNotEmpty()) {
                    // The flag is set first so the check below sees it and skips popping in the
                    // same click.
                    showDiscardDialog = true
                }

                // Navigate back if no confirmation needed
                if (!isLoading && !showDiscardDialog) {
                    // Popping only happens when there is no trimmed text and nothing is loading.
                    navController.popBackStack()
                }
            },
            subtitle = "$ticketId - $ticketSubject"
        )

        // Text input field with auto-scroll and focus handling
        ReplyTextField(
            !isLoading,
            Modifier
                .fillMaxWidth()
                .weight(1f),
            value,
            { value = it }, // Update text value
            scrollState,
            coroutineScope,
            layoutResult,
            { layoutResult = it }, // Update layout result
            height,
            { height = it }, // Update container height
            focusNode
        )
        // Bottom action bar with update and discard buttons
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(BoldDeskTheme.colors.primaryBackgroundColor)
                .drawBehind {
                    // Draw bottom border line
                    drawLine(
                        color = borderColor,
                        start = Offset(0f, size.height),              // Start: bottom-left
                        end = Offset(size.width, size.height),        // End: bottom-right
                        strokeWidth = 1.dp.toPx()
                    )
                    // Draw top border line
                    drawLine(
                        color = borderColor,
                        start = Offset(0f, 0f),                       // Start: top-left
                        end = Offset(size.width, 0f),                 // End: top-right
                        strokeWidth = 1.dp.toPx()
                    )
                }
                .padding(
                    start = 12.dp,
                    top = 14.dp,
                    end = 10.dp,
                    bottom = 14.dp
                ),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Main update button - filled button for primary action
            if (!canCloseTicket) {
                // Without close permission, only a plain update button is shown, with no status
                // picker.
                GetFilledButton(
                    title = stringResource(R.string.update),
                    onClick = {
                        // Update ticket with selected status and reply text
                        if (!isLoading) {
                            // The isLoading guard keeps a second tap from sending a duplicate
                            // request while one is in flight.
                            replyViewModel.updateTicketReply(text = value.text, ticketId)
                        }
                    },
                    modifier = Modifier,
                    buttonHeight = 32.dp,
                )
            } else {
                // Segmented button with status dropdown for advanced options
                GetSegmentedButton(
                    title = currentSelectedItem.value.name,
                    primaryButtonCallBack = {
                        // Update ticket with current status
                        if (!isLoading) {
                            // The reply is sent with whatever status is currently selected in the
                            // view model.
                            replyViewModel.updateTicketReply(value.text, ticketId)
                        }
                    },
                    secondaryButtonCallBack = {
                        // Show status selection dropdown
                        if (!isLoading) {
                            // This toggles the sheet, so tapping the arrow again while it is open
                            // hides it.
                            showUpdateDropdown = !showUpdateDropdown
                        }
                    },
                    buttonHeight = 32.dp
                )

            }
            // Discard button - outlined button for secondary action
            GetOutlinedButton(
                title = stringResource(R.string.discard),
                onClick = {
                    // Show confirmation dialog if user has unsaved changes
                    if (!isLoading && (value.text.trim()).isNotEmpty()) {
                        // Whitespace-only text counts as empty, so it is discarded without
                        // confirmation.
                        showDiscardDialog = true
                    }

                    // Navigate back if no dialog needed
                    if (!isLoading && !showDiscardDialog) {
                        // This relies on showDiscardDialog having just been set above, so it never
                        // pops while the dialog is being opened.
                        navController.popBackStack()
                    }
                },
                modifier = Modifier,
                buttonHeight = 32.dp
            )
        }
    }

    // Keep the cursor visible when the selection changes
    val range = value.selection
    // Keyed on the selection, so this re-runs whenever the cursor or selection moves. Text changes
    // that leave the selection unchanged do not re-trigger it.
    LaunchedEffect(range) {
        // Before the first text layout there is nothing to measure, so no scroll is attempted.
        val layout = layoutResult ?: return@LaunchedEffect
        // Height and scroll offset are both in pixels, in the same coordinate space as the line
        // tops and bottoms.
        if (!value.isCursorInView(layout, height.toFloat(), scrollState.value.toFloat())) {
            val delta = value.calculateRequiredSelectionScroll(layout, height.toFloat(), scrollState.value.toFloat())
            // scrollBy suspends, and a negative delta scrolls toward the top.
            scrollState.scrollBy(delta)
        }
    }
    // Attachment bottom slider for file selection
    if (showAttachmentSlider && attachedFiles.isEmpty() ||
        showAttachmentSlider && showFileDetailsSheet
    ) {
        // Only onDismiss clears showAttachmentSlider, and selecting a file leaves it as it is.
        AttachmentBottomSlider(
            onFileSelected = { selectedFile ->
                // Upload the selected file through the ViewModel
                // and show the attached file list
                replyViewModel.uploadAttachment(selectedFile)
                showFileDetailsSheet = true
            },
            onDismiss = {
                // Hide the attachment selection slider
                showAttachmentSlider = false
            }
        )
    }

    // File details bottom sheet to view and manage attached files
    if (showFileDetailsSheet && attachedFiles.isNotEmpty()) {
        // Display list of attached files with options to add/remove
        ShowAttachmentList(
            attachments = attachedFiles,
            onDismiss = {
                // Close file list bottom sheet
                showFileDetailsSheet = false
            },
            showAttachmentCallback = {
                // Handle add file button click
                // Opens attachment slider to select additional files
                showAttachmentSlider = true
            },
            deleteCallback = { index ->
                // Handle file removal
                // Removes the file at the specified index from the attachments list
                replyViewModel.removeAttachment(index)
            }
        )
    }
    // Discard confirmation dialog for unsaved changes
    if (showDiscardDialog) {
        // The flag is cleared before popping so the dialog does not stay in the composition while
        // the screen leaves.
        CommonWidgets.DiscardAlertDialog(
            onDiscard = {
                // User confirmed discard - navigate back and lose changes
                showDiscardDialog = false          // Hide the dialog
                navController.popBackStack()      // Navigate back to previous screen
            },
            onCancel = {
                // User canceled discard - stay on current screen
                // Simply hide the dialog and continue editing
                showDiscardDialog = false
            }
        )
    }
    // Loading overlay to prevent user interaction during operations
    if (isLoading) {
        // Base Box with semi-transparent background for modal effect
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f)) // 50% transparent black overlay
                .zIndex(1f) // Ensure it appears above other content
            ,
            contentAlignment = Alignment.TopStart
        ) {
            // Loading spinner to indicate background operations
            CircularProgressIndicator(
                modifier = Modifier
                    .size(42.dp)
                    .align(Alignment.Center),
                color = BoldDeskTheme.colors.accentColor,   // Progress indicator color
                strokeWidth = 4.dp                 // Line thickness
            )
        }
    }

    // Status selection bottom sheet - allows user to change ticket status
    if (showUpdateDropdown) {
        // The sheet lists menuItems, and one tap both applies the choice and closes the sheet.
        CommonWidgets.BuildBottomSheet(
            onDismiss = {
                // Hide status selection bottom sheet
                showUpdateDropdown = false
            },
            content = {
                // Main content area of the bottom sheet
                Column(
                    modifier = Modifier
                        .padding(horizontal = 0.dp, vertical = 16.dp)  // Set padding values
                ) {
                    // Title text for the status selection menu
                    Text(
                        text = stringResource(R.string.statusText),
                        modifier = Modifier.padding(start = 14.dp),
                        style = MaterialTheme.typography.bodyLarge.copy(
                            color = BoldDeskTheme.colors.textSemiBoldColor,  // Semi-bold text color
                            fontSize = FontSize.xxlarge,       // Extra large font size
                            fontWeight = FontWeight.W600,     // Bold font weight
                        ),
                        overflow = TextOverflow.Ellipsis,     // Add "..." if text is too long
                        maxLines = 1,                         // Limit to 1 line only
                    )
                    
                    // Spacer for visual separation
                    Spacer(modifier = Modifier.size(12.dp))

                    // Forward loop for handling individual menu item rendering and interaction
                    for (index in menuItems.indices) {
                        // Background color for selected item highlighting
                        val background = if (
                            // Check if current menu item is the selected one
                            currentSelectedItem.value.id == menuItems[index].id
                        ) {
                            // The match is by id, so the highlight holds even if the selected item
                            // is a different instance with the same id.
                            BoldDeskTheme.colors.accentColor.copy(alpha = 0.25f) // Highlighted background
                        } else Color.Transparent

                        // The current reply text and ticket id are passed to updateMenuItem
                        // together with the chosen item.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(background)
                                .clickable {
                                    // Update the selected status item
                                    replyViewModel.updateMenuItem(
                                        menuItems[index], value.text, ticketId
                                    )
                                    // Close the dropdown after selection
                                    showUpdateDropdown = false
                                }
                        ) {
                            // Menu item text label
                            Text(
                                text = menuItems[index].name,  // Current menu item name
                                modifier = Modifier.padding(14.dp),
                                style = MaterialTheme.typography.bodyLarge.copy(
                                    color = BoldDeskTheme.colors.textSemiBoldColor,       // Text color from theme
                                    fontSize = FontSize.medium,            // Medium font size
                                    fontWeight = FontWeight.W500,                 // Medium weight for better hierarchy
                                ),
                                overflow = TextOverflow.Ellipsis,             // Handle overflow
                                maxLines = 1,                                 // Single line only
                            )
                        }
                    }
                }
            }
        )
    }
}

fun TextFieldValue.isCursorInView(
    layoutResult: TextLayoutResult,
    height: Float,
    scrollValue: Float
): Boolean {
    // getLineForOffset throws IllegalArgumentException for an offset the layout does not cover,
    // which can happen when the selection runs ahead of the last laid-out text. The fallback below
    // picks the nearest line that exists.
    val line: Int = try {
        layoutResult.getLineForOffset(selection.min)
    } catch (ex: IllegalArgumentException) {

        when {
            // If the offset is inside the text length, retry one character earlier, which lands on
            // the line holding the character just before the cursor.
            text.isNotEmpty() && selection.min > 0 && selection.min <= text.length -> {
                layoutResult.getLineForOffset(selection.min - 1)
            }

            // Otherwise fall back to the line of the last character.
            text.isNotEmpty() -> {
                layoutResult.getLineForOffset(text.length - 1)
            }

            else -> {
                // With empty text there is no character to look up, so the first line is assumed.
                0
            }
        }
    }
    val bottom = layoutResult.getLineBottom(line)
    val top = layoutResult.getLineTop(line)
    // The cursor line counts as visible only when it lies entirely inside [scrollValue,
    // scrollValue + height]. A line that is partly cut off at either edge returns false.
    return bottom <= height + scrollValue && top >= scrollValue
}

fun TextFieldValue.calculateRequiredSelectionScroll(
    layoutResult: TextLayoutResult,
    height: Float,
    scrollValue: Float
): Float {
    // This uses the same out-of-range fallback as isCursorInView, so both functions always resolve
    // the same line for a given selection.
    val line: Int = try {
        layoutResult.getLineForOffset(selection.min)
    } catch (ex: IllegalArgumentException) {

        when {
            text.isNotEmpty() && selection.min > 0 && selection.min <= text.length -> {
                layoutResult.getLineForOffset(selection.min - 1)
            }

            text.isNotEmpty() -> {
                layoutResult.getLineForOffset(text.length - 1)
            }

            else -> {
                0
            }
        }
    }

    val top = layoutResult.getLineTop(line)
    val bottom = layoutResult.getLineBottom(line)

    // A negative result scrolls up, so the line's top aligns with the viewport top. For example,
    // with top 40 and scrollValue 100 the result is -60. A positive result scrolls down so the
    // line's bottom aligns with the viewport bottom.
    return when {
        top < scrollValue -> {
            -(scrollValue - top)
        }

        // For example, with height 300, scrollValue 100 and bottom 450, the line overshoots by 450
        // - 400 = 50. Only one edge is corrected, and the top check wins if both fail.
        bottom > (height + scrollValue) -> {
            (bottom - (height + scrollValue))
        }

        else -> 0f
    }
}

fun TextFieldValue.calculateRequiredSizeScroll(
    layoutResult: TextLayoutResult,
    oldHeight: Float,
    newHeight: Float,
    scrollValue: Float
): Float {
    // This uses the same out-of-range fallback as isCursorInView, so the line matches the one used
    // for visibility checks.
    val line: Int = try {
        layoutResult.getLineForOffset(selection.min)
    } catch (ex: IllegalArgumentException) {

        when {
            text.isNotEmpty() && selection.min > 0 && selection.min <= text.length -> {
                layoutResult.getLineForOffset(selection.min - 1)
            }

            text.isNotEmpty() -> {
                layoutResult.getLineForOffset(text.length - 1)
            }

            else -> {
                0
            }
        }
    }

    // A positive value means the visible area got shorter, as when the keyboard opens, and a
    // negative value means it grew.
    val deltaHeight = oldHeight - newHeight

    val bottom = layoutResult.getLineBottom(line)
    // Scroll only when the cursor line was visible at the old height
    // and falls outside the visible area at the new height
    val insets = bottom <= (oldHeight + scrollValue) && (newHeight + scrollValue) <= bottom
    return if (insets) {
        // Algebraically this equals bottom - (newHeight + scrollValue), the distance by which the
        // cursor line now sticks out below the shrunken viewport. For example, with oldHeight 500,
        // newHeight 300, scrollValue 100 and bottom 450, the result is 200 - (500 - 350) = 50.
        deltaHeight - (oldHeight - (bottom - scrollValue))
    } else {
        0f
    }
}
