/*
 * Renders the body of an article feedback sheet: a heading, a fixed set of reason checkboxes, a
 * comment field, an email field shown only when no auth token is set, a contact checkbox and, on
 * mobile layouts only, submit and cancel buttons. The form's values live in four remembered
 * states, which the LaunchedEffect clears each time showSheet changes. Submit runs in a coroutine.
 * It builds a Feedback from those states and sends it through one of two view-model methods chosen
 * by isChangedToHtml. On success it clears the form, hides the sheet, calls onDismissal and shows
 * a toast. Cancel only hides the sheet and calls onDismissal.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.DynamicFormWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel
import kotlinx.coroutines.launch

// Feedback sheet content: reason checkboxes, comment and email fields and the submit and cancel buttons.
@ExperimentalMaterial3Api
@Composable
fun SliderContent(
    showSheet : Boolean = false,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel,
    sheetState: SheetState? = null
) {
    // Get the current context
    val context = LocalContext.current

    // Create a coroutine scope
    val scope = rememberCoroutineScope()

    // Determine if the device is mobile
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // Remember the selected feedback messages
    val selectedFeedbackMessages = remember { mutableStateOf<List<String>>(emptyList()) }

    // Remember the comment text
    val commentText = remember { mutableStateOf("") }

    // Remember the email text
    val emailText = remember { mutableStateOf("") }

    // Remember if the user can be contacted
    val canContactUser = remember { mutableStateOf(false) }

    // Create a scroll state
    val scrollState = rememberScrollState()

    // Reset the form whenever the sheet visibility changes
    LaunchedEffect(showSheet) {
        // The effect also runs on first composition, and any change of showSheet restarts it,
        // whether to true or to false. Reopening the sheet therefore starts from an empty form.
        commentText.value = ""
        emailText.value = ""
        selectedFeedbackMessages.value = emptyList()
        canContactUser.value = false
    }


    // verticalScroll lets the whole form scroll when its fields are taller than the space the
    // sheet gives it.
    Column(
        modifier = Modifier
            .padding(10.dp)
            .verticalScroll(scrollState)
            .fillMaxWidth()
    ) {

        Text(
            modifier = Modifier
                .padding(
                    start = 12.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 16.dp
                )
                .fillMaxWidth(),
            text = stringResource(R.string.helpUsImproveThisPageText),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = FontSize.xlarge,
                fontWeight = FontWeight.W600
            ),
            textAlign = TextAlign.Start
        )

        // The selection state stores these same localized strings. Feedback.reasons therefore
        // carries the displayed text in the current locale, not fixed keys.
        val dislikeReasons = listOf(
            stringResource(R.string.correctInAccurateText),
            stringResource(R.string.improveIllustrationsText),
            stringResource(R.string.fixTyposText),
            stringResource(R.string.needMoreInformationText),
            stringResource(R.string.outdatedCodeSamplesText)
        )

        // Every checkbox gets index 0 and the callback ignores the index argument. Each checkbox
        // identifies itself only through the captured reason.
        for (reason in dislikeReasons) {
            DynamicFormWidgets.CheckboxWidget(
                label = reason,
                checked = reason in selectedFeedbackMessages.value,
                isError = false,
                index = 0,
                onCheckedChange = { _, isChecked ->
                    val updatedList = selectedFeedbackMessages.value.toMutableList()
                    if (isChecked) {
                        // A fresh list is built and assigned, not mutated in place, so the
                        // mutableStateOf assignment sees a new value and the checkboxes recompose.
                        updatedList.add(reason)
                    } else {
                        // remove drops the first matching entry; add runs only when a box goes
                        // from unchecked to checked, so a reason is held at most once.
                        updatedList.remove(reason)
                    }
                    selectedFeedbackMessages.value = updatedList
                }
            )
        }

        Spacer(modifier = Modifier.height(10.dp))


        Box(modifier = Modifier.padding(horizontal = 6.dp)) {
            DynamicFormWidgets.TextFieldWidget(
                label = stringResource(R.string.comments),
                value = commentText.value,
                isMandatory = false,
                isError = false,
                index = 0,
                onValueChange = { _, value ->
                    commentText.value = value
                },
                placeholder = stringResource(R.string.enterText)
            )
        }

        // Non-mobile layouts get more room before the email field or contact checkbox.
        Spacer(modifier = Modifier.height(if (isMobile) 10.dp else 24.dp))


        // An empty authToken is the only condition for showing the email field. The same check at
        // submit decides whether the email is added to the comment as a reference.
        if (AppConstants.authToken.isEmpty()) {
            Box(modifier = Modifier.padding(horizontal = 6.dp)) {
                DynamicFormWidgets.TextFieldWidget(
                    label = stringResource(R.string.emailAddressText),
                    value = emailText.value,
                    isMandatory = true,
                    index = 0,
                    onValueChange = { _, value ->
                        emailText.value = value
                    },
                    centeredPlaceholder = true,
                    placeholder = stringResource(R.string.enterText)
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
        }

        // The contact checkbox is shown whether or not the email field is visible.
        DynamicFormWidgets.CheckboxWidget(
            label = stringResource(R.string.canContactText),
            checked = canContactUser.value,
            isError = false,
            index = 0,
            onCheckedChange = { _, isChecked ->
                canContactUser.value = isChecked
            }
        )

        Spacer(modifier = Modifier.height(24.dp))


        // Both buttons exist only in this branch, so on a non-mobile layout this composable
        // renders no submit or cancel button.
        if (isMobile) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 12.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 16.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Submit appears once at least one reason is checked or the comment has
                // non-whitespace text. For example, a comment of "  " with no reasons keeps it
                // hidden.
                if (!selectedFeedbackMessages.value.isEmpty() || !commentText.value.isBlank()) {
                    GetFilledButton(
                        buttonName = stringResource(R.string.submit),
                        onButtonClick = {
                            scope.launch {
                                // Assigned exactly once, in whichever branch below runs.
                                val feedbackResponse: StatusResponse

                                // Starts empty, so feedback without an email or contact request
                                // sends the comment unchanged.
                                var additionalInfo = ""

                                if (AppConstants.authToken.isEmpty() && emailText.value.isNotEmpty()) {
                                    additionalInfo =
                                        " - [User provided email for reference: ${emailText.value}]"
                                }

                                // This assignment replaces the reference suffix rather than
                                // appending. A guest who types a@b and checks contact sends " -
                                // [User provided email for contact: a@b]". When the email field is
                                // hidden, emailText stays empty and the suffix ends in ": ]".
                                if (canContactUser.value) {
                                    additionalInfo =
                                        " - [User provided email for contact: ${emailText.value}]"
                                }

                                // The same emailText value fills both email and userEmail.
                                val feedback = Feedback(
                                    reasons = selectedFeedbackMessages.value,
                                    articleId2 = null,
                                    additionalFeedback = commentText.value + additionalInfo,
                                    email = emailText.value,
                                    version = "1",
                                    userEmail = emailText.value,
                                )
                                // Both calls run inside scope.launch and return a StatusResponse.
                                // The flag only picks which view-model method receives the same
                                // Feedback.
                                if (articleDetailViewModel.isChangedToHtml) {
                                    feedbackResponse = articleDetailViewModel.addSelfHelpPortalTicketFeedback(feedback = feedback)
                                } else {
                                    feedbackResponse = articleDetailViewModel.addTicketFeedback(feedback = feedback)
                                }
                                // On an unsuccessful response nothing happens: the form keeps its
                                // values, the sheet stays open and no message is shown.
                                if (feedbackResponse.success) {
                                    commentText.value = ""
                                    emailText.value = ""
                                    selectedFeedbackMessages.value = emptyList()
                                    canContactUser.value = false
                                    // hide() suspends until the sheet has closed, so onDismissal
                                    // runs afterwards. With a null sheetState only onDismissal
                                    // runs.
                                    sheetState?.hide()
                                    onDismissal()

                                    // This message is a fixed literal, not a string resource, so
                                    // it is not localized like the rest of the sheet.
                                    BoldDeskUtils.showToast(
                                        context,
                                        "Feedback add successfully"
                                    )
                                }
                            }

                        },
                        modifier = Modifier,
                    )
                }

                // Uses the same condition as the submit button, so the gap exists only when both
                // buttons are shown and cancel otherwise sits at the row's start.
                if (!selectedFeedbackMessages.value.isEmpty() || !commentText.value.isBlank()) {
                    Spacer(modifier = Modifier.width(16.dp))
                }



                // Cancel sends nothing and does not clear the fields itself. The reset comes from
                // the LaunchedEffect when the caller changes showSheet.
                GetOutlinedButton(
                    buttonName = stringResource(R.string.cancel),
                    onButtonClick = {
                        scope.launch {
                            // Launched in the coroutine scope because hide() is a suspend call.
                            // onDismissal waits for the sheet to finish hiding.
                            sheetState?.hide()
                            onDismissal()
                        }
                    },
                    modifier = Modifier,
                )
            }
        }
    }
}
