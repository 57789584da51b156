/*
 * Holds the state for a ticket reply screen and reports outcomes through a one-way event stream.
 * The reply-type dropdown, attachment list and loading flag are Compose state that the UI reads
 * directly. Validation failures and request results are emitted as TicketReplyEvent values on
 * uiEvent. Picking a menu item stores it and then runs the same text check as a direct submit.
 * Non-blank text leads to one ticketBl request, with isPageLoading set around it.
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
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class TicketReplyViewModel : ViewModel(){
    /**
     * With no replay or buffer, emit waits until current collectors take the event, and events
     * sent while nothing collects are dropped.
     */
    private val _uiEvent = MutableSharedFlow<TicketReplyEvent>()
    val uiEvent: SharedFlow<TicketReplyEvent> = _uiEvent.asSharedFlow()
    private val ticketBl = TicketBL()
    val replyOptions = mutableStateListOf(DropdownItemModel(1, "Update"),DropdownItemModel(2, "Update & Close"))
    var currentSelectedItem: MutableState<DropdownItemModel>
    var attachments: SnapshotStateList<FileUploadModel>
    var isPageLoading = mutableStateOf(false)

    init {
        // Starts on the first option, id 1.
        currentSelectedItem = mutableStateOf(replyOptions[0])
        attachments = mutableStateListOf<FileUploadModel>()
    }

    fun updateMenuItem(item: DropdownItemModel, text: String) {
        currentSelectedItem.value = item
        updateTicketReply(text)
    }

    fun updateTicketReply(text: String, id: Int = 0) {
        viewModelScope.launch {
            // Whitespace-only text such as "  " trims to empty, so it gets the required-comment
            // error instead of a request.
            if (text.trim().isNotEmpty()) {
                updateReply()
            } else {
                _uiEvent.emit(TicketReplyEvent.TicketReplyErrorEvent("Comment is required.", 0))
            }
        }
    }

    fun uploadAttachment(file: FileUploadModel) {
        // The check is strict, so a file exactly at the limit is rejected.
        if (file.sizeInBytes < AppConstants.attachmentUploadLimit) {
            attachments.add(file)
        } else {
            viewModelScope.launch {
                _uiEvent.emit(TicketReplyEvent.TicketReplyErrorEvent("File must not exceed 20 MB", 0))
            }
        }
    }

    fun removeAttachment(index: Int) {
        attachments.remove(attachments[index])
    }

    private suspend fun updateReply(){
        try{
            isPageLoading.value = true
            val response = ticketBl.getTicketListProperties(1)
            // Both checks must pass, so a successful response with another status code is reported
            // as an error.
            if(response.isSuccess && response.statusCode == 200){
                isPageLoading.value = false
                _uiEvent.emit(TicketReplyEvent.TicketReplySuccessEvent("Reply Added Successfully"))
            }else{
                isPageLoading.value = false
                _uiEvent.emit(TicketReplyEvent.TicketReplyErrorEvent("Something went Wrong", 0))
            }
        }catch(e: Exception){
            isPageLoading.value = false
            // Sends an empty message, code 500 and the exception, with isCatchError set.
            _uiEvent.emit(TicketReplyEvent.TicketReplyErrorEvent("",500,true,e))
        }
    }
}
