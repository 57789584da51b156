/*
 * Shows the dislike flow either as a full-height bottom sheet or as the feedback dialog. The sheet
 * appears only when showSheet is set on a mobile device; otherwise showDialog decides whether the
 * dialog is shown. Inside the sheet, the dislike categories come from the view model's state, and
 * the first one is preselected. When the sheet content asks to close, the sheet is hidden and the
 * view model is told the selected category.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel
import kotlinx.coroutines.launch

// Shows the dislike categories in a bottom sheet on mobile devices, otherwise the feedback dialog when requested.
@SuppressLint("ConfigurationScreenWidthHeight")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DislikeSliderWidget(
    showSheet: Boolean = false,
    showDialog: Boolean = false,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel
) {
    // With skipPartiallyExpanded set, the sheet opens straight to full height. The drag handle and
    // dismissModal share this state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val coroutineScope = rememberCoroutineScope()

    if (showSheet && ResponsiveDeviceInfo.isMobile()) {
        // Mobile devices: Use ModalBottomSheet
        ModalBottomSheet(
            onDismissRequest = { onDismissal() },
            modifier = Modifier.statusBarsPadding(),
            sheetState = sheetState,
            shape = RoundedCornerShape(14.dp),
            containerColor = BoldDeskTheme.getColors().backgroundColor,
            dragHandle = {
                DismissHandle(coroutineScope, sheetState, onDismissal)
            },
        ) {
            // A separate scope runs the hide animation that the sheet content starts.
            val sheetScope = rememberCoroutineScope()
            var selectedDislikeCategory : DislikeCategory? = null
            var disLikeCategories: List<DislikeCategory>? = null
            // collectAsState recomposes the sheet when the categories change, so the preselection
            // below is worked out again each time.
            disLikeCategories = articleDetailViewModel.disLikeCategories.collectAsState().value
            // An empty list leaves selectedDislikeCategory null, and that null is passed to the
            // view model.
            if (disLikeCategories.isNotEmpty()) {
                selectedDislikeCategory = disLikeCategories[0]
            }
            // In dismissModal, the view model update runs straight after hide is launched and does
            // not wait for the animation to end.
            DisLikeSheetContent(
                dislikeCategories = disLikeCategories,
                dismissModal ={
                    // In mobile view, close the modal first then open the dialog.
                    sheetScope.launch { sheetState.hide() }
                        .invokeOnCompletion {
                            // The completion handler also runs if hide is cancelled, so
                            // onDismissal fires only once the sheet is no longer visible.
                            if (!sheetState.isVisible) {
                                onDismissal()
                            }
                        }
                    articleDetailViewModel.updateDislikeFeedbackDialogVisibility(selectedDislikeCategory, showSheet)
                },
                articleDetailViewModel = articleDetailViewModel
            )
        }
    } else if (showDialog) {
        // This branch is reached when showSheet is false or the device isn't mobile, and
        // showDialog is true.
        FeedBackDialogWidget(showDialog, onDismissal, articleDetailViewModel)
    }

}
