/*
 * ToastHost draws ToastManager's toasts in list order as a stack anchored to the bottom centre,
 * and each entry fades in or out as its isVisible flag changes. The toast type sets the background
 * colour and the icon, and tapping an entry asks ToastManager to dismiss it by id.
 */
package com.evdevex.bolddeskmobileSDK.utils

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

/** Shows the toasts of [ToastManager] at the bottom of the screen; a tap dismisses one. */
@Composable
fun ToastHost() {
    // The navigation bar inset is applied before the 16dp padding, so the stack sits above the
    // system navigation bar.
    Box(Modifier.fillMaxSize().navigationBarsPadding().padding(16.dp), contentAlignment = Alignment.BottomCenter) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ToastManager.toasts.value.forEach { toast ->
                key(toast.id) {
                    // The fade plays only while the toast is still in the list. The surrounding
                    // key ties this animation state to the toast id rather than its position, so
                    // removing an earlier toast does not move a fade onto another.
                    AnimatedVisibility(toast.isVisible, enter = fadeIn(), exit = fadeOut()) {
                        // Only Failure gets the error background, and Success and Warning share
                        // the normal toast colour.
                        val background = if (toast.type == ToastType.Failure) BoldDeskTheme.colors.errorToasterBackgroundColor
                        else BoldDeskTheme.colors.toasterBackgroundColor
                        // clickable comes before padding, so the whole rounded area, including its
                        // 12dp inset, responds to a tap.
                        Row(
                            Modifier.fillMaxWidth().background(background, RoundedCornerShape(8.dp))
                                .clickable { ToastManager.onManualDismiss(toast.id) }.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // This when is used as a value, so it must cover all three types, and
                            // a new ToastType needs an icon here before it compiles.
                            val glyph = when (toast.type) {
                                ToastType.Success -> CustomIcons.TICK_24
                                ToastType.Failure -> CustomIcons.ERROR
                                ToastType.Warning -> CustomIcons.WARNING
                            }
                            // Icon and text are white on either background.
                            CommonWidgets.CustomIcon(glyph, size = 18, color = Color.White)
                            Spacer(Modifier.width(8.dp))
                            Text(toast.message, color = Color.White, fontSize = FontSize.medium)
                        }
                    }
                }
            }
        }
    }
}
