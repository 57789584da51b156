/*
 * Shared Compose building blocks styled with BoldDeskTheme colours and FontSize, plus three non-UI
 * helpers: colour parsing, an ownership check and a clipboard copy. Most widgets draw their icons
 * by calling CustomIcon, so a change to its sizing affects chips, rows, banners, tooltips and
 * search. The widgets are stateless except CustomSearchField, which keeps its own text, and
 * GetTooltipWidget, which keeps tooltip state and a coroutine scope. Callers supply the callbacks,
 * and no widget here dismisses or navigates by itself.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.customIconFontFamily
import kotlinx.coroutines.launch

/** Widgets shared by the screens; icons are glyphs of the custom icon font (see CustomIcons). */
object CommonWidgets {

    /** Parses "#RRGGBB" or "#AARRGGBB"; null when the text is no such colour. */
    fun hexToColor(hex: String): Color? {
        // Surrounding spaces and one leading '#' are removed before parsing.
        val digits = hex.trim().removePrefix("#")
        // The whole string must parse as hex and have six or eight digits. "#12345" has five, so
        // the result is null.
        val value = digits.toLongOrNull(16)?.takeIf { digits.length == 6 || digits.length == 8 } ?: return null
        // Six digits get a full alpha byte: "#3366CC" becomes 0xFF3366CC. Eight digits are taken
        // as ARGB as written, so "#80FF0000" is half-transparent red.
        return Color(if (digits.length == 6) value or 0xFF000000 else value)
    }

    /** Draws one icon-font glyph [size] dp high, whatever the system font scale. */
    @Composable
    fun CustomIcon(data: String, modifier: Modifier = Modifier, size: Int = 20, color: Color = BoldDeskTheme.colors.iconPrimaryColor) {
        // Converting dp to sp through the density cancels the user's font scale, so the glyph is
        // always size dp tall.
        val fontSize = with(LocalDensity.current) { size.dp.toSp() }
        // Setting lineHeight equal to fontSize removes extra line spacing, so the glyph's box
        // matches the requested size.
        Text(data, modifier, style = TextStyle(color = color, fontSize = fontSize, fontFamily = customIconFontFamily, lineHeight = fontSize))
    }

    /** An info icon whose tap shows [content] in a plain tooltip. */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun GetTooltipWidget(content: String) {
        // Showing the tooltip is a suspending call, which is why a coroutine scope is remembered
        // alongside the state.
        val state = rememberTooltipState()
        val scope = rememberCoroutineScope()
        TooltipBox(
            positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Above),
            tooltip = { PlainTooltip { Text(content, fontSize = FontSize.small) } },
            state = state
        ) {
            // A tap launches showTooltip in the remembered scope rather than in the click callback
            // itself.
            CustomIcon(CustomIcons.INFO, Modifier.padding(start = 4.dp).clickable { scope.launch { showTooltip(state) } }, 14, BoldDeskTheme.colors.textTertiaryColor)
        }
    }

    /**
     * A pill-shaped label. The outer end and bottom padding lies outside the background and so
     * separates neighbouring chips. With the default onRemove, the close glyph is shown but its
     * click does nothing.
     */
    @Composable
    fun SelectedOptionChip(text: String, onRemove: () -> Unit = {}, removeIcon: Boolean = true) {
        Row(
            Modifier.padding(end = 6.dp, bottom = 6.dp).background(BoldDeskTheme.colors.buttonSecondaryColor, RoundedCornerShape(16.dp))
                .padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Long names stay on one line and end with an ellipsis.
            Text(text, color = BoldDeskTheme.colors.textSecondaryColor, fontSize = FontSize.medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (removeIcon) CustomIcon(CustomIcons.CLOSE, Modifier.padding(start = 6.dp).clickable { onRemove() }, 14, BoldDeskTheme.colors.textTertiaryColor)
        }
    }

    /** The top of a bottom sheet: a grab bar, and a close button that calls [onDismiss]. */
    @Composable
    fun BottomSheetDragHandle(onDismiss: () -> Unit) {
        // The 14dp end padding keeps the close button off the edge, while the 36×4dp bar is
        // centred at the top.
        Box(Modifier.fillMaxWidth().padding(top = 10.dp, end = 14.dp)) {
            Box(Modifier.align(Alignment.TopCenter).size(36.dp, 4.dp).background(BoldDeskTheme.colors.dividerColor, CircleShape))
            Box(Modifier.align(Alignment.TopEnd).padding(top = 4.dp).clickable { onDismiss() }) {
                CommonWidgetsSingletons.bottomSheetCloseIcon()
            }
        }
    }

    /** A close button at the end of a dialog-style sheet. */
    @Composable
    fun CustomDialogSheetDragHandle(onClick: () -> Unit, modifier: Modifier = Modifier) {
        // The caller's modifier sizes the outer Box, and CenterEnd pushes the close icon to its
        // end.
        Box(modifier, contentAlignment = Alignment.CenterEnd) {
            Box(Modifier.clickable { onClick() }) { CommonWidgetsSingletons.dialogSheetCloseIcon() }
        }
    }

    /**
     * dragHandle = null removes Material's default handle, so any handle, such as
     * BottomSheetDragHandle, must be placed inside content.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun BuildBottomSheet(onDismiss: () -> Unit, content: @Composable () -> Unit) {
        ModalBottomSheet(onDismissRequest = onDismiss, containerColor = BoldDeskTheme.colors.backgroundColor, dragHandle = null) { content() }
    }

    /** A search box that reports every edit through [onTextChange]. */
    @Composable
    fun CustomSearchField(hintText: String, onTextChange: (String) -> Unit) {
        // The text starts empty and lives only here. The parent learns of edits through
        // onTextChange but cannot set or clear the field.
        var text by remember { mutableStateOf("") }
        OutlinedTextField(
            value = text,
            onValueChange = { text = it; onTextChange(it) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
            placeholder = { Text(hintText, color = BoldDeskTheme.colors.textPlaceHolderColor, fontSize = FontSize.medium) },
            leadingIcon = { CustomIcon(CustomIcons.SEARCH, size = 18, color = BoldDeskTheme.colors.textTertiaryColor) },
            singleLine = true,
            shape = RoundedCornerShape(8.dp),
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = BoldDeskTheme.colors.textPrimaryColor, fontSize = FontSize.medium),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = BoldDeskTheme.colors.accentColor, unfocusedBorderColor = BoldDeskTheme.colors.borderSecondaryColor,
                cursorColor = BoldDeskTheme.colors.accentColor
            )
        )
    }

    /**
     * Draws a determinate ring. Material expects progress from 0 to 1, and the track shows the
     * unfilled part.
     */
    @Composable
    fun CircularProgressBar(progress: Float, size: Dp, strokeWidth: Dp) {
        CircularProgressIndicator(
            progress = { progress }, modifier = Modifier.size(size), strokeWidth = strokeWidth,
            color = BoldDeskTheme.colors.accentColor, trackColor = BoldDeskTheme.colors.borderSecondaryColor
        )
    }

    @Composable
    fun LoadingIndicator() {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(32.dp), color = BoldDeskTheme.colors.accentColor, strokeWidth = 3.dp)
        }
    }

    /** A round avatar showing [text] (initials) on [color]. */
    @Composable
    fun GetCircleAvatar(text: String, color: Color) {
        // Shows at most the first two characters, uppercased ("john" gives "JO"). When
        // isTextDarkColor(color) is true the text uses appbarLightContentColor, otherwise
        // textPrimaryColor.
        Box(Modifier.size(32.dp).background(color, CircleShape), contentAlignment = Alignment.Center) {
            Text(
                text.take(2).uppercase(), fontSize = FontSize.small, fontWeight = FontWeight.W600,
                color = if (isTextDarkColor(color)) BoldDeskTheme.colors.appbarLightContentColor else BoldDeskTheme.colors.textPrimaryColor
            )
        }
    }

    /** One row of an article list: folder or article glyph, the title and a chevron. */
    @Composable
    fun ArticleWidget(title: String, onClick: () -> Unit, isFolder: Boolean = false, horizontalPadding: Dp? = null) {
        // A null horizontalPadding falls back to 16dp. Because clickable comes before padding, the
        // padded area is tappable too.
        Row(
            Modifier.fillMaxWidth().clickable { onClick() }.padding(horizontal = horizontalPadding ?: 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CustomIcon(if (isFolder) CustomIcons.FOLDER else CustomIcons.FILE_TEXT, size = 18, color = BoldDeskTheme.colors.textTertiaryColor)
            Spacer(Modifier.width(12.dp))
            Text(
                title, Modifier.weight(1f), color = BoldDeskTheme.colors.textSecondaryColor, fontSize = FontSize.medium,
                fontWeight = FontWeight.W500, maxLines = 2, overflow = TextOverflow.Ellipsis
            )
            CustomIcon(CustomIcons.CHEVRON_RIGHT, size = 16, color = BoldDeskTheme.colors.textTertiaryColor)
        }
    }

    /** A dashed rounded outline [thickness] px thick, dashes and gaps [intervals] px long. */
    @Composable
    fun DottedBorder(modifier: Modifier = Modifier, color: Color, thickness: Float, intervals: Float, corner: Float) {
        // The Canvas height is the stroke thickness converted from px to dp: thickness 2f at
        // density 2 gives 1dp. The width comes from the caller's modifier.
        val height = with(LocalDensity.current) { thickness.toDp() }
        // The rounded rectangle spans the whole Canvas. The same interval is used for dash and
        // gap, so intervals 6f gives 6px dashes separated by 6px gaps.
        Canvas(modifier.height(height)) {
            drawRoundRect(
                color, cornerRadius = CornerRadius(corner),
                style = Stroke(thickness, pathEffect = PathEffect.dashPathEffect(floatArrayOf(intervals, intervals)))
            )
        }
    }

    @Composable
    fun SvgImageLoader(imageUrl: String?) {
        // The Android context is needed to build the Coil ImageRequest.
        val context = androidx.compose.ui.platform.LocalContext.current
        // SvgDecoder lets Coil decode SVG images. A null content description keeps this 24dp image
        // out of accessibility announcements.
        AsyncImage(
            model = ImageRequest.Builder(context).data(imageUrl).decoderFactory(SvgDecoder.Factory()).build(),
            contentDescription = null, modifier = Modifier.size(24.dp)
        )
    }

    @Composable
    fun PoweredByFooterWidget() {
        // The text and the 14dp-tall logo are centred together as one group.
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.poweredByText), color = BoldDeskTheme.colors.textTertiaryColor, fontSize = FontSize.small)
            Spacer(Modifier.width(4.dp))
            Image(painterResource(R.drawable.bolddesk_logo), contentDescription = null, modifier = Modifier.height(14.dp))
        }
    }

    /** Tells an anonymous user that replies go to the email address or phone number given. */
    @Composable
    fun EmailAndPhoneNumberInfoBanner() {
        // The modifier order matters: the outer 12dp padding is a margin, the background and
        // border then follow the rounded shape, and the inner 12dp padding spaces the content from
        // the border.
        Row(
            Modifier.fillMaxWidth().padding(12.dp).background(BoldDeskTheme.colors.infoBannerColor, RoundedCornerShape(8.dp))
                .border(1.dp, BoldDeskTheme.colors.infoBannerIconColor.copy(alpha = 0.3f), RoundedCornerShape(8.dp)).padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CustomIcon(CustomIcons.INFO, size = 18, color = BoldDeskTheme.colors.infoBannerIconColor)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.emailAndPhoneInfoText), color = BoldDeskTheme.colors.textSecondaryColor, fontSize = FontSize.medium)
        }
    }

    /** Asks whether to drop unsaved changes. */
    @Composable
    fun DiscardAlertDialog(onDiscard: () -> Unit, onCancel: () -> Unit) {
        // A tap outside the dialog or the back button calls onCancel, the same as the Cancel
        // button.
        AlertDialog(
            onDismissRequest = onCancel,
            title = CommonWidgetsSingletons.discardTitle,
            text = CommonWidgetsSingletons.discardMessage,
            confirmButton = { TextButton(onDiscard) { Text(stringResource(R.string.discard), color = BoldDeskTheme.colors.errorColor) } },
            dismissButton = { TextButton(onCancel) { Text(stringResource(R.string.cancel), color = BoldDeskTheme.colors.textSecondaryColor) } },
            containerColor = BoldDeskTheme.colors.dialogForegroundColor
        )
    }

    /** True when the signed-in user wrote the message (userId), so they may delete it. */
    fun checkHasDeletePermission(userId: Int?): Boolean = userId != null && userId == UserInfoManager.userInfo?.userId

    /**
     * Replaces the current primary clip with plain text labelled "text".
     */
    fun copyTextToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
