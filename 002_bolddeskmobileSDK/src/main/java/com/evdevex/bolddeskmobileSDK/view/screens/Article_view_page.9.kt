/*
 * Holds the state setters and composables behind an article's dislike feedback form. The four
 * setters write into caller-owned MutableState holders, and FeedBackDialogAppBar reads those same
 * holders to decide whether Submit appears and what it sends. On a Submit click the fields are
 * checked in order: a blank email shows a toast; otherwise the dialog is dismissed and the
 * reasons, comment, email and contact flag go to
 * ArticleDetailViewModel.updateDisLikeValueForFeedBack. dislikeSliderSheetContent passes its
 * arguments unchanged to SliderContent.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.TabletCenterAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Sheet content for the dislike slider and the app bar of the feedback dialog, with small state setters.

internal fun feedBackReasonToggled(selectedFeedbackMessages: MutableState<List<String>>, reason: String, checked: Boolean) {
    // Assigning a new list rather than mutating lets Compose see the change. Checking appends even
    // if the reason is already present, so ["A"] checked with "A" becomes ["A","A"]; unchecking
    // removes only the first match.
    if (checked) {
        selectedFeedbackMessages.value = selectedFeedbackMessages.value + reason
    } else {
        selectedFeedbackMessages.value = selectedFeedbackMessages.value - reason
    }
}

/**
 * Like the setters below, this replaces the whole value, so any composable reading the holder
 * recomposes.
 */
internal fun feedBackCommentChanged(commentText: MutableState<String>, text: String) {
    commentText.value = text
}

internal fun feedBackEmailChanged(emailText: MutableState<String>, text: String) {
    emailText.value = text
}

internal fun feedBackCanContactChanged(canContactUser: MutableState<Boolean>, checked: Boolean) {
    canContactUser.value = checked
}

@Composable
internal fun ColumnScope.dislikeSliderSheetContent(
    showSheet: Boolean,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel,
    sheetState: SheetState?
) {
    SliderContent(showSheet, onDismissal, articleDetailViewModel, sheetState)
}

@Composable
internal fun FeedBackDialogAppBar(
    onDismissal: () -> Unit,
    context: Context,
    coroutineScope: CoroutineScope,
    articleDetailViewModel: ArticleDetailViewModel,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    emailText: MutableState<String>,
    canContactUser: MutableState<Boolean>
) {
    // The close icon is hidden and navigation does nothing, so onCloseClick is the bar's only
    // dismiss path besides a successful submit.
    TabletCenterAppBar(
        title = stringResource(R.string.feedbackText),
        navigationClick = {},
        isCloseIconVisible = false,
        actionText = {
            if (!(selectedFeedbackMessages.value.isEmpty() && commentText.value.isBlank())) {
                Text(
                    text = stringResource(R.string.submit),
                    modifier = Modifier
                        .padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
                        .clickable(
                            enabled = selectedFeedbackMessages.value.isNotEmpty() || commentText.value.isNotBlank()
                        ) {
                            // Branches are checked top to bottom, so a blank email shows its toast
                            // even when reasons and comment are valid.
                            when {
                                emailText.value.isBlank() -> {
                                    Toast
                                        .makeText(
                                            context,
                                            R.string.emailRequiredText,
                                            Toast.LENGTH_SHORT
                                        )
                                        .show()
                                }

                                selectedFeedbackMessages.value.isEmpty() && commentText.value.isBlank() -> {
                                    Toast
                                        .makeText(
                                            context,
                                            R.string.dislikeSliderErrorText,
                                            Toast.LENGTH_SHORT
                                        )
                                        .show()
                                }

                                else -> {
                                    // Dismissal is launched in the scope, while the state values
                                    // below are read synchronously inside this click handler.
                                    coroutineScope.launch {
                                        onDismissal()
                                    }
                                    // Yields the list when it is non-empty and an empty list
                                    // otherwise, so the result always equals the current
                                    // selection; [] stays [].
                                    val feedbackReasons = selectedFeedbackMessages.value
                                        .takeIf { it.isNotEmpty() }
                                        ?.let { it }
                                        ?: run { emptyList() }
                                    // Only an empty comment becomes null. A whitespace-only
                                    // comment such as "  " is passed as is when reasons are
                                    // selected.
                                    val comment = commentText.value.takeIf { !it.isEmpty() }
                                        ?.let { it }
                                        ?: run { null }
                                    // A blank email was already rejected by the first branch, so
                                    // here the email is never empty and is always passed as
                                    // non-null text.
                                    val email = emailText.value.takeIf { !it.isEmpty() }
                                        ?.let { it }
                                        ?: run { null }
                                    // Sends the four values read at click time.
                                    articleDetailViewModel.updateDisLikeValueForFeedBack(
                                        feedbackReasons,
                                        comment,
                                        email,
                                        canContactUser.value
                                    )
                                }
                            }
                        },
                    color = BoldDeskTheme.colors.accentColor,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = FontWeight.W600
                    )
                )
            }
        },
        onCloseClick = { onDismissal() }
    )
}
