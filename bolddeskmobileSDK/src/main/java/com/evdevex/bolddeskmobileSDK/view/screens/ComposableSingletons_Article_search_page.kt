/*
 * Builds small parts of the article search page: a dot-sized error badge whose content slot draws
 * nothing, and a search icon whose tint follows the text colour mode.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Badge
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

// Badge without content, so it is drawn as a plain dot.
@Composable
fun BadgeEmptyContent(rowScope: RowScope)
{

}

/**
 * Fixing the size at 6 dp keeps the badge a small error-coloured dot.
 */
@Composable
fun SmallErrorBadge(boxScope: BoxScope)
{

    Badge(
        modifier = Modifier.size(6.dp),
        containerColor = BoldDeskTheme.colors.errorColor,
        contentColor = BoldDeskTheme.colors.backgroundColor,
        content = { BadgeEmptyContent(this) }


    )



}

@Composable
fun ArticleSearchIcon(boxScope: BoxScope)

{
    // isTextDarkColor() true picks the app-bar light content colour, otherwise the primary icon
    // colour.
    val iconColor = if(isTextDarkColor()) BoldDeskTheme.colors.appbarLightContentColor
    else BoldDeskTheme.colors.iconPrimaryColor

    // Drawn at font size 20.
    CommonWidgets.CustomIcon(CustomIcons.FILTER, size = 20, color = iconColor)

}
