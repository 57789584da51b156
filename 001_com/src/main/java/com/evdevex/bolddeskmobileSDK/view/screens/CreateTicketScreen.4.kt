package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.TabletCenterAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketState
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel

// App bar of the create ticket screen: the chat header title when one is set, otherwise
// the default title; back navigation pops the stack or falls back to the activity.
@Composable
private fun CreateTicketAppBarSection(
    navController: NavController,
    context: Context,
    openedDirectly: Boolean,
    permissionLoaded: Boolean,
    hasPermission: Boolean,
    permissionDenied: MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    createTicketViewModel: CreateTicketViewModel,
    isCreatingTicket: State<Boolean>,
    ticketCreated: State<Boolean>,
    isDarkColor: Boolean
) {
    val chatData = BoldDeskSupportSDK.getChatData()
    val headerTitle = chatData?.headerTitle
    // A blank or missing chat header title falls back to the default string, even when opened from
    // the chat SDK.
    val title = if (BoldDeskSupportSDK.isFromChatSDK() && !headerTitle.isNullOrBlank()) {
        headerTitle
    } else {
        stringResource(id = R.string.createTicket)
    }
    // With no previous back stack entry, back goes to the activity's dispatcher. If the context is
    // not a ComponentActivity, the press does nothing.
    val onBackClick: () -> Unit = {
        if (navController.previousBackStackEntry == null) (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
        else navController.popBackStack()
    }
    if (ResponsiveDeviceInfo.isMobile()) {
    CommonAppBar(
        title = title,
        onBackClick = onBackClick,
        onSearchClick = {
        },
        isSearchBar = false,
        actionItems = {
            CreateTicketMobileAppBarContent(
                openedDirectly = openedDirectly,
                permissionLoaded = permissionLoaded,
                hasPermission = hasPermission,
                permissionDenied = permissionDenied,
                scope = scope,
                createTicketViewModel = createTicketViewModel,
                isCreatingTicket = isCreatingTicket,
                ticketCreated = ticketCreated
            )
        }
    )
    } else {
        // Tablet layout uses the centered app bar
        TabletCenterAppBar(
            title = title,
            onBackClick = onBackClick,
            onSearchClick = {},
            isSearchBar = false,
            actionItems = {
                CreateTicketTabletAppBarContent(
                    openedDirectly = openedDirectly,
                    permissionLoaded = permissionLoaded,
                    hasPermission = hasPermission,
                    permissionDenied = permissionDenied,
                    ticketCreated = ticketCreated,
                    scope = scope,
                    createTicketViewModel = createTicketViewModel,
                    isDarkColor = isDarkColor,
                    isCreatingTicket = isCreatingTicket
                )
            }
        )
    }
}

// Adds one item per form field shown in the customer portal create form, keeping its index in the full list
private fun LazyListScope.addVisibleFormFieldItems(
    uiState: CreateTicketState,
    createTicketViewModel: CreateTicketViewModel,
    focusManager: FocusManager,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onFileManagerClick: () -> Unit,
    isMobile: Boolean
) {
    // Callers must pass a CreateTicketLoadedState; any other state throws ClassCastException here.
    // Indexes are paired before filtering, so each one points into the full formFields list: for
    // fields [A shown, B hidden, C shown] this yields (0, A) and (2, C).
    val visibleFields = (uiState as CreateTicketState.CreateTicketLoadedState).formFields.mapIndexedNotNull { index, field ->
        if (field.isVisibleInCustomerPortal == true && 
            field.hideInCreateFormCustomerPortal != true && // Hide fields flagged as hidden in the create form
            field.isVisible) { // Hide fields where isVisible = false
            index to field
        } else null
    }
    
    items(visibleFields) { item ->
        val (actualIndex, field) = item
        // The spacer comes before every field, so the first field is also pushed 16dp down.
        Spacer(modifier = Modifier.height(16.dp))
        // Camera, gallery and file manager callbacks are passed only on mobile, so tablets receive
        // null for all three.
        FormFieldItem(
            field = field,
            fieldIndex = actualIndex, // Pass the actual index in the full list, not the visible list
            createTicketViewModel = createTicketViewModel,
            onFocus = null,
            onBlur = null,
            focusManager = focusManager,
        onCameraClick = if (isMobile) onCameraClick else null,
        onGalleryClick = if (isMobile) onGalleryClick else null,
        onFileManagerClick = if (isMobile) onFileManagerClick else null
        )
    }
    
    // CC Field at the bottom - only for Mobile
    if (isMobile) {
    // Added after all form fields, so the CC field always renders last.
    item {
            Spacer(modifier = Modifier.height(16.dp))
            CCFieldItem()
        }
    }
}

// Draws a 1dp line along the top edge of the drawing area
private fun DrawScope.drawBottomBorder(borderColor: Color) {
    // The line sits at y = 0, the top edge, and the 1dp stroke is centred on it.
    drawLine(
        color = borderColor,
        start = Offset(0f, 0f),
        end = Offset(size.width, 0f),
        strokeWidth = 1.dp.toPx()
    )
}
