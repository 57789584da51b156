/*
 * Holds icons as ImageVector values, two taken from Material icons and one built from path data.
 */
package com.evdevex.bolddeskmobileSDK.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

object BoldDeskIcons {
    object CutomerIcons {
        val MenuVertical: ImageVector = Icons.Filled.MoreVert
        val DeleteOutline: ImageVector = Icons.Outlined.Delete
        /**
         * Default size is 24dp square over a 24 by 24 viewport, so path units map one to one onto
         * dp, and the fill is black.
         */
        val download: ImageVector = ImageVector.Builder("Download", 24.dp, 24.dp, 24f, 24f)
            .addPath(addPathNodes("M19,9h-4V3H9v6H5l7,7 7,-7zM5,18v2h14v-2H5z"), fill = SolidColor(Color.Black)).build()
    }
}
