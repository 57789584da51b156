package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateTicketViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiEvent = MutableSharedFlow<CreateTicketEvent>()
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    private var isAnonymousUser: Boolean = false
    var isMultiFormEnabled: Boolean = false
    private val defaultFields: List<FormFieldModel> = emptyList();
    var brandFormDependencies: BrandFormDependency? = null
    var selectedFormDetails: DropdownItemModel? = null
    private val hasLoadedDetails = mutableStateOf(false)

    fun loadFormBasedFields() {
        viewModelScope.launch {

            // If multiform enabled.
            if (isMultiFormEnabled) {
                val selectdForm = brandFormDependencies?.formMappingDetails?.find {
                    brandFormDependencies?.defaultTicketFormId == it.formId
                }

                if (selectdForm != null) {
                    val formId = selectdForm.formId ?: 0
                    val portalLabel: String = selectdForm.labelForCustomerPortal ?: ""

                    selectedFormDetails = DropdownItemModel(formId, portalLabel)

                    val dropDownDetails = selectedFormDetails
                    // Stores into the selectedFormId property, not a local, so the read in the
                    // qualified expression below picks it up. If no mapping matches
                    // defaultTicketFormId, the property keeps whatever value it already had.
                    selectedFormId = dropDownDetails?.id ?: 0
                }
            }

            // This local shadows the selectedFormId property, which is why the property is read
            // through this@CreateTicketViewModel.
            val selectedFormId: Int = if (isMultiFormEnabled) {
                this@CreateTicketViewModel.selectedFormId
            } else {
                // Form id 0 is requested whenever multi-form is off.
                0
            }
            getFormFields(selectedFormId)
        }

    }

    suspend fun getFormFields(ticketFormId: Int) {
        setCreateTicketUIState(CreateTicketState.CreateTicketLoadingState)
        try {
            val response: APIResponse = withContext(Dispatchers.IO) {
                fetchFormFieldsResponse(ticketFormId)
            }
            if (response.isSuccess) {
                // Set as soon as the call succeeds, before parsing, so it stays true even if the
                // body yields no fields.
                hasLoadedDetails.value = true
                val jsonString = response.data.toString()
                // The field list sits under the "result" key of the response.
                val result: List<FormFieldModel>? = try {
                    val gson = Gson()
                    // Parses the body as a generic map and re-serialises only "result" into a
                    // typed list. A missing "result" gives null, and so an empty field list.
                    val jsonObject = gson.fromJson(jsonString, Map::class.java)
                    jsonObject!!["result"]?.let { targetJson ->
                        gson.fromJson<List<FormFieldModel>>(
                            gson.toJson(targetJson),
                            object : TypeToken<List<FormFieldModel>>() {}.type
                        )
                    }
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                // Any parse failure above leaves an empty form rather than an error state.
                val fields = result ?: emptyList()
                fields.forEach {
                    if (it.displayCondition != null) {
                        // A bad displayCondition string leaves parsedDisplayCondition null; the
                        // field itself is kept.
                        val data: DisplayCondition? = try {
                            Gson().fromJson<DisplayCondition>(
                                it.displayCondition,
                                object : TypeToken<DisplayCondition>() {}.type
                            )
                        } catch (e: JsonSyntaxException) {
                            println("Error parsing JSON: ${e.message}")
                            null
                        } catch (e: Exception) {
                            println("Unexpected error: ${e.message}")
                            null
                        }
                        it.parsedDisplayCondition = data
                    }

                    if (it.additionalFieldValidation != null) {
                        val data: AdditionalFieldValidation? = try {
                            Gson().fromJson<AdditionalFieldValidation>(
                                it.additionalFieldValidation,
                                object : TypeToken<AdditionalFieldValidation>() {}.type
                            )
                        } catch (e: JsonSyntaxException) {
                            println("Error parsing JSON: ${e.message}")
                            null
                        } catch (e: Exception) {
                            println("Unexpected error: ${e.message}")
                            null
                        }
                        it.parsedAdditionalFieldValidation = data
                    }

                    if (it.fieldControlName == FormFieldType.CHECKBOX.value)
                        // Only the exact, case-sensitive string "true" checks the box; null or any
                        // other default leaves it unchecked.
                        it.checked = it.defaultValue == "true"

                    if (it.fieldControlName == FormFieldType.RADIO_BUTTON.value) {
                        it.textValue = if (it.defaultValue == "true") "Yes" else "No"
                        it.checked = it.defaultValue.toBoolean()
                    }
                }

                // defaultFields is always empty, so this is just the fetched fields.
                _formFields.value = defaultFields + fields

                // Signed-in users outside the chat SDK don't need the name, email and phone fields.
                if (!isAnonymousUser && !BoldDeskSupportSDK.isFromChatSDK()) {
                    _formFields.value = _formFields.value.filterNot { field ->
                        field.apiName in listOf(
                            "name",
                            "emailAddress",
                            "phoneNumber"
                        )
                    }
                }

                // The chat SDK doesn't show the form selector.
                if (BoldDeskSupportSDK.isFromChatSDK()) {
                    _formFields.value = _formFields.value.filterNot { field ->
                        field.apiName == FormFieldAPIName.form.value
                    }
                } else {
                    if (isMultiFormEnabled) {
                        val formDropDownField =
                            _formFields.value.find { it.apiName == FormFieldAPIName.form.value }
                        // Sets the selector's initial item even when the next step hides it, so
                        // selectedFormDetails stays the chosen form.
                        formDropDownField?.selectedDropdownItem = selectedFormDetails
                        // With exactly one form mapping there is nothing to choose, so the
                        // selector is dropped.
                        if (brandFormDependencies?.formMappingDetails?.size == 1) {
                            _formFields.value = _formFields.value.filterNot { field ->
                                field.apiName == FormFieldAPIName.form.value
                            }
                        }
                    } else {
                        _formFields.value = _formFields.value.filterNot { field ->
                            field.apiName == FormFieldAPIName.form.value
                        }
                    }
                }

                // These run after all filtering, so they only touch fields that remain in the
                // list.
                setDefaultValuesInFormFields()
                applyDisplayConditionInitially()
                updateEmailPhoneMandatoryState()

                setCreateTicketUIState(CreateTicketState.CreateTicketLoadedState(_formFields.value))
            } else {
                handleApiException(response)
            }
        } catch (e: Exception) {
            // Every exception, including network and IO failures, is reported with code 500 and an
            // empty message.
            _uiEvent.emit(
                CreateTicketEvent.CreateTicketErrorEvent(
                    "",
                    500,
                    true,
                    e,
                )
            )
        }
    }

}
