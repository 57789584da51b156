/*
 * Builds a shared top app bar. It has a one-line title, an optional one-line subtitle, an optional
 * leading back button, and a trailing row of optional actions. Text and icon colors depend on one
 * isTextDarkColor check, and sizes and paddings depend on ResponsiveDeviceInfo.isMobile; both are
 * read once per composition. The trailing actions always appear in a fixed order: a component
 * placed on the left, then search, then the extra icon, then a component placed on the right. Each
 * action's end padding depends on which of the other actions are present. Callbacks run only on
 * tap, and a null callback leaves the control visible but makes the tap do nothing.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * additionalComponent is drawn only when it is non-null. additionalWidgetOnLeft decides whether it
 * comes before the search icon or after every other action.
 */
@Composable
fun CommonAppBar(
    title : String,
    searchCallBack : (() -> Unit)? = null,
    showSearchIcon : Boolean = false,
    additionalIconData : String? = null,
    additionalComponent: (@Composable () -> Unit)? = null,
    backNavigation : (() -> Unit)? = null,
    additionalIconCallback: (() -> Unit)? = null,
    showBackNavigationButton : Boolean = true,
    additionalWidgetOnLeft : Boolean = false,
    subtitle : String? = null
){

    // When this is true, the title, subtitle and icons all use appbarLightContentColor so they
    // stand out against primaryColor.
    val isDarkColor = isTextDarkColor()
    val isMobile = ResponsiveDeviceInfo.isMobile()
    Surface(
        shadowElevation = 1.dp
    ) {
        TopAppBar(
            title = {
                Column(modifier = Modifier.height(IntrinsicSize.Min)) {
                    // Phones get the medium title size and other devices get xlarge.
                    val titleFontSize = if(isMobile) FontSize.medium else FontSize.xlarge
                    // The dark-text flag takes priority. Otherwise phones use textSecondaryColor
                    // and larger screens use textSemiBoldColor.
                    val titleColor = if(isDarkColor) BoldDeskTheme.colors.appbarLightContentColor else if(isMobile) BoldDeskTheme.colors.textSecondaryColor else BoldDeskTheme.colors.textSemiBoldColor
                    val titleStyle = MaterialTheme.typography.labelSmall.copy(
                        color = titleColor,
                        fontSize = titleFontSize,
                        fontWeight = FontWeight.W600,
                    )
                    // Setting softWrap to false with maxLines 1 keeps a long title on one
                    // ellipsized line, so the column's intrinsic height stays within the bar.
                    Text(
                        text = title,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = titleStyle,
                    )
                    // A subtitle that is only whitespace, such as "   ", counts as absent, so
                    // neither the 4dp gap nor the subtitle text is drawn.
                    if(subtitle != null && subtitle.trim().isNotEmpty()){
                        Spacer(modifier = Modifier.size(4.dp))
                    }
                    if(subtitle != null && subtitle.trim().isNotEmpty()) {
                        // The subtitle is always FontSize.small with a lighter weight than the
                        // title. Its fallback color is textTertiaryColor.
                        val subtitleColor = if(isDarkColor) BoldDeskTheme.colors.appbarLightContentColor else BoldDeskTheme.colors.textTertiaryColor
                        val style = MaterialTheme.typography.labelSmall.copy(
                            color = subtitleColor,
                            fontSize = FontSize.small,
                            fontWeight = FontWeight.W500,
                        )
                        Text(
                            text = subtitle,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                            style = style,
                        )
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .background(BoldDeskTheme.colors.primaryColor)
                .statusBarsPadding(),
            navigationIcon = {
                if(showBackNavigationButton) {
                    // Padding is applied before the clip, so the circular clip and the click area
                    // cover only the icon box and not the padding.
                    Box(modifier = Modifier
                        .padding(start = 10.dp, top = 1.dp, end = 2.5.dp)
                        .clip(CircleShape)
                        .clickable {
                            // If backNavigation is null, the button still shows, but tapping it
                            // has no effect.
                            backNavigation?.invoke()
                        },
                        contentAlignment = Alignment.Center
                    ){
                        // Icon size follows the device type: 24 on phones and 26 on larger
                        // screens. The modifier size and the size argument are kept equal.
                        CommonWidgets.CustomIcon(
                            data = CustomIcons.CHEVRON_LEFT,
                            modifier = Modifier.size(if(isMobile) 24.dp else 26.dp),
                            size = if(isMobile) 24 else 26,
                            color = if(isDarkColor) BoldDeskTheme.colors.appbarLightContentColor else BoldDeskTheme.colors.textSecondaryColor
                        )
                    }
                }
            },
            actions = {
                if(additionalComponent != null && additionalWidgetOnLeft) {
                    // This is the left-placed component. Its end padding is 12dp when a search
                    // icon follows it; otherwise it is 18dp on larger screens or 10dp on phones.
                    Box(
                        modifier = Modifier.padding(end = if(showSearchIcon) 12.dp else if(!isMobile) 18.dp else 10.dp)
                    ) {
                        additionalComponent()
                    }
                }
                if(showSearchIcon) {
                    // For example, on a phone with no component and no extra icon, this is true,
                    // so search gets 12dp of end padding and a 34dp button. If either extra item
                    // is present, the padding drops to 4dp and the button grows to 36dp. Larger
                    // screens always use 18dp.
                    val isOnlySearchVisible = additionalComponent == null && additionalIconData == null
                    Box(modifier = Modifier.padding(end = if(isMobile && isOnlySearchVisible) 12.dp else if(!isMobile) 18.dp else 4.dp)) {
                        IconButton(
                            onClick = {searchCallBack?.invoke()},
                            modifier = Modifier.size(if(isOnlySearchVisible) 34.dp else 36.dp)
                        ) {
                            CommonWidgets.CustomIcon(
                                data = CustomIcons.SEARCH,
                                modifier = Modifier.size(20.dp),
                                size = 20,
                                color = if(isDarkColor) BoldDeskTheme.colors.appbarLightContentColor else BoldDeskTheme.colors.iconPrimaryColor
                            )
                        }
                    }
                }
                if(additionalIconData != null) {
                    // The extra icon gets 20dp of end padding only when it is the sole trailing
                    // action. A component on either side, or a search icon, reduces this to 10dp.
                    Box(modifier = Modifier.padding(end = if(additionalComponent != null || showSearchIcon) 10.dp else 20.dp)) {
                        IconButton(
                            onClick = {additionalIconCallback?.invoke()},
                            modifier = Modifier.size(36.dp)
                        ) {
                            CommonWidgets.CustomIcon(
                                data = additionalIconData,
                                modifier = Modifier.size(20.dp),
                                size = 20,
                                color = if(isDarkColor) BoldDeskTheme.colors.appbarLightContentColor else BoldDeskTheme.colors.iconPrimaryColor
                            )
                        }
                    }
                }
                if(additionalComponent != null && !additionalWidgetOnLeft) {
                    // This is the right-placed component, which is the last action. Its end
                    // padding is 10dp on phones or whenever search is shown, and 18dp otherwise.
                    Box(
                        modifier = Modifier.padding(end = if(showSearchIcon) 10.dp else if(!isMobile) 18.dp else 10.dp)
                    ) {
                        additionalComponent()
                    }
                }
            },
            expandedHeight = 60.dp,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = BoldDeskTheme.colors.primaryColor,
            )
        )
    }
}
