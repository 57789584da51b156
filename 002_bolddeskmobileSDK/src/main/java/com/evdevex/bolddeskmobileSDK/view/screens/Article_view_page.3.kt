/*
 * Shows the feedback UI for an article and a reusable bottom-bar action. On mobile,
 * DislikeSliderWidget shows a modal bottom sheet of five rating faces; on other devices it falls
 * back to FeedBackDialogWidget. The caller owns the showSheet and showDialog flags and clears them
 * through onDismissal. A tapped face sends its rating through ArticleDetailViewModel.sendFeedBack
 * before dismissing. BottomAction is a separate clickable column with an icon above a label.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel
import kotlinx.coroutines.launch

/**
 * Picks the feedback surface from the flags and the device type. When the sheet branch is not
 * taken, the dialog appears only if showDialog is true, so showSheet alone on a non-mobile device
 * shows nothing.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun DislikeSliderWidget(
    showSheet: Boolean = false,
    showDialog: Boolean = false,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel,
) {

    // Skipping the partially expanded state makes the sheet open fully, so hide() goes straight
    // from expanded to hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A coroutine scope is needed because sheetState.hide() suspends and the clickable lambda is
    // not a coroutine.
    val scope = rememberCoroutineScope()
    // Both conditions must hold; any other combination goes to the dialog branch below.
    if (showSheet && ResponsiveDeviceInfo.isMobile()) {
        // onDismissRequest covers swipe-down and outside taps, so the caller hears about every way
        // the sheet can close.
        ModalBottomSheet(
            onDismissRequest = { onDismissal() },
            modifier = Modifier.statusBarsPadding(),
            sheetState = sheetState,
            shape = RoundedCornerShape(14.dp),
            containerColor = BoldDeskTheme.colors.backgroundColor,
            dragHandle = {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Thin rounded bar drawn as a custom drag handle in place of the default one.
                    Box(
                        modifier = Modifier
                            .padding(top = 14.dp)
                            .size(width = 132.dp, height = 4.dp)
                            .background(
                                color = BoldDeskTheme.colors.backgroundSecondaryColor,
                                shape = RoundedCornerShape(12.dp)
                            )
                    )
                    // Close icon aligned to the start of the handle column, with a circular clip
                    // so the click ripple stays round.
                    CommonWidgets.CustomIcon(
                        ic_close,
                        modifier = Modifier
                            .padding(14.dp)
                            .align(Alignment.Start)
                            .clip(CircleShape)
                            .clickable {
                                scope.launch {
                                    // hide() suspends until the animation ends, so onDismissal
                                    // runs only after the sheet is off screen.
                                    sheetState.hide()
                                    onDismissal()
                                }
                            },
                        size = 18, color = BoldDeskTheme.colors.iconPrimaryColor
                    )
                }
            },

            ) {
            // The 28 dp spacing separates the heading from the row of faces; navigation-bar
            // padding keeps the faces above the system bar.
            Column(
                modifier = Modifier.navigationBarsPadding(),
                verticalArrangement = Arrangement.spacedBy(28.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(strings_labels.how_was_your_experience),
                    style = MaterialTheme.typography.headlineLarge.copy(
                        fontSize = FontSize.large,
                        color = BoldDeskTheme.colors.textHeadingColor,
                        fontWeight = FontWeight.W700
                    )
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(40.dp)
                ) {
                    // Rating is 5 - (i - 1): i = 1 sends 5 and i = 5 sends 1, so ratings fall from
                    // left to right.
                    for (i in 1..5) {
                        Box(
                            modifier = Modifier
                                .clickable {
                                    // The first image stands for the highest rating
                                    articleDetailViewModel.sendFeedBack(
                                        articleId = articleDetailViewModel.articleDetails?.id.toString(),
                                        ratings = 5 - (i - 1)
                                    )
                                    // Runs right after sendFeedBack without calling
                                    // sheetState.hide(), so the sheet closes as soon as the caller
                                    // clears showSheet.
                                    onDismissal()
                                }
                                .then(
                                    BoxWidthOrFullWidth(
                                        modifier = Modifier.weight(1f),
                                    )
                                )
                                .wrapContentSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            CommonWidgets.CustomImage(
                                when (i) {
                                    1 -> img_great
                                    2 -> img_good
                                    3 -> img_okay
                                    4 -> img_not_good
                                    5 -> img_very_bad
                                    else -> img_great
                                },
                                modifier = Modifier.size(48.dp)
                            )
                        }
                    }
                }
                // Extra bottom space below the faces, added on top of the column's 28 dp spacing.
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    } else {
        // Dialog fallback for non-mobile devices, or for when the sheet flag is off.
        if (showDialog) {
            FeedBackDialogWidget(
                showDialog = showDialog,
                onDismissal = onDismissal,
                articleDetailViewModel = articleDetailViewModel
            )
        }
    }
}

/**
 * A single bottom-bar item: an icon stacked over a text label, both tinted with theme colours
 * unless the caller overrides them.
 */
@Composable
fun BottomAction(
    label: String,
    icon: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconColor: Color = BoldDeskTheme.colors.iconPrimaryColor,
    textColor: Color = BoldDeskTheme.colors.textSecondaryColor
) {
    // clickable is applied before padding, so the 8 dp horizontal padding is part of the touch
    // target.
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Fixed 24 dp icon with a 6 dp gap above the small W500 label.
        CommonWidgets.CustomIcon(icon, size = 24, color = iconColor)
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = FontSize.small,
                color = textColor,
                fontWeight = FontWeight.W500
            )
        )
    }
}
