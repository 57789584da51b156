/*
 * Shows an article feedback form inside a sheet, with reason checkboxes, a comment field, an email
 * field and a contact-permission checkbox. All form values are remembered local state. That state
 * is cleared every time the showSheet flag changes. A Submit button appears only once the user has
 * picked a reason or typed a comment. Submit and Cancel each launch a coroutine that hides the
 * sheet and then calls onDismissal, with Submit first sending the values through the view model.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.DynamicFormWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel

import kotlinx.coroutines.launch

/**
 * The parent owns visibility. showSheet only drives the form reset, and sheetState is optional, so
 * a null state skips the hide animation and goes straight to onDismissal.
 */
@Composable
fun SliderContent(
    showSheet: Boolean = false,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel,
    sheetState: SheetState? = null,
) {
    // Dependencies & state
    val context = LocalContext.current
    // This scope is bound to the composition, which lets the button callbacks call the suspending
    // sheetState.hide. Its coroutines are cancelled if this content leaves the composition.
    val scope = rememberCoroutineScope()
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // Holds the localized reason texts themselves, so the submitted values are the display strings
    // in the order the user checked them.
    var selectedFeedbackMessages by remember { mutableStateOf<List<String>>(emptyList()) }
    var commentText by remember { mutableStateOf("") }
    var emailText by remember { mutableStateOf("") }
    var canContactUser by remember { mutableStateOf(false) }

    // Clear the form whenever the sheet is shown or hidden
    LaunchedEffect(showSheet) {
        // The effect runs on first composition and again whenever showSheet flips, so both opening
        // and closing start the next session empty.
        commentText = ""
        emailText = ""
        selectedFeedbackMessages = emptyList()
        canContactUser = false
    }
    // UI
    Column(
        modifier = Modifier
            .padding(10.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header text
        Text(
            text = stringResource(R.string.helpUsImproveThisPageText),
            modifier = Modifier
                .padding(start = 12.dp, bottom = 16.dp)
                .fillMaxWidth(),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = FontSize.xlarge,
                fontWeight = FontWeight.W600
            ),
            textAlign = TextAlign.Start,
        )

        // Rebuilt from resources on each recomposition. Checkbox state is matched by string
        // equality against selectedFeedbackMessages, so it survives recomposition as long as the
        // texts are unchanged.
        val dislikeReasons = listOf(
            stringResource(R.string.correctInAccurateText),
            stringResource(R.string.improveIllustrationsText),
            stringResource(R.string.fixTyposText),
            stringResource(R.string.needMoreInformationText),
            stringResource(R.string.outdatedCodeSamplesText)
        )

        // Every widget gets index 0 and the callbacks ignore the index argument, because each
        // closure already captures its own reason.
        dislikeReasons.forEach { reason ->
            DynamicFormWidgets.CheckboxWidget(
                text = reason,
                isChecked = selectedFeedbackMessages.contains(reason),
                isRequired = false,
                index = 0,
                onCheckedChange = { _, checked ->
                    selectedFeedbackMessages = if (checked) {
                        // Assigning a new list rather than mutating the old one is what makes the
                        // state change and the checkbox redraw.
                        selectedFeedbackMessages + reason
                    } else {
                        // Removes the first matching entry, which undoes the earlier add for this
                        // reason.
                        selectedFeedbackMessages - reason
                    }
                }
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        Box(
            modifier = Modifier
                .padding(horizontal = 6.dp),
            contentAlignment = Alignment.TopStart
        ) {
            DynamicFormWidgets.TextFieldWidget(
                label = stringResource(R.string.comments),
                text = commentText,
                isRequired = false,
                isReadOnly = false,
                index = 0,
                onValueChange = { _, new -> commentText = new },
                placeholderText = stringResource(R.string.enterText)
            )
        }

        Spacer(modifier = Modifier.height(if (isMobile) 10.dp else 24.dp))

        Box(
            modifier = Modifier
                .padding(horizontal = 6.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Marked required and as an email field for the widget's own display. The text is
            // still stored exactly as typed.
            DynamicFormWidgets.TextFieldWidget(
                label = stringResource(R.string.emailAddressText),
                text = emailText,
                isRequired = true,
                index = 0,
                onValueChange = { _, new -> emailText = new },
                isEmailField = true,
                placeholderText = stringResource(R.string.enterText)
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        DynamicFormWidgets.CheckboxWidget(
            text = stringResource(R.string.canContactText),
            isChecked = canContactUser,
            isRequired = false,
            index = 0,
            onCheckedChange = { _, checked -> canContactUser = checked }
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Footer buttons
        if (isMobile) {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(start = 12.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Buttons: Submit (if any input) and Cancel
                if (selectedFeedbackMessages.isNotEmpty() || commentText.isNotBlank()) {
                    // The condition ignores email and the contact box. For example, no reasons
                    // plus a comment of only spaces hides Submit, while one checked reason shows
                    // it.
                    GetFilledButton(stringResource(R.string.submit), {
                        scope.launch {
                            // All five form values are passed in one call, including
                            // canContactUser and the email as entered.
                            articleDetailViewModel.submitArticleFeedback(
                                context,
                                emailText,
                                selectedFeedbackMessages,
                                commentText,
                                canContactUser
                            )
                            // This runs only after submitArticleFeedback returns in the same
                            // coroutine. The sheet then animates away before onDismissal lets the
                            // parent drop it.
                            sheetState?.hide()
                            onDismissal()
                        }
                    }, Modifier)
                    // Part of the Submit branch, so the gap exists only when Submit is shown.
                    Spacer(modifier = Modifier.width(16.dp))
                }
                GetOutlinedButton(stringResource(R.string.cancel), {
                    // Cancel sends nothing. The typed values are discarded by the showSheet-keyed
                    // reset once the parent changes the flag.
                    scope.launch {
                        sheetState?.hide()
                        onDismissal()
                    }
                }, Modifier)
            }
        }
    }
}
