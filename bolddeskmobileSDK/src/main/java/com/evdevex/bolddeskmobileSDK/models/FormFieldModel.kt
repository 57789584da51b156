/*
 * Describes one form field. The nullable vals, each defaulting to null, carry the field's settings
 * as given, while the vars hold what the user enters and state worked out from those settings:
 * parsed forms of displayCondition, additionalFieldValidation and lookUpFieldConfiguration,
 * visibility, validity and error text. Because it is a data class, equals, hashCode and copy
 * include the vars as well, so changing a var in place changes how two instances compare and the
 * hash of one already stored in a hash-based set or map.
 */
package com.evdevex.bolddeskmobileSDK.models

import androidx.compose.runtime.internal.StabilityInferred
import com.evdevex.bolddeskmobileSDK.view.widgets.DateTime

/**
 * The vars are plain properties, not Compose state, so assigning one in place does not by itself
 * notify Compose. Nothing here keeps the parsed fields in step with their source strings.
 */
@StabilityInferred(parameters = 0)
data class FormFieldModel(
    val labelForCustomerPortal: String? = null,
    val canEditInCustomerPortal: Boolean? = null,
    val isRequiredInCustomerPortal: Boolean? = null,
    val isVisibleInCustomerPortal: Boolean? = null,
    val fieldId: Long? = null,
    val apiName: String? = null,
    val isDefaultField: Boolean? = null,
    val noteMessage: String? = null,
    val noteMessageDisplayBelowField: Boolean? = null,
    val fieldTypeId: Long? = null,
    val fieldControlName: String? = null,
    val fieldDataType: String? = null,
    val isDeactivated: Boolean? = null,
    val fieldType: String? = null,
    val urlPrefix: String? = null,
    val sortOrder: Long? = null,
    val regex: String? = null,
    val defaultValue: String? = null,
    val parentFieldId: Long? = null,
    val displayCondition: String? = null,
    val userCanEdit: Boolean? = null,
    val value: String? = null,
    val cannotEditAfterCreateCustomerPortal: Boolean? = null,
    val hideInCreateFormCustomerPortal: Boolean? = null,
    val targetModuleId: Long? = null,
    val lookUpFieldConfiguration: String? = null,
    val additionalFieldValidation: String? = null,
    val placeholderForAgentPortal: String? = null,
    val placeholderForCustomerPortal: String? = null,
    val customErrorMessage: String? = null,
    var selectedDropdownItems: List<DropdownItemModel> = emptyList(),
    var selectedDropdownItem: DropdownItemModel? = null,
    var textValue: String? = null,
    var selectedDateTime: DateTime? = null,
    var radioOptions: List<String> = emptyList(),
    var isChecked: Boolean = false,
    var parsedDisplayCondition: DisplayCondition? = null,
    var parsedAdditionalFieldValidation: AdditionalFieldValidation? = null,
    var parsedLookUpFieldConfiguration: LookUpFieldConfiguration? = null,
    var fieldItems: List<FieldItem> = emptyList(),
    var selectedFieldItems: List<FieldItem> = emptyList(),
    var selectedFieldItem: FieldItem? = null,
    var isVisible: Boolean = true,
    var isItemsDisplayedBasedOnFieldDependency: Boolean = false,
    var isValid: Boolean = true,
    var errorInField: String? = null,
    var isTicketFieldUpdated: Boolean = false,
    var isInvalidDependencyField: Boolean = false,
    var inValidDependencyFieldName: String = ""
)
