/*
 * Builds parts of the create-ticket screen: an app bar that switches between a phone and a tablet
 * layout, a lazy-list section of form fields filtered for the customer-portal create form, and a
 * one-pixel-high divider line for field backgrounds. Both app-bar variants share the same back
 * handling and pass the ticket-creation flag to their action icons.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.TabletCenterAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketState
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel

@Composable
internal fun createTicketAppBar(
    navController: NavController,
    context: Context,
    createTicketViewModel: CreateTicketViewModel,
    isCreatingTicket: State<Boolean>,
    isDarkColor: Boolean,
) {
    if (ResponsiveDeviceInfo.isMobile()) {
        // On phones the forward button is hidden and its callback does nothing, so only the back
        // and action-icon slots respond.
        CommonAppBar(
            title = stringResource(R.string.createTicket),
            onNavigateForward = {},
            showForwardButton = false,
            actionIcons = {
                createTicketAppBarTitle(
                    createTicketViewModel,
                    isCreatingTicket
                )
            },
            onBackPressed = {
                // With no previous destination, hand the back press to the hosting activity.
                if (navController.previousBackStackEntry == null) {
                    (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    // If the context is not a ComponentActivity, the safe cast yields null and the
                    // back press is silently dropped.
                    navController.popBackStack()
                }
            }
        )
    } else {
        // Unlike the phone bar, the tablet action icons also receive isDarkColor.
        TabletCenterAppBar(
            title = stringResource(R.string.createTicket),
            onForwardPressed = {},
            showForwardButton = false,
            tabletActionIcons = {
                createTicketTabletAppBarTitle(
                    createTicketViewModel,
                    isDarkColor,
                    isCreatingTicket
                )
            },
            onTabletMessageBackClicked = {
                // With no previous destination, hand the back press to the hosting activity.
                if (navController.previousBackStackEntry == null) {
                    (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    navController.popBackStack()
                }
            }
        )
    }
}

/**
 * The caller must pass a CreateTicketLoadedState, because the cast below throws for any other
 * state.
 */
internal fun LazyListScope.createTicketFieldItems(
    uiState: CreateTicketState,
    createTicketViewModel: CreateTicketViewModel,
    focusManager: FocusManager,
) {
    // Each kept field carries its index in the unfiltered list, so the view model addresses the
    // right field: with fields [A hidden, B shown], only B is rendered, with index 1.
    val formFieldsWithIndices = (uiState as CreateTicketState.CreateTicketLoadedState).formFields.mapIndexedNotNull { index, field ->
        val isVisibleInCustomerPortal = field.isVisibleInCustomerPortal == true
        // The comparisons with true treat a null flag as false, so a null portal visibility hides
        // the field while a null hide flag keeps it.
        val isHiddenInPortal = field.hideInCreateFormCustomerPortal == true
        val isVisible = field.isVisible

        if (isVisibleInCustomerPortal && !isHiddenInPortal && isVisible) {
            index to field
        } else {
            null
        }
    }
    // The pair is destructured so each item gets its original index rather than its position in
    // the filtered list.
    items(formFieldsWithIndices) { (originalIndex, field) ->
        createTicketFieldItem(
            field = field,
            fieldIndex = originalIndex,
            createTicketViewModel = createTicketViewModel,
            focusManager = focusManager
        )
    }
}

/**
 * The line spans the full width at y = 0, so the stroke is centred on the top edge and half of it
 * falls above the drawing area.
 */
internal fun DrawScope.drawFieldBorder(borderColor: Color) {
    drawLine(
        color = borderColor,
        start = Offset(0f, 0f),
        end = Offset(size.width, 0f),
        strokeWidth = 1.dp.toPx()
    )
}
