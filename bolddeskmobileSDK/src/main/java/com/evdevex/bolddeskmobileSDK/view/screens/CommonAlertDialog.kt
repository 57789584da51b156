/*
 * Renders a stateless confirmation body whose outcome goes back through onResult, so the caller
 * alone decides what true or false does, including closing the dialog.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton

// Confirmation body for a dialog: title, message, detail line, then Cancel (false) and the
// confirming action (true; a red Delete when isDelete). On mobile the buttons share the width.
@Composable
fun CommonAlertDialog(
    onResult: (Boolean) -> Unit,
    isMobileResponsive: Boolean,
    title: String,
    body: String,
    content: String,
    isDelete: Boolean
) {
    Column(modifier = Modifier.padding(vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.W600, color = BoldDeskTheme.colors.textSemiBoldColor)
        Text(body, style = MaterialTheme.typography.bodyMedium, color = BoldDeskTheme.colors.textSecondaryColor)
        // An empty content string drops the detail line entirely, and spacedBy adds no 8dp gap for
        // a child that is absent.
        if (content.isNotEmpty()) Text(content, style = MaterialTheme.typography.bodySmall, color = BoldDeskTheme.colors.textTertiaryColor)
        // Alignment.End pushes the buttons to the right edge when they keep their natural width.
        // With weights they fill the row, so the alignment has no visible effect.
        Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp, androidx.compose.ui.Alignment.End)) {
            // On mobile each button gets weight 1f, so the two split the width left after the 12dp
            // gap equally.
            val buttonModifier = if (isMobileResponsive) Modifier.weight(1f) else Modifier
            GetOutlinedButton(stringResource(R.string.cancel), { onResult(false) }, buttonModifier)
            // isDelete alone switches both the label and the error background. Otherwise null is
            // passed as the background.
            GetFilledButton(
                stringResource(if (isDelete) R.string.deleteText else R.string.ok), { onResult(true) }, buttonModifier,
                backgroundColor = if (isDelete) BoldDeskTheme.colors.errorColor else null
            )
        }
    }
}
