/*
 * Renders a ticket's message thread with Jetpack Compose. TicketMessagePage reads the view model's
 * uiState to pick one of three views: a shimmer while loading, a pull-to-refresh scrolling list
 * once loaded, or an empty box otherwise. It also collects one-shot error events into toasts, and
 * uses screenState only to show a trailing loading indicator. Each message becomes a
 * MessageItemView card with an avatar, a header, an HTML body and an attachment icon. The caller
 * supplies the ScrollState, so the scroll position lives outside this page and survives its
 * recompositions.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.shimmers.MessageListShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.utils.HtmlDatas
import com.evdevex.bolddeskmobileSDK.utils.NavigationDetails
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListEvent
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel
import kotlinx.coroutines.launch
import unnamed.HtmlViewer

/**
 * Takes the view model from the caller rather than creating one, so the page and its owner share
 * the same uiState, screenState, isRefreshing and uiEvent streams. ticketId is accepted but not
 * read in this body.
 */
@Composable
internal fun TicketMessagePage(
    ticketId: Int,
    modifier: Modifier = Modifier,
    state: ScrollState,
    ticketMessageModel: TicketMessageListViewModel,
) {
    val isMobile = ResponsiveDeviceInfo.isMobile()
    val uiState by ticketMessageModel.uiState.collectAsState()
    val maxHeight = LocalConfiguration.current.screenHeightDp
    // The rendered list comes from HtmlDatas.datas, not from the view model, so a reload changes
    // which branch shows but not which messages appear.
    val messages = HtmlDatas.datas
    val isRefreshing by ticketMessageModel.isRefreshing
    val refreshState = rememberPullToRefreshState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val messageState by ticketMessageModel.screenState.collectAsState()
    // Resolved here because stringResource is composable and cannot be called from inside the
    // LaunchedEffect coroutine below.
    val somethingWrongText = stringResource(R.string.somethingWentWrong)

    // The Unit key starts this collector once when the page enters composition and never restarts
    // it on recomposition. collect suspends for as long as the flow is active, and leaving
    // composition cancels it.
    LaunchedEffect(Unit) {
        ticketMessageModel.uiEvent.collect { event ->
            when (event) {
                is TicketMessageListEvent.TicketMessageListErrorEvent -> {
                    ErrorLog.showErrorToast(
                        context,
                        event.isCatchError,
                        event.message,
                        event.exception,
                        somethingWrongText,
                    )
                }
            }
        }
    }

    // Any state that is neither loading nor loaded falls through to the empty Box at the end, so
    // nothing is drawn for it.
    when (uiState) {
        is TicketMessageListState.TicketMessageListLoadingState -> {
            MessageListShimmer()
        }
        is TicketMessageListState.TicketMessageListLoadedState -> {
            // onRefresh is a plain callback, so the suspending refresh runs in a coroutine from
            // rememberCoroutineScope. That scope is cancelled when this composable leaves
            // composition, which also stops an unfinished refresh.
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = {
                    scope.launch {
                        refreshTicketMessages(ticketMessageModel)
                    }
                },
                state = refreshState,
                indicator = {
                    PullToRefreshDefaults.Indicator(
                        state = refreshState,
                        isRefreshing = isRefreshing,
                        modifier = Modifier.align(Alignment.TopCenter),
                        containerColor = BoldDeskTheme.colors.backgroundColor,
                        color = BoldDeskTheme.colors.accentColor,
                    )
                },
            ) {
                val topPadding = if (isMobile) 16.dp else 20.dp
                // Adds room at the bottom on phones only, so the last card is not hidden behind
                // the system navigation area. In gesture mode the inset is 58dp, otherwise 48dp,
                // and on larger devices it is 0dp.
                val bottomPadding =
                    if (isMobile) {
                        if (NavigationDetails.gestureModeEnabled) 58.dp else 48.dp
                    } else {
                        0.dp
                    }

                // heightIn caps the column at the screen height in dp, which gives verticalScroll
                // a bounded viewport. The padding comes after verticalScroll, so it sits inside
                // the scrolled content and scrolls with the messages.
                Column(
                    modifier =
                        modifier
                            .fillMaxWidth()
                            .heightIn(max = maxHeight.dp)
                            .verticalScroll(state)
                            .padding(top = topPadding, bottom = bottomPadding),
                ) {
                    // index == 0 becomes the hasAttachment argument, so only the first message
                    // passes true.
                    messages.forEachIndexed { index, message ->
                        MessageItemView(
                            "OR",
                            "Olivia Rhye",
                            "Dec 24, 2023 12:20pm (4 months ago)",
                            message,
                            index == 0,
                            isMobile,
                        )
                    }

                    // Shown below the messages rather than in place of them, so the existing list
                    // stays visible while screenState reports loading.
                    if (messageState.isLoading) {
                        CommonWidgets.LoadingIndicator()
                    }
                }
            }
        }
        else -> {
            Box(modifier = Modifier) {
            }
        }
    }
}

/**
 * Lays out a single message card: a fixed avatar on the left, a weighted text column in the middle
 * and a 20dp icon on the right, all aligned to the top.
 */
@Composable
fun MessageItemView(
    initials: String,
    name: String,
    timestamp: String,
    message: String,
    hasAttachment: Boolean,
    isMobile: Boolean,
) {
    // remember keeps the same MutableState object across recompositions, so HtmlViewer always
    // receives one stable holder, which starts at 0.8f.
    val contentHeight = remember { mutableStateOf(0.8f) }
    // Phones use 12dp of side inset and other devices 16dp. A bottom gap of 16dp separates
    // consecutive cards.
    val horizontalPadding = if (isMobile) 12.dp else 16.dp

    Card(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = horizontalPadding, end = horizontalPadding, bottom = 16.dp),
        shape = RoundedCornerShape(12.dp),
        colors =
            CardDefaults.cardColors(
                containerColor = BoldDeskTheme.colors.backgroundColor,
            ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.6f.dp),
    ) {
        // spacedBy puts a 12dp gap between the avatar, the content column and the icon.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Avatar
            CommonWidgets.GetCircleAvatar(initials, BoldDeskTheme.colors.accentColor)

            // Message content
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
            ) {
                // Header: Name and time
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The name uses the secondary colour at medium size and W600 weight, which
                    // sets it apart from the lighter timestamp below it.
                    Text(
                        text = name,
                        overflow = TextOverflow.Ellipsis,
                        style =
                            MaterialTheme.typography.labelSmall.copy(
                                color = BoldDeskTheme.colors.textSecondaryColor,
                                fontSize = FontSize.medium,
                                fontWeight = FontWeight.W600,
                                lineHeight = LineHeight.heightSM,
                            ),
                    )

                    // The weighted spacer takes up the rest of the header row, which keeps the
                    // name pinned to the start edge.
                    Spacer(modifier = Modifier.weight(1f))
                }

                Spacer(modifier = Modifier.size(4.dp))

                // The timestamp is displayed exactly as passed in. No date formatting happens
                // here.
                Text(
                    text = timestamp,
                    overflow = TextOverflow.Ellipsis,
                    style =
                        MaterialTheme.typography.labelSmall.copy(
                            color = BoldDeskTheme.colors.textPrimaryColor,
                            fontSize = FontSize.small,
                            fontWeight = FontWeight.W400,
                            lineHeight = LineHeight.heightXS,
                        ),
                )

                Spacer(modifier = Modifier.size(12.dp))

                // The message body is handed to HtmlViewer as raw HTML, together with the
                // remembered image-height state.
                Box(modifier = Modifier.fillMaxSize()) {
                    HtmlViewer(html = message, maxImageHeight = contentHeight)
                }
            }

            // Attachment icon
            if (hasAttachment) {
            IconButton(
                onClick = { },
                modifier =
                    Modifier
                        .padding(top = 2.dp)
                        .size(20.dp),
            ) {
                // The description comes from a string resource, so screen readers announce the
                // icon in the app's locale.
                Icon(
                    painter = painterResource(id = R.drawable.ic_attachment),
                    modifier = Modifier.size(20.dp),
                    contentDescription = stringResource(R.string.accessibilityAttachment),
                    tint = BoldDeskTheme.colors.textPrimaryColor,
                )
            }
            }
        }
    }
}
