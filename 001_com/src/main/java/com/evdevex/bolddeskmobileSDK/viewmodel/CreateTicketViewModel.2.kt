package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Start-up loading path of the create-ticket view model. It reads the general settings and
// the signed-in user, decides which form fields to show, and loads them.
// Members used here but declared elsewhere in the class:
//   private fun setCreateTicketUIState(state: CreateTicketState)
//   val defaultFields: List<FormFieldModel>
//   var selectedFormId: Int
//   var userName: String
//   var userEmail: String
//   suspend fun getFormFields(ticketFormId: Int)
//   fun loadFormBasedFields()
class CreateTicketViewModel(
    application: Application
) : AndroidViewModel(application) {

    /** Events for create ticket screen */
    private val _uiEvent = MutableSharedFlow<CreateTicketEvent>()

    /** Form fields shown on the create ticket screen */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    /** Multi form enabled flag */
    var isMultiFormEnabled = false

    /** User anonymous flag */
    var isAnonymousUser = false

    /** Simple contact form flag */
    var isSimpleContactForm = false

    /**
     * Loads initial data and form fields.
     */
    fun loadInitialData() {
        viewModelScope.launch {
            // Check if anonymous
            isAnonymousUser = AppConstants.authToken.isEmpty()

            // Check simple contact form
            isSimpleContactForm = GeneralSettingManager.getSettings()?.contactUs?.isSimpleContactForm ?: true

            // Get user info from UserInfoManager
            if (!isAnonymousUser) {
                // A missing user or missing name or email leaves an empty string rather than null.
                this@CreateTicketViewModel.userName = UserInfoManager.getUserInfo()?.name ?: ""
                this@CreateTicketViewModel.userEmail = UserInfoManager.getUserInfo()?.email ?: ""
            }

            // Check multi form enabled
            isMultiFormEnabled = GeneralSettingManager.getSettings()?.generalSettings?.isMultipleTicketFormEnabled ?: false

            // 1. Check if started from Chat SDK (Offline Flow)
            if (BoldDeskSupportSDK.isFromChatSDK) {
                val chatOffline = BoldDeskSupportSDK.chatData?.offlineSettings
                // Only the first offline form id is used. If there is none, selectedFormId keeps
                // whatever value it already had.
                val targetFormId = chatOffline?.formIds?.firstOrNull()
                if (targetFormId != null) {
                    selectedFormId = targetFormId
                }

                // A missing offline mode counts as 0. Only mode 3 loads the configured ticket
                // form, and every other value falls back to the simple contact form.
                val mode = chatOffline?.offlineSupportMode ?: 0
                when (mode) {
                    3 -> {
                        loadDependencies()
                        // loadDependencies suspends until both of its loaders finish, so the form
                        // fields are fetched only after the dependency data is in place.
                        getFormFields(selectedFormId)
                        return@launch
                    }
                    else -> {
                        // These flags override the values read from the general settings above, so
                        // the chat offline path always uses the simple contact layout.
                        isAnonymousUser = true
                        isSimpleContactForm = true
                        // The fields are set in a separate coroutine, so this returns before the
                        // fields are in place.
                        loadSimpleContactFormFields()
                        return@launch
                    }
                }
            }

            // 2. Regular Flow
            if (isSimpleContactForm) {
                loadSimpleContactFormFields()
            } else {
                // Load dependencies first
                loadDependencies()
                // Load form based fields
                loadFormBasedFields()
            }
        }
    }

    /**
     * Loads dependency data.
     * Both loaders are launched in parallel; the scope returns once both have completed.
     *
     * @return Job of the second loader
     */
    suspend fun loadDependencies(): Job = coroutineScope {
        // Launch both in parallel
        launch { loadDependenciesFirst() }
        // The returned Job belongs to this second loader and has already completed, because
        // coroutineScope waits for both children before it returns.
        launch { loadDependenciesSecond() }
    }

    /**
     * Loads simple contact form fields.
     *
     * - Anonymous users keep name, email and phone fields
     * - Registered users get those fields removed
     * - When started from the Chat SDK, only the contact, subject, description and file upload
     *   fields are kept, with values already entered carried over
     */
    fun loadSimpleContactFormFields() {
        viewModelScope.launch {
            try {
                // Build exclusion list based on user type
                val fieldsToExclude = mutableListOf("ticketFormId")
                
                // Anonymous users: Show name, email, phone (don't exclude)
                if (!isAnonymousUser) {
                    // These exclusions apply only outside the chat path. The chat branch keeps
                    // contact fields by name, whatever the user type.
                    fieldsToExclude.addAll(listOf("name", "emailAddress", "phoneNumber"))
                }
                
                // If started from Chat SDK, keep only the allowed fields
                if (BoldDeskSupportSDK.isFromChatSDK) {
                    val targetApiNames = setOf(
                        "name",
                        "emailAddress",
                        "phoneNumber",
                        "subject",
                        "description",
                        "file_upload"
                    )
                    
                    // Index existing fields by API name to keep values already entered
                    val existingFields = _formFields.value.associateBy { it.apiName }
                    
                    // Field order follows defaultFields. A value already entered replaces the
                    // default only when it is non-null, so an empty string still overrides it.
                    val filteredFields = defaultFields
                        .filter { it.apiName in targetApiNames }
                        .map { defField ->
                            val existingField = existingFields[defField.apiName]
                            if (existingField != null) {
                                defField.copy(
                                    textValue = existingField.textValue ?: defField.textValue,
                                    value = existingField.value ?: defField.value
                                )
                            } else {
                                defField
                            }
                        }
                    
                    _formFields.value = filteredFields
                } else {
                    // Get default form fields with exclusions
                    _formFields.value = defaultFields.filter { it.apiName !in fieldsToExclude }
                }
                
                // The loaded state is built from the list just assigned, so the screen and
                // _formFields hold the same fields.
                setCreateTicketUIState(CreateTicketState.CreateTicketLoadedState(_formFields.value))
            } catch (e: Exception) {
                // Any failure is reported as one error event with status 500 and the caught
                // exception attached.
                _uiEvent.emit(CreateTicketEvent.CreateTicketErrorEvent("", 500, true, e))
            }
        }
    }

}
