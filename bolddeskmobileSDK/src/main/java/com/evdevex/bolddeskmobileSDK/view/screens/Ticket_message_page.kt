/*
 * Renders the message thread of one ticket from the state of a TicketMessageListViewModel. While
 * the list loads it shows a shimmer. Once loaded it shows a pull-to-refresh, scrollable column of
 * message cards, and for any other state it shows an empty box. Each card shows the author's
 * avatar and name, a copy-link button, an optional delete button, a timestamp that toggles a
 * tooltip when tapped, the HTML body and the attachments. A message delete is a two-step flow: the
 * card records its comment id in remembered state and opens a confirmation dialog, and only a
 * confirmed choice passes that id to onMessageDelete. Attachment deletes go straight to
 * onAttachmentDelete.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.graphics.toColorInt
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.TicketUpdates
import com.evdevex.bolddeskmobileSDK.shimmers.MessageListShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.NavigationDetails
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.StringToDateTime
import com.evdevex.bolddeskmobileSDK.utils.TooltipPosition
import com.evdevex.bolddeskmobileSDK.utils.TooltipWithArrow
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.AttachmentListScreen
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel
import kotlinx.coroutines.launch
import com.evdevex.bolddeskmobileSDK.view.widgets.HtmlViewer

/**
 * The scroll state comes from the caller, so the caller owns the scroll position across
 * recompositions. isTicketClosed and isTicketSnoozed only affect whether delete actions are
 * offered.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketMessagePage(
    ticketId: Int,
    modifier: Modifier = Modifier,
    state: ScrollState,
    ticketMessageModel: TicketMessageListViewModel,
    onMessageDelete: (Int) -> Unit,
    onAttachmentDelete: (Int) -> Unit,
    isTicketClosed: Boolean,
    isTicketSnoozed: Boolean
) {
    val isMobile = ResponsiveDeviceInfo.isMobile()
    // Every emission of uiState recomposes the page and picks the branch in the when below.
    val uiState by ticketMessageModel.uiState.collectAsState()
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // The column below uses verticalScroll, which needs a bounded maximum height. Capping it at
    // the screen height in dp keeps it bounded even when the refresh box measures its content
    // without a height limit.
    val maxHeight = configuration.screenHeightDp
    val isRefreshing by ticketMessageModel.isRefreshing
    val refreshState = rememberPullToRefreshState()
    val scope = rememberCoroutineScope()
    // The string is resolved here because stringResource can only be called during composition,
    // not from the event collector's coroutine.
    val deleteErrorText = stringResource(R.string.somethingWentWrong)
    // Reading value from collectAsState still subscribes this composition, so a change in delete
    // progress recomposes the page and shows or hides the loading indicator.
    val deleteUiState = ticketMessageModel.screenState.collectAsState().value
    // Both values are remembered so they survive recomposition. selectedMessageID carries the
    // comment id from the card's callback to the dialog's confirm handler, and 0 is only its value
    // before any card sets it.
    var showDeleteMessageDialog = remember { mutableStateOf(false) }
    var selectedMessageID = remember { mutableIntStateOf(0) }
    // When settings, generalSettings or the status config is null, the chain falls back to false,
    // so closed tickets are treated as not restricted.
    val restrictActionsOnClosedTickets = GeneralSettingManager.
    settings?.generalSettings?.closedTicketStatusConfig?.needToCreateFollowUpTicketOnEndUserReply ?: false

    // The Unit key starts this collector once when the page enters composition and cancels it when
    // the page leaves. It is not restarted if context or deleteErrorText later change.
    LaunchedEffect(Unit) {
        ticketMessageModel.uiEvent.collect(TicketMessageListEventCollector(context, deleteErrorText))
    }

    when (uiState) {
        is TicketMessageListState.TicketMessageListLoadingState -> {
            MessageListShimmer()
        }

        is TicketMessageListState.TicketMessageListLoadedState -> {
            // A property delegated with by cannot be smart cast, so the loaded state is cast
            // explicitly to reach messageItems.
            val messageList = (uiState as TicketMessageListState.TicketMessageListLoadedState).messageItems

            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = {
                    scope.launch {
                        // Builds the refresh action for this view model and invokes it inside the
                        // remembered scope, so the coroutine is cancelled when the page leaves
                        // composition.
                        TicketMessageRefreshAction(ticketMessageModel)()
                    }
                },
                state = refreshState,
                indicator = {
                    PullToRefreshDefaults.Indicator(
                        state = refreshState,
                        isRefreshing = isRefreshing,
                        modifier = Modifier.align(Alignment.TopCenter),
                        containerColor = BoldDeskTheme.colors.backgroundColor,
                        color = BoldDeskTheme.colors.accentColor
                    )
                }
            ) {
                // Worked paddings: mobile with gesture navigation gives 16dp top and 58dp bottom,
                // and mobile without it gives 16dp and 48dp. On other devices it is 20dp top and
                // 0dp bottom.
                Column(
                    modifier = modifier
                        .fillMaxWidth()
                        .heightIn(max = maxHeight.dp)
                        .verticalScroll(state = state)
                        .padding(top = if (isMobile) 16.dp else 20.dp, bottom = if (isMobile) if (NavigationDetails.gestureModeEnabled) 58.dp else 48.dp else 0.dp)
                ) {
                    // An empty loaded list shows a bordered placeholder text instead of cards.
                    if (messageList.isNotEmpty()) {
                        messageList.forEach { update ->
                            // On closed tickets, actions are allowed only when follow-up tickets are not created on reply
                            val messageVisible = (if (isTicketClosed) {
                                !restrictActionsOnClosedTickets &&
                                        CommonWidgets.checkHasDeletePermission(update.updatedBy.userId)
                            } else {
                                CommonWidgets.checkHasDeletePermission(update.updatedBy.userId)
                            }) && !isTicketSnoozed
                            // Each card's delete lambda captures its own update.commentId, so the
                            // dialog later acts on the card that was tapped.
                            MessageItemView(
                                ticketId = ticketId,
                                update = update,
                                isMobile = isMobile,
                                deleteMessageCallback = {
                                    showDeleteMessageDialog.value = true
                                    selectedMessageID.intValue = update.commentId
                                },
                                deleteAttachmentCallback = {
                                    onAttachmentDelete(it)
                                },
                                hasDeletePermission = messageVisible,
                            )
                        }

                    } else {
                        // Modifier order matters here. The first 16dp padding acts as an outer
                        // margin, the background and border are drawn inside it, and the last 14dp
                        // padding insets the text within the border.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                                .background(
                                    color = BoldDeskTheme.colors.primaryBackgroundColor,
                                    shape = RoundedCornerShape(12.dp)
                                )
                                .border(
                                    width = 1.dp,
                                    color = BoldDeskTheme.colors.buttonSecondaryColor,
                                    shape = RoundedCornerShape(12.dp)
                                )
                                .padding(14.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = stringResource(R.string.noMessagesFoundText),
                                style = MaterialTheme.typography.labelSmall.copy(
                                    fontSize = FontSize.medium,
                                    fontWeight = FontWeight.W400,
                                    color = BoldDeskTheme.colors.textTertiaryColor,
                                    lineHeight = LineHeight.heightSM
                                )
                            )
                        }
                    }

                    // The indicator is placed at the end of the scrolling column while a delete is
                    // in progress, so it only appears in the loaded state.
                    if (deleteUiState.isLoading) {
                        CommonWidgets.LoadingIndicator()
                    }
                }
            }
        }

        else -> Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {}
    }

    // The dialog sits outside the when, so it does not depend on the list branch. Dismissing and
    // answering both close it, and only isDelete true forwards the stored comment id.
    if (showDeleteMessageDialog.value) {
        DeleteCommonDialog(showDeleteMessageDialog.value, isMobile, { showDeleteMessageDialog.value = false }) { isDelete ->
            showDeleteMessageDialog.value = false
            if (isDelete) {
                onMessageDelete(selectedMessageID.intValue)
            }
        }
    }
}

/**
 * Draws one message card. deleteAttachmentCallback is nullable with a no-op default, and the
 * attachment list invokes it with a safe call, so passing null simply ignores attachment deletes.
 */
@Composable
fun MessageItemView(
    ticketId: Int,
    update: TicketUpdates,
    isMobile: Boolean,
    deleteMessageCallback: () -> Unit,
    deleteAttachmentCallback: ((Int) -> Unit)? = { },
    hasDeletePermission: Boolean,
) {
    val context = LocalContext.current
    // Remembered per card and passed to HtmlViewer as the MutableState itself, not its value, so
    // HtmlViewer can read and update it across recompositions.
    val height = remember { mutableStateOf(0.8f) }
    // Tapping the timestamp toggles this flag, and the tooltip's onDismiss resets it to false.
    var isTooltipVisible by remember { mutableStateOf(false) }
    // Cards have no top padding, so the 16dp bottom padding alone separates consecutive cards. The
    // horizontal inset is 12dp on mobile and 16dp otherwise.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = if (isMobile) 12.dp else 16.dp, top = 0.dp, end = if (isMobile) 12.dp else 16.dp, bottom = 16.dp)
            .shadow(
                elevation = 2.dp,
                shape = RoundedCornerShape(12.dp),
                ambientColor = BoldDeskTheme.colors.textSemiBoldColor.copy(alpha = 0.06f),
                spotColor = BoldDeskTheme.colors.textSemiBoldColor.copy(alpha = 0.06f)
            ),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = BoldDeskTheme.colors.cardPrimaryColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.6.dp),
        border = BorderStroke(width = 1.dp, color = BoldDeskTheme.colors.dividerColor),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {

            // toColorInt parses the color string with Android's Color.parseColor, which throws
            // IllegalArgumentException for a string it cannot parse.
            CommonWidgets.GetCircleAvatar(
                update.updatedBy.shortCode,
                Color(update.updatedBy.colorCode.toColorInt())
            )

            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The weighted spacer after the name pushes the copy and delete icons to the
                    // row's end.
                    Text(
                        text = update.updatedBy.displayName,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = FontSize.medium,
                            fontWeight = FontWeight.W600,
                            color = BoldDeskTheme.colors.textSecondaryColor,
                            lineHeight = LineHeight.heightSM
                        ), overflow = TextOverflow.Ellipsis
                    )

                    Spacer(modifier = Modifier.weight(1f))

                    // Copies a link built from currentDomain, the ticket id and the comment id.
                    // For ticket 42 and comment 7 it ends in "/tickets/42#update-7".
                    IconButton(onClick = {
                        CommonWidgets.copyTextToClipboard(
                            context, "${AppConstants.currentDomain}/tickets/${ticketId}#update-${update.commentId}"
                        )
                    }, Modifier.padding(top = 2.dp).size(20.dp)) {
                        Icon(
                            painter = painterResource(R.drawable.copy_icon),
                            contentDescription = null,
                            tint = BoldDeskTheme.colors.textTertiaryColor
                        )
                    }

                    // The delete icon needs both the permission computed by the page and an
                    // updateFlagId other than 5. The attachment list below receives
                    // hasDeletePermission without the flag check.
                    if (hasDeletePermission && update.updateFlagId != 5) {
                        IconButton({ deleteMessageCallback() }, Modifier.padding(top = 2.dp).size(20.dp)) {
                            Icon(
                                painter = painterResource(R.drawable.delete_icon),
                                contentDescription = null,
                                tint = BoldDeskTheme.colors.textTertiaryColor
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.size(0.dp))

                // The tooltip text combines the created-on label with createdOn, and its anchor is
                // the formatted creation date shown in the card.
                TooltipWithArrow(
                    text = StringToDateTime.getTooltipMessage(update.createdOn, stringResource(R.string.createdOnText)),
                    position = TooltipPosition.BOTTOM,
                    modifier = Modifier,
                    textColor = BoldDeskTheme.colors.textSemiBoldColor,
                    backgroundColor = BoldDeskTheme.colors.backgroundColor,
                    padding = PaddingValues(10.dp, 4.dp),
                    isVisible = isTooltipVisible,
                    onDismiss = {
                        isTooltipVisible = false
                    },
                    content = {
                        Text(
                            text = (StringToDateTime.parseString(context, update.createdOn)),
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = FontSize.small,
                                fontWeight = FontWeight.W400,
                                color = BoldDeskTheme.colors.textPrimaryColor,
                                lineHeight = LineHeight.heightXS
                            ),
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.pointerInput(Unit) {
                                // The Unit key keeps this gesture detector running across
                                // recompositions. It still reads the current flag because the flag
                                // is backed by remembered state.
                                detectTapGestures { isTooltipVisible = !isTooltipVisible }
                            }
                        )
                    },
                )

                Spacer(modifier = Modifier.size(12.dp))
                // The body is rendered by HtmlViewer from the raw description HTML, aligned to the
                // top start of the available space.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    HtmlViewer(
                        htmlContent = update.description,
                        contentHeight = height
                    )
                }
                // The attachment section is composed only when the update has attachments. Its
                // deletes are forwarded by id.
                if (update.attachments.isNotEmpty()) {
                    AttachmentListScreen(attachments = update.attachments,
                        onDelete = {
                            deleteAttachmentCallback?.invoke(it)
                        }, hasDeletePermission = hasDeletePermission
                    )
                }
            }
        }
    }
}
