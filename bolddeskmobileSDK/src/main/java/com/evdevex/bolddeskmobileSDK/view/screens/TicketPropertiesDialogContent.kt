/*
 * Shows ticket properties in two ways: a rounded, fraction-sized surface that wraps the editable
 * TicketPropertiesPage, and a read-only column that lists each field as a label, a value and a
 * divider. Only fields that are visible both in the form and in the customer portal are listed.
 * The read-only column casts its state to the loaded state, so it must only be called once loading
 * has finished. Field values are turned into text by their control type, with "--" standing for an
 * empty value.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesState

// Rounded dialog surface that hosts the editable ticket properties page.
@Composable
internal fun TicketPropertiesDialogContent(
    widthFraction: Float,
    heightFraction: Float,
    navController: NavController,
    ticketId: Int,
    isMyOrgTicket: Boolean
) {
    // The fractions are applied before the 16dp horizontal padding, so the padding is taken from
    // inside the fractional width.
    Surface(
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .fillMaxHeight(heightFraction)
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(18.dp),
        color = BoldDeskTheme.colors.backgroundColor
    ) {
        TicketPropertiesPage(navController, ticketId, isMyOrgTicket)
    }
}

// Card content of the read-only view: lists the fields visible in the customer portal.
@Composable
internal fun ColumnScope.TicketPropertiesReadOnlyPage(
    uiState: TicketPropertiesState,
    isMobile: Boolean
) {
    // Any state other than the loaded state makes this cast throw. A field is kept only when
    // isVisibleInCustomerPortal is exactly true, so a null value counts as hidden.
    val visibleFieldsWithIndex =
        (uiState as TicketPropertiesState.TicketPropertiesLoadedState).formFields.mapIndexedNotNull { index, field ->
            if (field.isVisibleInCustomerPortal == true && field.isVisible) index to field else null
        }
    // The top gap is 5dp on phones and 10dp otherwise.
    Spacer(modifier = Modifier.height(if (isMobile) 5.dp else 10.dp))
    visibleFieldsWithIndex.forEachIndexed { _, item ->
        val formField = item.second
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
        ) {
            // A field with no portal label still gets its row, with an empty label above the
            // value.
            Text(
                text = formField.labelForCustomerPortal ?: "",
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = FontSize.large,
                    fontWeight = FontWeight.W600
                ),
                modifier = Modifier.padding(bottom = 4.dp)
            )
            Spacer(modifier = Modifier.height(3.dp))
            // fieldControlName is matched against the FormFieldType string values, and any type
            // not listed here falls to the last branch.
            when (formField.fieldControlName) {
                FormFieldType.DROPDOWN.value, FormFieldType.LOOKUP.value -> {
                    // Dropdown and lookup fields show "--" when nothing is selected.
                    FormFieldValueWidget(formField.selectedDropdownItem?.name ?: "--")
                }

                FormFieldType.MULTISELECT.value -> {
                    // Shows the first selection plus a count of the rest. For selections A, B and
                    // C this gives "A +2 more", a single selection shows just its name, and none
                    // shows "--".
                    val displayValue = when {
                        formField.selectedDropdownItems.size == 1 -> formField.selectedDropdownItems.first().name
                        formField.selectedDropdownItems.size > 1 ->
                            formField.selectedDropdownItems.first().name + " +" + (formField.selectedDropdownItems.size - 1) + " more"

                        else -> "--"
                    }
                    FormFieldValueWidget(displayValue)
                }

                FormFieldType.RADIO_BUTTON.value -> {
                    FormFieldValueWidget(formField.textValue ?: "--")
                }

                FormFieldType.CHECKBOX.value -> {
                    // A checkbox never shows "--", because an unchecked box reads as No.
                    FormFieldValueWidget(if (formField.isChecked) "Yes" else "No")
                }

                FormFieldType.DATETIME.value, FormFieldType.DATE.value -> {
                    // Dates are shown as their stored text, with no formatting applied here.
                    FormFieldValueWidget(formField.textValue ?: "--")
                }

                else -> {
                    // An empty string is treated like null here, so both show "--".
                    FormFieldValueWidget(
                        if (formField.textValue.isNullOrEmpty()) "--" else formField.textValue ?: "--"
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Every field, the last one included, ends with a divider.
            HorizontalDivider(
                thickness = 1.dp,
                color = BoldDeskTheme.colors.dividerColor
            )
        }
    }
}
