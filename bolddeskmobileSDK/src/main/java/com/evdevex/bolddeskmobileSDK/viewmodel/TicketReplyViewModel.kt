/*
 * Drives a ticket reply screen. It holds the chosen reply option, the pending attachments and a
 * loading flag as Compose state, and reports outcomes through a shared event flow.
 * updateTicketReply, or updateMenuItem after it changes the option, rejects blank text. Otherwise
 * updateReply builds the request body with createPayload, sends it through TicketBL together with
 * the current attachments, and emits a success or error event. Before sending, the text is
 * converted to simple HTML, with newlines becoming <br> and plain URLs becoming links.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.models.TicketUpdateAPIResponse
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class TicketReplyViewModel(
    private val ticketBl: TicketBL = TicketBL(),
    private val jsonParser : CustomJsonParser = CustomJsonParser
) : ViewModel() {

    /**
     * Created with no replay or buffer, so emit suspends until collectors take the event, and an
     * event emitted while nothing collects is lost.
     */
    private val _uiEvent = MutableSharedFlow<TicketReplyEvent>()

    // Public immutable flow exposed to UI
    val uiEvent: SharedFlow<TicketReplyEvent> = _uiEvent.asSharedFlow()
    /**
     * The ids matter elsewhere: createPayload marks the ticket closed only for id 5, and the
     * success event passes the id back.
     */
    val replyOptions: SnapshotStateList<DropdownItemModel> = mutableStateListOf(
        DropdownItemModel(id = 2, name = "Update"),
        DropdownItemModel(id = 5, name = "Update & Close")
    )
    var currentSelectedItem: MutableState<DropdownItemModel> = mutableStateOf(replyOptions[0])
    var attachments: SnapshotStateList<FileUploadModel> = mutableStateListOf()
    var isPageLoading: MutableState<Boolean> = mutableStateOf(false)


    /**
     * The option is set before sending, so choosing id 5 makes this same request go out with
     * IsClosed true.
     */
    fun updateMenuItem(item: DropdownItemModel,text: String, ticketId :Int){
        currentSelectedItem.value = item
        updateTicketReply(text,ticketId)
    }

    fun updateTicketReply(text: String, ticketId :Int){
        viewModelScope.launch {
            // Trimming means text such as "  \n" counts as empty and yields an error event with
            // status 0.
            if(text.trim().isNotEmpty()){
                updateReply(text, ticketId)
            }
            else{
                _uiEvent.emit(TicketReplyEvent.TicketReplyErrorEvent("Comment is required.", 0))
            }
        }
    }

    fun uploadAttachment(selectedFile: FileUploadModel){
        // The check is strict, so a file exactly at the limit is rejected.
        if (selectedFile.orginalSize < AppConstants.attachmentUploadLimit) {
            attachments.add(selectedFile)
        } else {
            viewModelScope.launch {
                _uiEvent.emit(TicketReplyEvent.TicketReplyErrorEvent("File must not exceed 20 MB", 0))
            }
        }
    }

    fun removeAttachment(index : Int){
        // The index must be within the list bounds, or the lookup throws before anything is
        // removed.
        attachments.remove(attachments[index])
    }

    fun clearAttachments(){
        attachments.clear()
    }

    private suspend fun updateReply(description: String,ticketId: Int){
        try {

            // The flag is cleared again on every exit path: success, failure status and exception.
            isPageLoading.value = true

            val payload = createPayload(description, ticketId)

            val response = ticketBl.updateTicketReply(ticketId,payload,attachments)
            // Both checks must pass, so a successful response with any code other than 201, such
            // as 200, takes the error branch.
            if(response.isSuccess && response.statusCode == 201){
                isPageLoading.value = false
                val result = CustomJsonParser.parseJson<TicketUpdateAPIResponse>(
                    response.data.toString()
                )
                // If parsing returns null, the message becomes the text "null". The option id lets
                // the UI tell an update from a close.
                _uiEvent.emit(TicketReplyEvent.TicketReplySuccessEvent(result?.result.toString(), currentSelectedItem.value.id))
            }else{
                isPageLoading.value = false
                val error = CustomJsonParser.parseJson<ExceptionMessage>(
                    response.data.toString()
                )
                // Falls back to "Request Failed" when the body does not parse into
                // ExceptionMessage.
                _uiEvent.emit(TicketReplyEvent.TicketReplyErrorEvent(error?.getErrorMessage() ?: "Request Failed", response.statusCode))
            }

        }catch (e:Exception){
            isPageLoading.value = false

            // Any thrown exception becomes an event with an empty message, code 500, the true flag
            // and the exception itself.
            _uiEvent.emit(TicketReplyEvent.TicketReplyErrorEvent("", 500, true, e))
        }
    }

    private fun createPayload(description: String, ticketId: Int): MutableMap<String, Any> {
        val payload: MutableMap<String, Any> = mutableMapOf<String, Any>()
        payload["Description"] = processHTMlText(description)
        payload["IsClosed"] = (currentSelectedItem.value.id == 5)
        payload["FileSharingAttachment"] = ""
        payload["TicketStatusId"] = ""
        payload["UpdatedBy"] = 0
        return payload
    }

    private fun processHTMlText(input: String): String {
        return try {
            //Replace line break with HTML line break
            var htmlText = input.replace("\n", "<br>")

            val urlRegex = Regex("""https?://[^\s<>"'`]+""")

            //Convert the URL to a href.
            htmlText = urlRegex.replace(htmlText) { matchResult ->
                val originalURL = matchResult.value
                "<a href=\"$originalURL\">$originalURL</a>"
            }

            htmlText

        } catch (_: Exception) {
            // On any failure, the raw input is sent unchanged.
            input
        }
    }

}
