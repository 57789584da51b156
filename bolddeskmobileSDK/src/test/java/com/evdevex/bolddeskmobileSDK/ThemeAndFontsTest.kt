/*
 * Checks that the host setters on BoldDeskSDK and BoldDeskSDKHome, and the global ToastManager,
 * change what the SDK's screens read. Theme and font values are read through composed, which runs
 * one short-lived composition inside BoldDeskAndroidTheme and returns what its block read. These
 * settings live in global objects, so restore resets the colours, theme and font scaling after
 * every test. Each composed call builds a fresh composition, so it sees the settings as they stand
 * at that moment.
 */
package com.evdevex.bolddeskmobileSDK

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskAndroidTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.customDarkColorScheme
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontFamilyConfig
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.utils.fonts.interFontFamily
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.EmptyCoroutineContext

/** The host's theme and font calls, read back through the SDK theme as a screen composes it. */
@RunWith(RobolectricTestRunner::class)
class ThemeAndFontsTest {

    /**
     * Composition needs an applier, but these checks only read composition locals, so every node
     * operation here does nothing and no tree is built.
     */
    private object NoNodes : AbstractApplier<Unit>(Unit) {
        override fun insertTopDown(index: Int, instance: Unit) {}
        override fun insertBottomUp(index: Int, instance: Unit) {}
        override fun remove(index: Int, count: Int) {}
        override fun move(from: Int, to: Int, count: Int) {}
        override fun onClear() {}
    }

    /** Composes [block] once inside the SDK theme at the given system font scale and returns what it read. */
    private fun <T> composed(fontScale: Float = 1f, block: @Composable () -> T): T {
        var result: T? = null
        // The Recomposer is never started, so only the initial composition that setContent runs
        // takes place, and that is when result is set.
        val composition = Composition(NoNodes, Recomposer(EmptyCoroutineContext))
        composition.setContent {
            // Density 1 with the requested fontScale is the system font scale the theme sees.
            CompositionLocalProvider(LocalDensity provides Density(1f, fontScale)) { BoldDeskAndroidTheme { result = block() } }
        }
        // Disposed right after the read, so a later call composes afresh with the current
        // settings.
        composition.dispose()
        @Suppress("UNCHECKED_CAST") return result as T
    }

    @After
    fun restore() {
        // These are the same colours the first test expects as fallbacks; without this reset the
        // global settings would carry into the next test.
        BoldDeskSDK.applyTheme("#7F56D9", "#FFFFFF")
        BoldDeskSDK.setPreferredTheme(SDKTheme.LIGHT)
        BoldDeskSDK.setSystemFontScalingEnabled(false)
    }

    @Test
    fun applyThemeRecoloursTheScreensAndFallsBackOnBadHex() {
        // Accepts #RRGGBB and a bare AARRGGBB string alike: ff00aa00 gives alpha FF and green AA.
        BoldDeskSDK.applyTheme("#1E88E5", "ff00aa00")
        val colors = composed { BoldDeskTheme.colors }
        assertEquals(Color(0xFF1E88E5), colors.primaryColor)
        assertEquals(Color(0xFF00AA00), colors.accentColor)
        // A colour name and a five-digit hex are both rejected and fall back to the defaults, not
        // to the earlier 1E88E5.
        BoldDeskSDK.applyTheme("blue", "#12345")
        assertEquals(Color(0xFF7F56D9), composed { BoldDeskTheme.colors.primaryColor })
        assertEquals(Color.White, composed { BoldDeskTheme.colors.accentColor })
    }

    @Test
    fun preferredThemeSwitchesDarkAndLight() {
        // Sets the property directly; the switch back below uses setPreferredTheme, and both
        // routes move AppCompat's default night mode.
        BoldDeskSDK.theme = SDKTheme.DARK
        assertEquals(customDarkColorScheme, composed { BoldDeskTheme.colors })
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        BoldDeskSDK.setPreferredTheme(SDKTheme.LIGHT)
        assertNotEquals(customDarkColorScheme, composed { BoldDeskTheme.colors })
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun fontScalingAndCustomFontsReachTheText() {
        // System font scale 2: sizes are divided back unless the host lets system scaling apply.
        assertEquals(7.sp, composed(2f) { FontSize.medium })
        // At scale 2 the 14 sp medium size becomes 14 / 2 = 7 sp, which the system doubles back to
        // 14; a 9 sp line height likewise shows as 18.
        assertEquals(9.sp, composed(2f) { LineHeight.heightXS })
        BoldDeskSDK.setSystemFontScalingEnabled(true)
        // With scaling allowed the size stays at 14 sp and the system's factor of 2 applies on
        // top.
        assertEquals(14.sp, composed(2f) { FontSize.medium })

        assertEquals(interFontFamily, composed { MaterialTheme.typography.bodyMedium.fontFamily })
        // One resource fills all four arguments, so the check holds whichever one labelSmall uses.
        BoldDeskSDK.applyCustomFontFamily(R.font.inter_bold, R.font.inter_bold, R.font.inter_bold, R.font.inter_bold)
        val family = composed { MaterialTheme.typography.labelSmall.fontFamily }
        assertNotEquals(interFontFamily, family)
        // The typography follows FontFamilyConfig's current family instead of keeping Inter.
        assertEquals(FontFamilyConfig.getConfiguredFontFamily(), family)
    }

    @Test
    fun homeDashboardTextsAndLogoKeepEachOther() {
        BoldDeskSDKHome.setHeaderLogo("https://cdn.test/logo.png")
        BoldDeskSDKHome.setHomeDashboardContent(headerName = "Help", kbTitle = "Guides", appBarTitle = "Support")
        val content = BoldDeskSDKHome.homeDashboardContent.value
        assertEquals(listOf("Help", "Guides", "Support", "https://cdn.test/logo.png"),
            listOf(content.headerName, content.kbTitle, content.appBarTitle, content.logoUrl))
        // With no argument the logo goes back to null while the texts set above stay.
        BoldDeskSDKHome.setHeaderLogo()
        assertEquals("Help", BoldDeskSDKHome.homeDashboardContent.value.headerName)
        assertEquals(null, BoldDeskSDKHome.homeDashboardContent.value.logoUrl)
    }

    @Test
    fun toastsQueueAndDismiss() {
        ToastManager.show("Saved", ToastType.Success)
        // ToastManager is global and may still hold toasts from earlier tests, so the newest one
        // is taken as the last.
        val toast = ToastManager.toasts.value.last()
        assertEquals("Saved" to ToastType.Success, toast.message to toast.type)
        ToastManager.onManualDismiss(toast.id)
        // A manual dismiss keeps the toast in the list, present exactly once by id, and only hides
        // it.
        assertEquals(false, ToastManager.toasts.value.single { it.id == toast.id }.isVisible)
    }
}
