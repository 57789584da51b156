/*
 * Holds the state behind a ticket properties form. It keeps the ticket and brand-form data, the
 * list of form fields exposed as a StateFlow, an updated flag and a stream of one-off UI events. A
 * built-in list of eight standard fields gives the default form, with labels read from string
 * resources. An email pattern is kept alongside them for checking field input.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.enums.EditTextType
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldConfiguration
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * Extends AndroidViewModel so the Application passed to the constructor can be used inside
 * property initializers. The defaultFields initializer uses it to read string resources as soon as
 * the view model is constructed.
 */
class TicketPropertiesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null from construction until assigned, so any reader has to handle the null case.
     */
    private var brandFormDependencies: BrandFormDependency? = null

    /**
     * Null until assigned, like brandFormDependencies. Nothing here loads it at construction.
     */
    private var ticketProperties: TicketDetailsProperties? = null

    /**
     * Starts as an empty list. A StateFlow keeps only the latest list and hands it to each new
     * collector. Setting a list equal to the current one emits nothing.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    /**
     * Starts false. Because it is a StateFlow, writing the same value twice in a row gives
     * collectors only one emission.
     */
    private val _isTicketUpdated = MutableStateFlow(false)

    /**
     * With replay = 0 and no extra buffer, an event is not stored. Any event emitted while nothing
     * is collecting is lost, and later collectors never see it. That suits one-off events that
     * must not fire again after a screen is recreated.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>(replay = 0)

    //Configuration of ticket properties
    private val restrictActionsOnClosedTickets = true
    /**
     * Mutable flag that starts false and has no initial link to the ticket data.
     */
    private var isMyOrganizationTicket = false
    /**
     * Plain list rather than a flow, so replacing it does not notify any collector of _formFields.
     */
    private var _originalFormFields = listOf<FormFieldModel>()
    private val emailFormat = "^[a-zA-Z0-9_+&-]+(?:\\." +
            "[a-zA-Z0-9_+&-]+)*@" +
            "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
            "A-Z]{2,7}$"

    /**
     * Eight standard fields. Subject is a mandatory text field capped at 500 characters. Priority,
     * status, group, agent and form are mandatory dropdowns, and the form entry takes its label
     * from R.string.brand. Type (a dropdown) and cc (a text field) are optional. Labels are
     * resolved once at construction, and a ViewModel outlives configuration changes. So the text
     * keeps the locale that was active when the view model was created.
     */
    private val defaultFields = listOf<FormFieldModel>(

        FormFieldModel(
            apiName = FormFieldAPIName.subject.value,
            fieldType = FormFieldType.EDITTEXT.value,
            fieldControlName = FormFieldType.EDITTEXT.value,
            labelText = application.getString(R.string.subject),
            placeHolderText = application.getString(R.string.subject),
            hint = application.getString(R.string.subject),
            maxLength = 500,
            isMandatory = true,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/subject.png",
            isEnabled = true,
            imageTint = "#1a4e7e",
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.priority.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.priority),
            placeHolderText = application.getString(R.string.priority),
            hint = application.getString(R.string.priority),
            isMandatory = true,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/priority.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.status.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.status_label),
            placeHolderText = application.getString(R.string.status_label),
            hint = application.getString(R.string.status_label),
            isMandatory = true,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/status.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.group.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.group),
            placeHolderText = application.getString(R.string.group),
            hint = application.getString(R.string.group),
            isMandatory = true,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/group.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.agent.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.agent),
            placeHolderText = application.getString(R.string.agent),
            hint = application.getString(R.string.agent),
            isMandatory = true,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/agent.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.type.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.type),
            placeHolderText = application.getString(R.string.type),
            hint = application.getString(R.string.type),
            isMandatory = false,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/type.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.cc.value,
            fieldControlName = FormFieldType.EDITTEXT.value,
            fieldType = FormFieldType.EDITTEXT.value,
            labelText = application.getString(R.string.cc),
            placeHolderText = application.getString(R.string.cc),
            hint = application.getString(R.string.cc),
            isMandatory = false,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/cc.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.form.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.brand),
            placeHolderText = application.getString(R.string.brand),
            hint = application.getString(R.string.brand),
            isMandatory = true,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/form.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        )
    )

}
