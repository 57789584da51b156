/*
 * Builds the dialog where a reader explains why they disliked an article, and the handlers that
 * write its inputs into shared state. The caller owns the MutableState holders for reasons,
 * comment, email and contact consent, and hands the same holders to the top bar and the inputs
 * item. Each change handler replaces its holder's whole value. Submit reads all four holders,
 * checks them, sends them to the view model, and only then hides the sheet and dismisses.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Rounded surface of the feedback dialog, holding a scaffold with the top bar
// and a single-item list of feedback inputs.
@Composable
private fun feedBackDialogSurface(
    modalWidth: Float,
    modalHeight: Float,
    onDismissal: () -> Unit,
    context: Context,
    scope: CoroutineScope,
    articleDetailViewModel: ArticleDetailViewModel,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    emailText: MutableState<String>,
    canContactUser: MutableState<Boolean>,
    isMobile: Boolean,
){
    // The fractions are shares of the parent's width and height, and the 16dp side padding is
    // taken from inside that width.
    Surface(
        modifier = Modifier
            .fillMaxWidth(fraction = modalWidth)
            .fillMaxHeight(fraction = modalHeight)
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(size = 18.dp),
        color = BoldDeskTheme.colors.backgroundColor,
    ) {
        // The top bar gets the same state holders as the inputs, so it can submit whatever the
        // user entered below.
        Scaffold(
            topBar = {
                feedBackTopBar(
                    onDismissal = onDismissal,
                    context = context,
                    scope = scope, articleDetailViewModel = articleDetailViewModel,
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
                // All inputs sit in one item, so they scroll as a single block under the top bar.
                item {
                    // this@item passes the LazyItemScope on to the inputs.
                    feedBackMessagesItem(
                        isMobile,
                        selectedFeedbackMessages,
                        commentText,
                        emailText,
                        canContactUser, this@item
                    )
                }
            }
        }
    }
}

/**
 * Checking adds the reason to the end of the list and unchecking removes its first copy: ["A"]
 * checked "B" gives ["A","B"], then unchecking "A" gives ["B"]. The index is ignored.
 */
@Suppress("UNUSED_PARAMETER")
private fun sliderContentFeedbackChecked(
    reason: String,
    selectedFeedbackMessages: MutableState<List<String>>,
    index: Int,
    isChecked: Boolean,
) {
    // A new list is assigned rather than changed in place, so Compose sees the state change and
    // recomposes.
    selectedFeedbackMessages.value = if (isChecked) selectedFeedbackMessages.value + reason
    else selectedFeedbackMessages.value - reason
}

/**
 * Replaces the comment text with the full new text. The index is ignored.
 */
@Suppress("UNUSED_PARAMETER")
private fun sliderContentCommentChanged(
    commentText: MutableState<String>,
    index: Int,
    text: String,
) { commentText.value = text }

/**
 * Replaces the email text with the full new text. The index is ignored.
 */
@Suppress("UNUSED_PARAMETER")
private fun sliderContentEmailChanged(
    emailText: MutableState<String>,
    index: Int,
    text: String,
) { emailText.value = text }

/**
 * Stores the checkbox state as given.
 */
@Suppress("UNUSED_PARAMETER")
private fun sliderContentContactChanged(
    canContactUser: MutableState<Boolean>,
    index: Int,
    isChecked: Boolean,
) { canContactUser.value = isChecked }

// Validates the dislike feedback, sends it and closes the sheet.
@OptIn(ExperimentalMaterial3Api::class)
private fun sliderContentSubmit(
    context: Context,
    articleDetailViewModel: ArticleDetailViewModel,
    scope: CoroutineScope,
    emailText: MutableState<String>,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    canContactUser: MutableState<Boolean>,
    sheetState: SheetState,
    onDismissal: () -> Unit,
) {
    // The email check comes first, so a blank email shows only the email message even when no
    // reason is given.
    when {
        emailText.value.isBlank() -> {
            Toast.makeText(context, R.string.emailRequiredText, Toast.LENGTH_SHORT).show()
        }
        // One reason or a non-blank comment is enough. No reasons plus a comment of "  " is
        // rejected.
        selectedFeedbackMessages.value.isEmpty() && commentText.value.isBlank() -> {
            Toast.makeText(context, R.string.dislikeSliderErrorText, Toast.LENGTH_SHORT).show()
        }
        else -> {
            // Email is non-blank by this point, so contactEmail is never null here. A comment is
            // sent as null only when it is fully empty, so whitespace-only text with a reason
            // selected is sent as it is.
            articleDetailViewModel.updateDisLikeValueForFeedBack(
                feedBackMessage = selectedFeedbackMessages.value.ifEmpty { emptyList() },
                customMessage = commentText.value.ifEmpty { null },
                contactEmail = emailText.value.ifEmpty { null },
                canContactUserValue = canContactUser.value
            )
            scope.launch {
                // hide suspends until the sheet's closing animation ends, and only then does
                // onDismissal run.
                sheetState.hide()
                onDismissal()
            }
        }
    }
}
