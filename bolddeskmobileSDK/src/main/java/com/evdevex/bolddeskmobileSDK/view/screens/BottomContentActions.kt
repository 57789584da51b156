/*
 * Builds the ticket details bottom action row and provides small accessors over Compose
 * MutableState holders for the title's text layout result and a tooltip's visibility flag. The row
 * owns no state and only forwards button taps to the callbacks passed in. The accessors just read
 * or write the holder's value, so composables reading that value recompose after a setter changes
 * it.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.FilledButtonWithIcon
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

// Card content of the bottom bar: reply button, a vertical divider and the close ticket button.
@Composable
internal fun ColumnScope.BottomContentActions(
    replyCallback: () -> Unit,
    closeTicketCallback: () -> Unit
) {
    // The background is applied before the padding, so the 12dp inset is filled with the primary
    // background colour. IntrinsicSize.Min sizes the row's height from its children's minimum
    // intrinsic heights.
    Row(
        modifier = Modifier
            .background(color = BoldDeskTheme.colors.primaryBackgroundColor)
            .padding(12.dp)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f, fill = false) caps the button at an equal share of the width left over, but
        // lets it shrink to its content when the label is shorter.
        FilledButtonWithIcon(
            title = stringResource(R.string.replyText),
            iconData = CustomIcons.REPLY_LINE,
            onClick = { replyCallback() },
            modifier = Modifier.weight(1f, fill = false),
            buttonHeight = 32.dp,
            iconOnRight = false,
            contentPadding = PaddingValues(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 0.dp)
        )
        // The divider reserves 12dp on each side and is drawn 30dp high, 2dp shorter than the 32dp
        // buttons.
        VerticalDivider(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 0.dp)
                .height(30.dp),
            thickness = 1.dp,
            color = BoldDeskTheme.colors.borderSecondaryColor
        )
        // This button has the same weight as the reply button, so when both labels are long,
        // neither takes more than half of the width that remains after the divider.
        GetOutlinedButton(
            title = stringResource(R.string.closeTicket),
            onClick = { closeTicketCallback() },
            modifier = Modifier.weight(1f, fill = false),
            buttonHeight = 32.dp,
            contentPadding = PaddingValues(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 0.dp)
        )
    }
}

// Reads the last text layout result kept by TitleComponent.
private fun getTitleTextLayoutResult(textLayoutResult: MutableState<TextLayoutResult>): TextLayoutResult {
    return textLayoutResult.value
}

// Stores the text layout result kept by TitleComponent.
private fun setTitleTextLayoutResult(textLayoutResult: MutableState<TextLayoutResult>, result: TextLayoutResult) {
    textLayoutResult.value = result
}

// onTextLayout handler of the title text.
private fun onTitleLayoutResult(
    textLayoutResult: MutableState<TextLayoutResult>,
    layoutResult: TextLayoutResult
) {
    // Each new layout replaces the stored result; nothing is merged or compared.
    setTitleTextLayoutResult(textLayoutResult, layoutResult)
}

internal fun getIsTooltipVisible(is_TooltipVisible: MutableState<Boolean>): Boolean {
    // Reading value during composition subscribes the caller to later writes made through
    // setIsTooltipVisible.
    return is_TooltipVisible.value
}

internal fun setIsTooltipVisible(is_TooltipVisible: MutableState<Boolean>, tooltipvisible: Boolean) {
    is_TooltipVisible.value = tooltipvisible
}
