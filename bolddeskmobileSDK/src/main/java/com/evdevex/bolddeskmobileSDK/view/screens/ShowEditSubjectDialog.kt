/*
 * Builds a dialog for editing a ticket subject, with a text field prefilled by the current
 * subject. The field value, its text layout, its measured height and its scroll position are
 * remembered once and handed to both the text-field builder and the selection-effect builder, so
 * both work from the same state. On mobile both go into a bottom sheet. Otherwise a centred Box
 * stacks a fading backdrop, a panel that slides up from the bottom, and the selection effect, with
 * both animations driven by one visibility flag.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

// Edit-subject dialog: shows a bottom sheet on mobile, otherwise a centred animated panel.
@Composable
fun ShowEditSubjectDialog(
    subject: String,
    onDismiss: () -> Unit,
    isMobile: Boolean = true,
    onSave: (String) -> Unit
) {
    // Starts true so both panels animate in on first composition; both AnimatedVisibility blocks
    // read this one flag, so they always enter and exit together.
    val animateTrigger = remember { mutableStateOf(true) }
    val coroutineScope = rememberCoroutineScope()
    // The cursor starts at the end of the subject, so a 12-character subject opens with a
    // collapsed selection at 12 and typing appends to it.
    val inputSubject = remember { mutableStateOf(TextFieldValue(subject, TextRange(subject.length))) }
    val scrollState = rememberScrollState()
    // Holds zero until the text field reports a height, and the selection effect shares it with
    // the field.
    val editTextHeight = remember { mutableIntStateOf(0) }
    // Stays null until the text field has been laid out, so readers of this state must handle
    // null.
    val textLayoutResultState = remember { mutableStateOf<TextLayoutResult?>(null) }
    // The same requester is passed into the text field, so the focus request after first
    // composition reaches that field.
    val requester = remember { FocusRequester() }
    val borderCommentColor = BoldDeskTheme.colors.borderSecondaryColor
    //Focus request
    LaunchedEffect(Unit) { requester.requestFocus() }

    //Common comment area for all devices
    val replyTextField: @Composable (() -> Unit) = {
        buildReplyTextField(
            scrollState = scrollState,
            coroutineScope = coroutineScope,
            focusRequester = requester,
            isMobile = isMobile,
            value = inputSubject,
            layoutResult = textLayoutResultState,
            height = editTextHeight
        )
    }
    //Selection effect
    val texSelectionEffect: @Composable (() -> Unit) = {
        buildSelectionEffect(
            scrollState = scrollState,
            value = inputSubject,
            layoutResult = textLayoutResultState,
            height = editTextHeight
        )
    }
    //if Mobile
    if (isMobile) {
        // The subject and onSave go in beside inputSubject, so the sheet content can see both the
        // original subject and the edited text.
        CommonWidgets.BuildBottomSheet(onDismiss, {
            buildBottomSheetContent(
                texSelectionEffect,
                replyTextField,
                borderCommentColor,
                subject,
                onSave,
                onDismiss,
                inputSubject
            )
        })
    } else { //IF Web
        // Box draws its children in order, so the backdrop is drawn first and the selection effect
        // last, on top.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            //To make the function from Black to transparent that behind the slide box.
            AnimatedVisibility(
                visible = animateTrigger.value,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The flag and the AnimatedVisibility scope are passed down, so the backdrop
                // content can animate with this block.
                buildFadeContent(onDismiss, animateTrigger)
            }

            //To make the animation for box to come from bottom to center.
            AnimatedVisibility(
                visible = animateTrigger.value,
                enter = slideInVertically(
                    initialOffsetY = { fullHeight -> fullHeight }
                ) + fadeIn(),
                exit = slideOutVertically(
                    targetOffsetY = { fullHeight -> fullHeight }
                ) + fadeOut()
            ) {
                // The offset functions return fullHeight, so a panel 400 pixels tall enters from
                // 400 pixels below its centred spot and leaves the same way.
                buildSlideContent(
                    onDismiss,
                    replyTextField,
                    subject,
                    onSave,
                    inputSubject
                )
                // Content that should be animated with slide and color from black to transparent
            }

            // Placed outside both animated blocks, so it is not faded or slid with the panel.
            texSelectionEffect()
        }
    }

}
