package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.shimmers.CreateTicketShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketState
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws a shimmer while loading, then the form with an action row once loaded. Any other state
 * draws nothing here.
 */
@Composable
private fun createTicketContent(
    createTicketViewModel: CreateTicketViewModel,
    openedDirectly: Boolean,
    uiState: CreateTicketState,
    padding: PaddingValues,
    focusManager: FocusManager,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onFileManagerClick: () -> Unit,
    isMobile: Boolean,
    borderColor: Long,
    ticketCreated: State<Boolean>,
    scope: CoroutineScope,
    navController: NavController,
    context: Context,
    isCreatingTicket: State<Boolean>,
) {
    // Initialize data when the screen is displayed
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the content enters composition, not on
        // recomposition or when uiState changes from loading to loaded.
        initializeTicketScreen(createTicketViewModel, openedDirectly)
    }

    when (uiState) {
        is CreateTicketState.CreateTicketLoadingState -> {
            CreateTicketShimmer()
        }

        is CreateTicketState.CreateTicketLoadedState -> {
            // Main content
            val containerModifier = Modifier.fillMaxSize()
                .padding(padding)
                .background(
                    if (ResponsiveDeviceInfo.isMobile()) {
                        BoldDeskTheme.colors.primaryBackgroundColor
                    } else {
                        BoldDeskTheme.colors.primaryBackgroundColor
                    }
                )

            Column(
                modifier = containerModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // Email/Phone banner
                if (AppConstants.authToken.isEmpty()) {
                    // Shown only while AppConstants.authToken is empty.
                    CommonWidgets.EmailAndPhoneNumberInfoBanner()
                }

                // Form content
                val formModifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 0.dp)
                    .pointerInput(Unit) {
                        // Clear focus when tapping on empty areas of the form
                        detectTapGestures(
                            onTap = {
                                focusManager.clearFocus()
                            }
                        )
                    }

                // The form takes weight(1f), so it fills the leftover height and keeps the banner
                // above it and the button row below it fixed. Its tap detector clears focus when
                // empty space is tapped.
                LazyColumn(
                    modifier = formModifier,
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Use the lazyListContent extension function to handle all items
                    lazyListContent(
                        uiState = uiState,
                        isMobile = isMobile,
                        createTicketViewModel = createTicketViewModel,
                        focusManager = focusManager,
                        onCameraClick = onCameraClick,
                        onGalleryClick = onGalleryClick,
                        onFileManagerClick = onFileManagerClick
                    )
                }

                // Create button row, with a border drawn behind it
                if (!isTicketCreated(ticketCreated) && ResponsiveDeviceInfo.isMobile()) {
                    // Background comes before drawBehind and padding comes last, so the border is
                    // drawn over the background across the full row, padding area included.
                    val buttonRowModifier = Modifier.fillMaxWidth()
                        .background(BoldDeskTheme.colors.primaryBackgroundColor)
                        .drawBehind {
                            borderDraw(borderColor, this)
                        }
                        .padding(16.dp)
                    Row(
                        modifier = buttonRowModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Under the chat SDK, the label comes from the chat offline settings, and
                        // any link in that chain may be null.
                        val submitButtonText =
                            if (BoldDeskSupportSDK.isFromChatSDK()) {
                                BoldDeskSupportSDK.chatData?.offlineSettings?.submitButtonText
                            } else {
                                stringResource(R.string.create)
                            }
                        GetFilledButton(
                            text = submitButtonText.toString(),
                            onFilledButtonClick = {
                                scope.launch {
                                    // Runs in the passed scope, so submission lasts only as long
                                    // as that scope. The button stays disabled while
                                    // isCreatingTicket is true.
                                    submitTicket(createTicketViewModel)
                                }
                            },
                            modifier = Modifier,
                            isEnable = !isCreatingTicket(isCreatingTicket)
                        )

                        // Cancel button (outline)
                        Spacer(modifier = Modifier.width(16.dp))
                        val cancelButtonText = stringResource(R.string.cancel)
                        GetOutlinedButton(
                            text = cancelButtonText,
                            onOutlinedButtonClick = {
                                if (navController.previousBackStackEntry == null) {
                                    // No previous entry means this screen is the root of the nav
                                    // graph, so back is passed to the hosting activity. If the
                                    // context is not a ComponentActivity, the tap does nothing.
                                    val activity: ComponentActivity? = (context as? ComponentActivity)
                                    activity?.onBackPressedDispatcher?.onBackPressed()
                                } else {
                                    navController.popBackStack()
                                }
                            },
                            modifier = Modifier
                        )
                    }
                } else {
                    // Reached on non-mobile layouts too, where the action row is never shown. The
                    // success view appears only after the ticket is created.
                    if (isTicketCreated(ticketCreated)) {
                        TicketCreatedSuccessView(
                            createTicket = createTicketViewModel.createdTicket
                        )
                    }
                }
            }
        }
    }
}
