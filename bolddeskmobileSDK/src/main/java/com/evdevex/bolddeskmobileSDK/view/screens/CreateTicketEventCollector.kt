/*
 * Reacts to create-ticket events collected from a flow. Errors go to the shared error-toast
 * helper, and successes may show a toast and then leave the screen. What happens depends on
 * whether the SDK was entered from the chat SDK and on mobile versus non-mobile layout. Leaving
 * pops the navigation back stack when there is a previous entry, and otherwise forwards a back
 * press to the hosting activity.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that handles [CreateTicketEvent]s on the create ticket screen.
 */
internal class CreateTicketEventCollector(
    private val context: Context,
    private val somethingWrongText: String,
    private val isMobile: Boolean,
    private val navController: NavController,
    private val ticketCreatedSuccessMessage: String
) : FlowCollector<CreateTicketEvent> {
    override suspend fun emit(value: CreateTicketEvent) {
        when (value) {
            is CreateTicketEvent.CreateTicketErrorEvent -> ErrorLog.showErrorToast(
                context,
                value.isCatchError,
                value.message,
                value.exception,
                somethingWrongText,
                !isMobile
            )

            is CreateTicketEvent.CreateTicketSuccessEvent -> {
                // The success toast shows only on mobile outside the chat SDK; an empty event
                // message falls back to the configured success text.
                if (isMobile && !BoldDeskSDK.isFromChatSDK) {
                    ToastManager.show(
                        message = value.message.ifEmpty { ticketCreatedSuccessMessage },
                        type = ToastType.Success
                    )
                }
                // Outside the chat SDK, every success leaves the screen.
                if (!BoldDeskSDK.isFromChatSDK) {
                    // Popping needs a previous entry; with none, the activity's back dispatcher
                    // handles it, and a context that is not a ComponentActivity does nothing.
                    if (navController.previousBackStackEntry != null) {
                        navController.popBackStack()
                    } else {
                        (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                    }
                } else {
                    val isFromChatSDK = BoldDeskSDK.isFromChatSDK
                    if (isFromChatSDK) {
                        // Only leave the screen when the chat configuration carries workflow details
                        if (!BoldDeskSDK.chatData?.workflowDetails.isNullOrEmpty()) {
                            if (navController.previousBackStackEntry != null) {
                                navController.popBackStack()
                            } else {
                                (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                            }
                        }
                    }
                }
            }
        }
    }
}
