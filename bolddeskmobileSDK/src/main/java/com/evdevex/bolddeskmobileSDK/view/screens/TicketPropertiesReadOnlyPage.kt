/*
 * Shows a ticket's properties read-only inside a scrolling card, with an Edit button above it when
 * the current user may change them. State comes from the view model. Loading shows a shimmer, the
 * loaded state fills the card through the ColumnScope overload of TicketPropertiesReadOnlyPage,
 * and other states draw nothing. A LoadDetails flag in the current back stack entry's saved state
 * triggers one reload and is then cleared. Edit opens a full-screen properties route on mobile and
 * a dialog route on other devices.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.ScrollState
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.shimmers.TicketPropertiesReadOnlyPageShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isDarkTheme
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel

@Composable
fun TicketPropertiesReadOnlyPage(
    navController: NavController,
    ticketId : Int,
    modifier: Modifier = Modifier,
    state: ScrollState,
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    isMyOrgTicket: Boolean = false
) {
    val isMobile = ResponsiveDeviceInfo.isMobile()
    // The when below switches on this value, which is read once per composition.
    val ticketPropertiesState = ticketPropertiesViewModel.ticketPropertiesUIState
    // The screen height in dp caps the card's height, so the vertically scrolling card is measured
    // with a bounded height.
    val maxHeight = LocalConfiguration.current.screenHeightDp

    val backStackEntry = navController.currentBackStackEntry
    // Observed, so a flag set while this page stays composed (the tablet edit dialog) also reloads it.
    val loadDetails = backStackEntry?.savedStateHandle?.getStateFlow<Boolean?>("LoadDetails", null)?.collectAsState()?.value

    // This is false when the general settings or any nested part of them is missing.
    val restrictActionsOnClosedTickets =
        GeneralSettingManager.settings?.generalSettings?.closedTicketStatusConfig?.needToCreateFollowUpTicketOnEndUserReply ?: false
    // This is set on every recomposition. Effects run after composition, so the reload below sees
    // this value.
    ticketPropertiesViewModel.isMyOrganizationTicket = isMyOrgTicket

    // Reload the properties once when the previous screen asked for it, then clear the flag.
    LaunchedEffect(loadDetails) {
        // The effect restarts whenever loadDetails changes, and a value of null or false does
        // nothing.
        if (loadDetails == true) {
            ticketPropertiesViewModel.loadInitialAPIData()
            // The flag is cleared after loadInitialAPIData returns, so it has to be set again
            // before another reload.
            backStackEntry?.savedStateHandle
                ?.remove<Boolean>("LoadDetails")
        }
    }

    when (ticketPropertiesState) {
        is TicketPropertiesState.TicketPropertiesLoadingState -> {
            TicketPropertiesReadOnlyPageShimmer()
        }


        is TicketPropertiesState.TicketPropertiesLoadedState -> {

                // This is true when the requester's userId equals the signed-in user's. Because
                // both sides are nullable, it is also true when both are missing.
                val isUserEqualOrEmpty =
                    ticketPropertiesState.requesterDetails?.userId == UserInfoManager.userInfo?.userId

                // Closed tickets (status 5) are only editable when follow-up tickets are not created on reply.
                val showEdit =  if(ticketPropertiesViewModel.ticketProperties?.ticketStatusId == 5){
                    // For example, with status 5 and follow-up tickets on reply turned on, Edit is
                    // hidden even for the requester.
                    restrictActionsOnClosedTickets == false && (isUserEqualOrEmpty || isMyOrgTicket)
                } else {
                    isUserEqualOrEmpty || isMyOrgTicket
                }


                Column(
                    modifier = Modifier.background(
                        color = if (isDarkTheme()) BoldDeskTheme.colors.primaryBackgroundColor else BoldDeskTheme.colors.backgroundSecondaryColor
                    ), verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // A status id of 8 hides Edit whatever showEdit says.
                    if (showEdit && ticketPropertiesViewModel.ticketProperties?.ticketStatusId != 8) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        ) {
                            GetOutlinedButton(
                                title = stringResource(R.string.edit),
                                onClick = {
                                    if (isMobile) {
                                        // The ticket id and the org flag travel as path segments.
                                        // For ticket 42 of the user's organization, the mobile
                                        // route is ticket_properties/42/true.
                                        navController.navigate("ticket_properties/${ticketId}/${isMyOrgTicket}")
                                    } else {
                                        navController.navigate("ticket_properties_dialog/${ticketId}/${isMyOrgTicket}")
                                    }
                                },
                                modifier = Modifier.padding(horizontal = 25.dp, vertical = 20.dp),
                                true,
                                true,
                                buttonHeight = 35.dp
                            )
                        }
                    } else {
                        // Without the Edit row, a 20dp gap keeps the card off the top edge.
                        Spacer(modifier = Modifier.height(20.dp))
                    }


                    val cardColor = CardDefaults.cardColors(containerColor = BoldDeskTheme.colors.cardPrimaryColor)

                    val outlineColor = BoldDeskTheme.colors.dividerColor

                    val cardShape = RoundedCornerShape(12.dp)

                    // The card's own 0.8dp elevation is combined with a separate 2dp shadow, whose
                    // colours are textSemiBoldColor at 6% alpha.
                    val cardElevation = CardDefaults.cardElevation(
                        defaultElevation = 0.8.dp
                    )

                    val cardBorder = BorderStroke(1.dp, outlineColor)

                    // heightIn comes before verticalScroll, so the card is capped at screen height
                    // and its content scrolls inside that cap, while the 70dp bottom padding
                    // leaves room below the card. The content call resolves to the ColumnScope
                    // overload that takes the state and isMobile, not to this composable.
                    Card(modifier = modifier
                        .fillMaxWidth()
                        .padding(
                            bottom = 70.dp,
                            start = 20.dp,
                            end = 20.dp
                        )
                        .heightIn(max = maxHeight.dp)
                        .verticalScroll(state)
                        .shadow(
                            elevation = 2.dp,
                            shape = RoundedCornerShape(12.dp),
                            ambientColor = BoldDeskTheme.colors.textSemiBoldColor.copy(alpha = 0.06f),
                            spotColor = BoldDeskTheme.colors.textSemiBoldColor.copy(alpha = 0.06f)
                        ),
                        shape = cardShape,
                        colors = cardColor,
                        elevation = cardElevation,
                        border = cardBorder,
                        content = {
                            TicketPropertiesReadOnlyPage(ticketPropertiesState, isMobile)
                        })
                }
            }
        }
    }
