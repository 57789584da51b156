package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.view.widgets.TabletCenterAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun feedBackDialogTopBar(
    onDismissal: () -> Unit,
    context: Context,
    scope: CoroutineScope,
    articleDetailViewModel: ArticleDetailViewModel,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    emailText: MutableState<String>,
    canContactUser: MutableState<Boolean>,) {


    // The back button does nothing here. Only the dismiss action closes the dialog.
    TabletCenterAppBar(
        title = stringResource(R.string.feedbackText),
        isTabletDevice = false,
        onBackButtonClick = { },
        onDismissClick = { onDismissal() },
        trailingContent = {
            // Submit button content
            feedBackSubmitButton(
                context,
                scope,
                onDismissal,
                articleDetailViewModel,
                selectedFeedbackMessages,
                commentText,
                emailText,
                canContactUser,
            )
        }
    )
}

@Composable
private fun feedBackSubmitButton(
    context: Context,
    scope: CoroutineScope,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    emailText: MutableState<String>,
    canContactUser: MutableState<Boolean>,) {
    // Check if we should show the submit button
    val shouldShowSubmitButton = selectedFeedbackMessages.value.isNotEmpty() || commentText.value.isNotBlank()

    // Nothing is rendered until a reason is selected or a non-blank comment is entered.
    if (!shouldShowSubmitButton) return

    Text(
        text = stringResource(R.string.submit),
        modifier = Modifier
            .padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
            .clickable(
                enabled = selectedFeedbackMessages.value.isNotEmpty() || commentText.value.isNotBlank(),
                onClick = remember(
                    context, scope, onDismissal,
                    articleDetailViewModel
                ) {
                    {
                        // The remembered lambda is keyed only on context, scope, onDismissal and
                        // the view model, yet it reads each MutableState's value at click time, so
                        // it always sees the latest selections, comment, email and contact choice.
                        when {
                            // Check authentication/email requirement
                            emailText.value.isBlank() && AppConstants.authToken.isEmpty() -> {
                                ToastManager.show(
                                    context.getString(R.string.emailRequiredText),
                                    ToastType.Failure
                                )
                            }
                            // Check if feedback content is provided
                            selectedFeedbackMessages.value.isEmpty() && commentText.value.isBlank() -> {
                                ToastManager.show(
                                    context.getString(R.string.dislikeSliderErrorText),
                                    ToastType.Warning
                                )
                            }
                            // All validations passed, submit feedback
                            else -> {

                                // Process email input for unauthenticated users
                                val userEmail: String? = when {
                                    // Without an auth token the typed email is sent, with an empty
                                    // value sent as null. The first check ensures it is not blank
                                    // here.
                                    AppConstants.authToken.isEmpty() -> {
                                        emailText.value.takeIf { it.isNotEmpty() }
                                    }
                                    else -> {
                                        // With a token, the signed-in user's email is used,
                                        // falling back to an empty string rather than null when no
                                        // user info is loaded.
                                        UserInfoManager.userInfo?.email ?: ""
                                    }
                                }

                                // Dismiss the dialog
                                scope.launch { onDismissal() }

                                // Submit feedback to ViewModel
                                val feedbackMessages = selectedFeedbackMessages.value.ifEmpty { emptyList() }
                                // An empty comment is sent as null. A whitespace-only comment
                                // passes through unchanged when at least one reason is selected.
                                val comment = commentText.value.takeIf { it.isNotEmpty() }
                                
                                articleDetailViewModel.updateDisLikeValueForFeedBack(
                                    feedbackMessages,
                                    comment,
                                    userEmail,
                                    canContactUser.value
                                )
                            }
                        }
                    }
                }
            ),
        color = BoldDeskTheme.colors.accentColor,
        style = MaterialTheme.typography.labelSmall.copy(
            fontWeight = FontWeight.W600,
        )
    )
}

private fun toggleFeedbackReason(
    reason: String,
    selectedFeedbackMessages: MutableState<List<String>>,
    index: Int,
    isChecked: Boolean
) {
    // Checking a reason appends it, even if it is already present. Unchecking removes only its
    // first occurrence.
    selectedFeedbackMessages.value = if (isChecked) {
        selectedFeedbackMessages.value + reason
    } else {
        selectedFeedbackMessages.value - reason
    }
}

private fun updateCommentText(commentText: MutableState<String>, index: Int, text: String) {
    commentText.value = text
}

private fun updateEmailText(emailText: MutableState<String>, index: Int, text: String) {
    emailText.value = text
}

private fun updateCanContactUser(canContactUser: MutableState<Boolean>, index: Int, isChecked: Boolean) {
    canContactUser.value = isChecked
}
