/*
 * Handles a failed ticket list page load by choosing an error message, storing it on the view
 * model's screen and UI state, and emitting an error event; it suspends, so it must run in a
 * coroutine.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import com.evdevex.bolddeskmobileSDK.R
import java.net.HttpURLConnection

class TicketListPaginatorErrorHandler(
    private val application: Application,
    private val viewModel: TicketListViewModel
) {
    suspend operator fun invoke(exception: Throwable?) {
        // If the exception or its message is null, the localized generic message is used instead.
        val errorMessage = exception?.message ?: application.getString(R.string.somethingWentWrong)
        // Sets the error on a copy; other screenState fields are kept.
        viewModel.screenState = viewModel.screenState.copy(
            error = errorMessage
        )
        // Wraps the screen state, now carrying the error, in a loaded state so its other fields
        // carry over.
        viewModel.ticketLitUiState = TicketListState.TicketListLoadedState(viewModel.screenState)
        viewModel.ticketLitUiState = when (viewModel.ticketLitUiState) {
            is TicketListState.TicketListLoadedState -> viewModel.ticketLitUiState
            else -> TicketListState.TicketListErrorState(
                errorMessage, HttpURLConnection.HTTP_UNAVAILABLE
            )
        }

        // Also sends a one-off error event tagged with HTTP 400, separate from the stored state.
        viewModel._uiEvent.emit(
            TicketListEvent.TicketListErrorEvent(
                errorMessage, HttpURLConnection.HTTP_BAD_REQUEST
            )
        )
    }
}
