/*
 * Collects ticket search events and turns each error event into an error toast, passing the
 * event's catch flag, message and exception along with the fallback text held by this collector.
 * An event of any other type is ignored.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketSearchEvent
import kotlinx.coroutines.flow.FlowCollector

internal class TicketSearchErrorCollector(
    private val context: Context,
    private val somethingWrongText: String
) : FlowCollector<TicketSearchEvent> {
    override suspend fun emit(value: TicketSearchEvent) {
        when (value) {
            is TicketSearchEvent.TicketSearchErrorEvent -> {
                ErrorLog.showErrorToast(
                    context = context,
                    isCatchError = value.isCatchError,
                    message = value.message,
                    error = value.exception,
                    somethingWentWrongText = somethingWrongText
                )
            }
        }
    }
}
