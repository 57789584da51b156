/*
 * Builds a suspending callback that passes an attachment index to the ticket view model's
 * deleteAttachment.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel

internal fun deleteAttachmentAt(ticketViewModel: TicketDetailsViewModel): suspend (Int) -> Unit = {
    ticketViewModel.deleteAttachment(it)
}
