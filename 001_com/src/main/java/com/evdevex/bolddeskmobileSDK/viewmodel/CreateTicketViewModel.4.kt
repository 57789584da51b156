package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.ServerExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class CreateTicketViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiEvent = MutableSharedFlow<CreateTicketEvent>()

    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    // Field dependencies
    private var fieldDependencies: List<FieldDependencyModel> = emptyList()

    // Brand form dependencies
    private var brandFormDependencies: BrandFormDependency? = null

    private val hasLoadedDetails = mutableStateOf(false)

    /**
     * This method loads the field dependencies.
     */
    suspend fun getFieldDependencies() {
        try {
            val detailsResponse = withContext(Dispatchers.IO) {
                SDKInstance.internetCheck()
                // A null client or ticketClient makes !! throw, and the catch below turns that
                // into a 500 error event.
                SDKInstance.getClient()?.ticketClient?.getFieldDependencies()!!
            }
            if (detailsResponse.isSuccess()) {
                // The flag is set on any success, even when the result parses to nothing and the
                // list falls back to empty.
                hasLoadedDetails.value = true
                fieldDependencies = CustomJsonParser.parseJson<List<FieldDependencyModel>>(
                    detailsResponse.data.toString(),
                    "result"
                ) ?: emptyList()
            } else {
                handleApiException(detailsResponse)
            }
        } catch (ex: Exception) {
            // Any failure here, including from internetCheck, becomes a 500 error event with an
            // empty message and the exception attached.
            _uiEvent.emit(CreateTicketEvent.CreateTicketErrorEvent("", 500, true, ex))
        }
    }

    /**
     * This method gets the brand form dependencies
     */
    suspend fun getBrandFormDependencies() {
        try {
            val detailsResponse = withContext(Dispatchers.IO) {
                SDKInstance.internetCheck()
                SDKInstance.getClient()?.ticketClient?.getBrandFormData()!!
            }
            if (detailsResponse.isSuccess()) {
                // Unlike the field dependencies, a result that doesn't parse leaves this null
                // rather than an empty default.
                brandFormDependencies = CustomJsonParser.parseJson<BrandFormDependency>(
                    detailsResponse.data.toString(),
                    "result"
                )
            } else {
                handleApiException(detailsResponse)
            }
        } catch (ex: Exception) {
            _uiEvent.emit(CreateTicketEvent.CreateTicketErrorEvent("", 500, true, ex))
        }
    }

    /**
     * Function handling the response based on status code and emit the event.
     */
    suspend fun handleApiException(
        apiResponse: APIResponse,
        isCreateTicketAPI: Boolean = false
    ) {
        // These checks match exception names in the response text, so they run before the status
        // code checks. A cancelled request emits no event at all.
        if (apiResponse.data.toString().contains("CancellationException")) {
            // Cancelled requests are ignored
        } else if (apiResponse.data.toString().contains("SocketTimeoutException")) {
            _uiEvent.emit(
                CreateTicketEvent.CreateTicketErrorEvent(
                    getApplication<Application>().getString(R.string.somethingWentWrong),
                    apiResponse.statusCode
                )
            )
        } else if (apiResponse.statusCode == 500) {
            // A 500 body is read as ServerExceptionMessage. If it has no message, the generic
            // string resource is used.
            val exceptionResponse = CustomJsonParser.parseJson<ServerExceptionMessage>(
                apiResponse.data.toString()
            )
            _uiEvent.emit(
                CreateTicketEvent.CreateTicketErrorEvent(
                    exceptionResponse?.message
                        ?: getApplication<Application>().getString(R.string.somethingWentWrong),
                    apiResponse.statusCode
                )
            )
        } else {
            if (isCreateTicketAPI) {
                val exceptionResponse = CustomJsonParser.parseJson<ExceptionMessage>(
                    apiResponse.data.toString()
                )
                if (exceptionResponse != null) {
                    if (!exceptionResponse.errors.isNullOrEmpty()) {
                        val updatedFormFields = _formFields.value.toMutableList()
                        exceptionResponse.errors?.forEach { (fieldName, errorMessage) ->
                            if (errorMessage.isNotEmpty()) {
                                // Every field whose apiName matches gets the message, not only the
                                // first. A server error keyed "emailId" also goes to the
                                // "emailAddress" field.
                                updatedFormFields.forEachIndexed { index1, formField ->
                                    val isEmailAddressField = fieldName == "emailId" &&
                                            formField.apiName == "emailAddress"
                                    if (formField.apiName == fieldName || isEmailAddressField) {
                                        updatedFormFields[index1] = formField.copy(
                                            errorMessage = errorMessage
                                        )
                                    }
                                }
                            }
                        }
                        // The list is assigned before the loaded state is built from
                        // _formFields.value, so that state carries the new per-field errors.
                        _formFields.value = updatedFormFields
                        setCreateTicketUIState(
                            CreateTicketState.CreateTicketLoadedState(
                                _formFields.value
                            )
                        )
                        // The field errors are applied first, then the overall message is emitted
                        // as well.
                        _uiEvent.emit(
                            CreateTicketEvent.CreateTicketErrorEvent(
                                exceptionResponse.message,
                                apiResponse.statusCode
                            )
                        )
                    } else {
                        _uiEvent.emit(
                            CreateTicketEvent.CreateTicketErrorEvent(
                                exceptionResponse.message,
                                apiResponse.statusCode
                            )
                        )
                    }
                } else {
                    // Used when the body doesn't parse as ExceptionMessage. The fixed text is sent
                    // with the original status code.
                    _uiEvent.emit(
                        CreateTicketEvent.CreateTicketErrorEvent(
                            "Failed to parse error response.",
                            apiResponse.statusCode
                        )
                    )
                }
            } else {
                val exceptionResponse = CustomJsonParser.parseJson<ExceptionMessage>(
                    apiResponse.data.toString()
                )
                val message = if (exceptionResponse != null) {
                    // For calls other than ticket creation, the parsed errors are only folded into
                    // one message and no field is marked.
                    exceptionResponse.getErrorMessage()
                } else {
                    // Default message when the error response can't be parsed
                    getApplication<Application>().getString(R.string.somethingWentWrong)
                }
                _uiEvent.emit(
                    CreateTicketEvent.CreateTicketErrorEvent(
                        message,
                        apiResponse.statusCode
                    )
                )
            }
        }
    }
}
