/*
 * The tablet reply overlay of the ticket details page: a dimmed scrim with a centred card holding
 * the reply field, the attached files and the Update (or Update & close) and Discard buttons. A tap
 * on the scrim or the close icon dismisses it, asking first when text was typed. On a sent reply,
 * onDismiss gets true and the reply's status id.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.GetSegmentedButton
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.ReplyTextField
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.AttachmentBottomSlider
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketReplyViewModel
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * In the shown body, showDialogBoolean is read only once, as the starting value of animateTrigger,
 * and the scrim and card are composed on every call. onDismiss(false, null) is the result for
 * Discard and for the confirmed discard dialog.
 */
@Composable
fun ReplyDialog(
    showDialogBoolean: Boolean,
    ticketId: Int,
    ticketSubject: String,
    canCloseTicket: Boolean,
    onDismiss: (Boolean, Int?) -> Unit
) {
    // viewModel() returns the TicketReplyViewModel scoped to the nearest ViewModelStoreOwner, so
    // the attachments, selected option and loading flag survive recomposition of this function.
    val replyViewModel: TicketReplyViewModel = viewModel()
    // Holds both the typed text and the cursor selection; selection changes drive the scroll
    // effect below.
    val value = remember { mutableStateOf(TextFieldValue()) }
    val showDiscardDialog = remember { mutableStateOf(false) }
    val isLoading = remember { replyViewModel.isPageLoading }
    // remember keeps only the first value, so later changes to showDialogBoolean do not reach
    // animateTrigger.
    val animateTrigger = remember { mutableStateOf(showDialogBoolean) }
    val showAttachmentSlider = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val attachmentScrollState = rememberScrollState()
    // layoutResult and height are filled by ReplyTextField's callbacks and read by scrollToCursor;
    // both stay null or 0 until the field has been measured.
    val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    val height = remember { mutableIntStateOf(0) }
    val coroutineScope = rememberCoroutineScope()
    val attachments = replyViewModel.attachments

    // Keyed on Unit, so the effect is set up once when the overlay enters composition.
    DisposableEffect(Unit) { AnimateTriggerDisposable(animateTrigger) }
    // The collector runs for as long as the overlay is composed and is cancelled when it leaves.
    // Being keyed on Unit, it keeps the onDismiss captured on the first composition.
    LaunchedEffect(Unit) { replyViewModel.uiEvent.collect(TicketReplyEventCollector(onDismiss)) }
    // Relaunches on every selection change (typing or moving the cursor), which cancels the
    // previous run first.
    LaunchedEffect(value.value.selection) { scrollToCursor(layoutResult, scrollState, value, height) }
    // Keyed on the count, so it runs after an attachment is added and also after one is removed.
    LaunchedEffect(attachments.size) { scrollAttachmentToEnd(attachmentScrollState) }

    // Built once and kept. It holds the MutableState objects themselves rather than their values,
    // so it still sees the current text and loading flag.
    val tapHandler = remember { ReplyDialogTapHandler(onDismiss, value, showDiscardDialog, isLoading) }
    // The scrim is 32% black and covers the whole screen. Its pointerInput key is Unit, so the tap
    // handler is never restarted.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.32f)).pointerInput(Unit, tapHandler),
        contentAlignment = Alignment.Center
    ) {
        // The card takes 60% of each dimension. It has its own pointerInput, so taps inside it go
        // to EmptyTapHandler as well as to the scrim's handler.
        Column(
            modifier = Modifier.fillMaxWidth(0.6f).fillMaxHeight(0.6f).clip(RoundedCornerShape(14.dp))
                .background(BoldDeskTheme.colors.backgroundColor).pointerInput(Unit, EmptyTapHandler)
        ) {
            Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // Builds one line such as "<reply text> - 42 - Login fails"; weight(1f) leaves
                // room for the two icons at the end.
                Text(
                    text = "${stringResource(R.string.replyText)} - $ticketId - $ticketSubject", modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall.copy(color = BoldDeskTheme.colors.textSemiBoldColor, fontWeight = FontWeight.W600),
                    maxLines = 1
                )
                // The attachment picker cannot be opened while a request is loading.
                IconButton(onClick = { showAttachmentSlider.value = true }, enabled = !isLoading.value) {
                    CommonWidgets.CustomIcon(data = CustomIcons.REPLY_LINE, color = BoldDeskTheme.colors.textSecondaryColor)
                }
                // The close icon uses the same tapHandler as the scrim, so both take the same
                // dismiss path.
                Box(modifier = Modifier.pointerInput(Unit, tapHandler)) { ReplyTabletViewIcon() }
            }
            // The field is editable only while not loading, and weight(1f) gives it the card's
            // leftover height. The two callbacks write layoutResult and height.
            ReplyTextField(
                !isLoading.value, Modifier.fillMaxWidth().weight(1f), value.value, { value.value = it },
                scrollState, coroutineScope, layoutResult.value, { layoutResult.value = it },
                height.intValue, { height.intValue = it }
            )
            // attachmentScrollState is the state that the attachment-count effect scrolls.
            Row(modifier = Modifier.horizontalScroll(attachmentScrollState).padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each handler is keyed on its file. When a position comes to hold a different
                // file, a new handler is made with that position's current index.
                attachments.forEachIndexed { index, file ->
                    Box(modifier = Modifier.pointerInput(file, RemoveAttachmentTapHandler(replyViewModel, index))) {
                        CommonWidgets.SelectedOptionChip(text = file.name)
                    }
                }
            }
            Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Without close permission there is only a plain Update; with it, a segmented
                // button chooses the reply status.
                if (!canCloseTicket) {
                    GetFilledButton(
                        title = stringResource(R.string.update),
                        onClick = { if (!isLoading.value) replyViewModel.updateTicketReply(value.value.text, ticketId) },
                        modifier = Modifier, buttonHeight = 32.dp
                    )
                } else {
                    // The arrow side switches between Update and Update & Close; the main side sends.
                    val options = replyViewModel.replyOptions
                    // The arrow wraps around the options. With two options and index 1 selected,
                    // (1 + 1) % 2 selects index 0; an item not in the list gives indexOf -1, which
                    // selects index 0.
                    GetSegmentedButton(
                        title = replyViewModel.currentSelectedItem.value.name,
                        primaryButtonCallBack = { if (!isLoading.value) replyViewModel.updateTicketReply(value.value.text, ticketId) },
                        secondaryButtonCallBack = {
                            val next = (options.indexOf(replyViewModel.currentSelectedItem.value) + 1) % options.size
                            replyViewModel.currentSelectedItem.value = options[next]
                        },
                        buttonHeight = 32.dp
                    )
                }
                // Discard calls onDismiss directly and never opens DiscardAlertDialog, but it is
                // ignored while loading.
                GetOutlinedButton(
                    title = stringResource(R.string.discard), onClick = { if (!isLoading.value) onDismiss(false, null) },
                    modifier = Modifier, buttonHeight = 32.dp
                )
            }
        }
    }
    // The slider is composed after the scrim Box, so it draws above the card.
    if (showAttachmentSlider.value) {
        AttachmentBottomSlider(
            onFileSelected = { replyViewModel.uploadAttachment(it) },
            onDismiss = { showAttachmentSlider.value = false }
        )
    }
    // onDiscard clears the flag before calling onDismiss, so the alert is gone even if the caller
    // keeps the overlay composed.
    if (showDiscardDialog.value) {
        CommonWidgets.DiscardAlertDialog(
            onDiscard = { showDiscardDialog.value = false; onDismiss(false, null) },
            onCancel = { showDiscardDialog.value = false }
        )
    }
}
