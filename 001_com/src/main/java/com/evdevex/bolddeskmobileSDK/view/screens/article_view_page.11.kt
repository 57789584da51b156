package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Rounded surface of the feedback dialog: a top bar with the actions and a scrollable feedback form.
@Composable
private fun feedBackDialogContent(
    widthFraction: Float,
    heightFraction: Float,
    onDismissal: () -> Unit,
    context: Context,
    scope: CoroutineScope,
    articleDetailViewModel: ArticleDetailViewModel,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    emailText: MutableState<String>,
    canContactUser: MutableState<Boolean>,
    isMobile: Boolean
) {
    // Width and height are fractions of the space available, and the horizontal padding is applied
    // inside that width.
    Surface(
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .fillMaxHeight(heightFraction)
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(18.dp),
        color = BoldDeskTheme.colors.backgroundColor
    ) {
        Scaffold(
            topBar = {
                feedbackTopBarContent(
                    onDismissal = onDismissal,
                    context = context,
                    scope = scope,
                    articleDetailViewModel = articleDetailViewModel,
                    selectedFeedbackMessages = selectedFeedbackMessages,
                    commentText = commentText,
                    emailText = emailText,
                    canContactUser = canContactUser
                )
            },
            containerColor = BoldDeskTheme.colors.backgroundColor
        ) { paddingValues ->
            LazyColumn(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                // The whole form is one lazy item, and this LazyItemScope is passed down as its
                // scope.
                item {
                    feedbackItemContent(
                        isMobile = isMobile,
                        selectedFeedbackMessages = selectedFeedbackMessages,
                        commentText = commentText,
                        emailText = emailText,
                        canContactUser = canContactUser,
                        scope = this
                    )
                }
            }
        }
    }
}

/**
 * The index is ignored; only the reason text identifies the entry.
 */
private fun toggleFeedbackReason(
    reason: String,
    selectedFeedbackMessages: MutableState<List<String>>,
    @Suppress("UNUSED_PARAMETER") index: Int,
    isChecked: Boolean
) {
    // Assigning a new list lets the MutableState register the change. Checking a reason twice
    // appends it twice, and unchecking removes only its first occurrence.
    selectedFeedbackMessages.value =
        if (isChecked) selectedFeedbackMessages.value + reason else selectedFeedbackMessages.value - reason
}

private fun updateCommentText(
    commentText: MutableState<String>,
    @Suppress("UNUSED_PARAMETER") index: Int,
    text: String
) {
    commentText.value = text
}

private fun updateEmailText(
    emailText: MutableState<String>,
    @Suppress("UNUSED_PARAMETER") index: Int,
    text: String
) {
    emailText.value = text
}

private fun updateCanContactUser(
    canContactUser: MutableState<Boolean>,
    @Suppress("UNUSED_PARAMETER") index: Int,
    isChecked: Boolean
) {
    canContactUser.value = isChecked
}

private fun submitFeedback(
    context: Context,
    articleDetailViewModel: ArticleDetailViewModel,
    scope: CoroutineScope,
    emailText: MutableState<String>,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    canContactUser: MutableState<Boolean>,
    sheetState: SheetState?,
    onDismissal: () -> Unit
) {
    // Without an auth token the user is anonymous, so an email address is required.
    if (emailText.value.isBlank() && AppConstants.authToken.isEmpty()) {
        val text = context.getString(R.string.emailRequiredText)
        ToastManager.show(text, ToastType.Failure)
    } else if (selectedFeedbackMessages.value.isEmpty() && commentText.value.isBlank()) {
        val text = context.getString(R.string.dislikeSliderErrorText)
        ToastManager.show(text, ToastType.Warning)
    } else {
        // reasons is never null; an empty selection is sent as an empty list.
        val reasons = selectedFeedbackMessages.value.ifEmpty { null } ?: emptyList()
        // Only an empty comment becomes null; a whitespace-only comment is sent as typed.
        val comment = commentText.value.ifEmpty { null }
        // When anonymous, the earlier check guarantees a non-blank typed email here.
        val email = if (AppConstants.authToken.isEmpty()) {
            emailText.value.ifEmpty { null }
        } else {
            // When signed in, the typed email is ignored and the profile email is sent, or "" if
            // no user info is loaded.
            UserInfoManager.userInfo?.email ?: ""
        }

        articleDetailViewModel.updateDisLikeValueForFeedBack(reasons, comment, email, canContactUser.value)
        // hide() suspends until the sheet is hidden, so dismissal runs after it. With no sheet
        // state, it dismisses at once.
        scope.launch {
            sheetState?.hide()
            onDismissal()
        }
    }
}
