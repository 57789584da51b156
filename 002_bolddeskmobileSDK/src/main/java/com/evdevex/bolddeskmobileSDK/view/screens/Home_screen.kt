/*
 * Builds the help-center home screen from the dashboard content flow in BoldDeskSDKHome. Any
 * missing or blank server text is replaced with a localized string resource. The layout is a logo,
 * a greeting, two tappable cards and a bottom request button, all inside a Scaffold. The cards and
 * the button only call navController.navigate with fixed route strings, so the host navigation
 * graph must register those routes. BoxWithIconComponent and BottomComponent size themselves
 * through ResponsiveDeviceInfo: phones get full-width blocks, while other devices get narrower
 * blocks whose width depends on orientation.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.evdevex.bolddeskmobileSDK.BoldDeskSDKHome
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.NavigationDetails
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

@Composable
fun HomeScreenForMobile(navController: NavHostController) {
    val context = LocalContext.current
    // collectAsState subscribes to the flow, so each new dashboard value recomposes the screen and
    // re-runs every fallback below.
    val homeContent by BoldDeskSDKHome.homeDashboardContent.collectAsState()

    // Each label takes the server value only when it is non-null and not blank, so a headerName of
    // "  " shows R.string.welcomeText instead; the six labels that follow use the same rule.
    val headerName = homeContent.headerName?.takeIf { it.isNotBlank() } ?: stringResource(R.string.welcomeText)
    val headerDescription =
        homeContent.headerDescription?.takeIf { it.isNotBlank() } ?: stringResource(R.string.helpText)
    val kbHeader = homeContent.kbHeader?.takeIf { it.isNotBlank() } ?: stringResource(R.string.KbText)
    val kbDescription =
        homeContent.kbDescription?.takeIf { it.isNotBlank() } ?: stringResource(R.string.KbSubtitleText)
    val ticketHeader = homeContent.ticketHeader?.takeIf { it.isNotBlank() } ?: stringResource(R.string.ticketText)
    val ticketDescription =
        homeContent.ticketDescription?.takeIf { it.isNotBlank() } ?: stringResource(R.string.ticketSubtitleText)
    // This resolved text is passed down to BottomComponent rather than read there, so the button
    // follows the same fallback as the other labels.
    val submitButtonText =
        homeContent.submitButtonText?.takeIf { it.isNotBlank() } ?: stringResource(R.string.submitARequest)

    // navigationBarsPadding keeps the bottom bar clear of the system navigation bar. The back
    // action reaches the activity's dispatcher only when the context is a ComponentActivity;
    // otherwise the safe calls turn it into a no-op.
    Scaffold(
        modifier =
            Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
        topBar = {
            CommonAppBar(
                stringResource(R.string.helpCenter),
                {},
                false,
                onBackClick = { (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() },
                isElevated = true
            )
        },
        bottomBar = {
            BottomComponent(navController, submitButtonText)
        },
        containerColor = BoldDeskTheme.colors.backgroundColor
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 40dp top gap sits inside the Scaffold padding, so it is measured from below the
            // app bar.
            Spacer(modifier = Modifier.height(40.dp))
            val logoUrl = homeContent.logoUrl
            // A null or blank logoUrl loads the bundled drawable directly and never makes a
            // network request.
            if (logoUrl.isNullOrBlank()) {
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(R.drawable.bolddesk_logo)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.size(30.dp, 30.dp)
                )
            } else {
                // The remote request decodes through SvgDecoder and uses the bundled drawable both
                // while loading and on error, so the 30dp slot is never left empty.
                val request = ImageRequest.Builder(context)
                    .data(logoUrl)       // SVG URL
                    .decoderFactory(SvgDecoder.Factory())
                    .crossfade(true)
                    .placeholder(R.drawable.bolddesk_logo)   // local drawable fallback
                    .error(R.drawable.bolddesk_logo)
                    .build()
                AsyncImage(
                    model = request,
                    contentDescription = null,
                    modifier = Modifier.size(30.dp, 30.dp)
                )
            }
            // The greeting uses the larger semi-bold style, and the description below uses the
            // medium style, so the two read as a heading pair.
            Text(
                text = headerName,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSemiBoldColor,
                    fontSize = FontSize.large,
                    fontWeight = FontWeight.W600,
                    lineHeight = LineHeight.heightMD
                ),
                modifier = Modifier.padding(top = 14.dp, bottom = 6.dp)
            )
            Text(
                text = headerDescription,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textPrimaryColor,
                    fontSize = FontSize.medium,
                    fontWeight = FontWeight.W500,
                    lineHeight = LineHeight.heightSM
                )
            )
            Spacer(modifier = Modifier.size(16.dp))
            // The icon string is handed unchanged to CommonWidgets.CustomIcon, and the trailing
            // lambda becomes the whole card's click handler.
            BoxWithIconComponent(kbHeader, "\uE8CD", kbDescription, BoldDeskTheme.colors.purpleColor) {
                navController.navigate("kb_categories")
            }
            Spacer(modifier = Modifier.size(12.dp))
            // This card has the same layout as the knowledge-base card; only its texts, its color
            // and its route differ.
            BoxWithIconComponent(ticketHeader, "\uE854", ticketDescription, BoldDeskTheme.colors.greenColor) {
                navController.navigate("all_tickets")
            }
        }
    }
}

/**
 * Draws a bordered, rounded card with a colored 32dp icon tile on the left and a title over a
 * subtitle on the right, and calls callBack when any part of the card is tapped.
 */
@Composable
fun BoxWithIconComponent(
    contentTitle: String,
    iconData: String,
    subTitle: String,
    backGroundColor: Color,
    callBack: () -> Unit
) {
    val isMobile = ResponsiveDeviceInfo.isMobile()
    // Width fractions are 1 on phones, 0.55 on other devices in landscape and 0.75 in portrait.
    // The 12dp horizontal padding is applied before fillMaxWidth, so the fraction applies to what
    // remains: an 800dp landscape tablet gives (800 − 24) × 0.55 ≈ 427dp.
    val getWidthFraction = if (isMobile) 1f else if (ResponsiveDeviceInfo.isLandscape()) 0.55f else 0.75f
    // Modifier order matters here. clip comes before background and clickable, so both the fill
    // and the ripple follow the 8dp corners. The inner padding comes after clickable, so the
    // padded margin is also tappable.
    Box(modifier = Modifier
        .padding(horizontal = 12.dp)
        .fillMaxWidth(getWidthFraction)
        .border(1.dp, BoldDeskTheme.colors.borderSecondaryColor, RoundedCornerShape(8.dp))
        .clip(RoundedCornerShape(8.dp))
        .background(BoldDeskTheme.colors.primaryBackgroundColor)
        .clickable { callBack() }
        .padding(if (isMobile) 12.dp else 16.dp)
    ) {
        Row() {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(
                        color = backGroundColor,
                        RoundedCornerShape(6.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The glyph is tinted with the screen background color so that it contrasts with
                // the colored tile behind it.
                CommonWidgets.CustomIcon(
                    iconUnicode = iconData,
                    size = 16,
                    color = BoldDeskTheme.colors.backgroundColor
                )
            }
            Spacer(modifier = Modifier.size(12.dp))
            Column() {
                Text(
                    text = contentTitle,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textSecondaryColor,
                        fontSize = FontSize.medium,
                        fontWeight = FontWeight.W600,
                        lineHeight = LineHeight.heightSM
                    ),
                )
                // A 6dp gap separates the title from the subtitle; the subtitle uses the small,
                // tertiary-colored style.
                Spacer(modifier = Modifier.size(6.dp))
                Text(
                    text = subTitle,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textTertiaryColor,
                        fontSize = FontSize.small,
                        fontWeight = FontWeight.W400,
                        lineHeight = LineHeight.heightXS
                    ),
                )
            }
        }
    }
}

/**
 * Shows a centered prompt, a hint line and a fixed-height filled button whose route and sizing
 * depend on the device type, followed by a bottom gap.
 */
@Composable
fun BottomComponent(navController: NavHostController, submitButtonText: String) {
    val isMobile = ResponsiveDeviceInfo.isMobile()
    // containerSize is in pixels and is converted with the current density; a 1080px-wide window
    // at density 2.625 gives about 411dp.
    val screenWidth = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
    // targetWidth is the window width times this fraction: 411dp × 1 on a phone.
    val getWidthFraction = if (isMobile) 1f else if (ResponsiveDeviceInfo.isLandscape()) 0.28f else 0.48f
    val targetWidth = screenWidth * getWidthFraction
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.queryText),
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = FontSize.medium,
                fontWeight = FontWeight.W600,
                lineHeight = LineHeight.heightSM
            ),
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.size(6.dp))
        Text(
            text = stringResource(R.string.bottomText),
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textTertiaryColor,
                fontSize = FontSize.small,
                fontWeight = FontWeight.W400,
                lineHeight = LineHeight.heightXS
            ),
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.size(16.dp))
        // On phones the button is given targetWidth and then padded 30dp on each side, which
        // leaves about 351dp of button on a 411dp window. The tap navigates to "create_ticket".
        if (isMobile) {
            GetFilledButton(
                buttonContent = submitButtonText,
                modifier = Modifier
                    .width(targetWidth)
                    .padding(horizontal = 30.dp),
                buttonHeight = 32.dp,
                onClick = {
                    navController.navigate("create_ticket")
                }
            )
        } else {
            // On other devices the button's width comes from its own content plus the 30dp
            // padding, and the tap opens the "createTicketDialog" route.
            GetFilledButton(
                buttonContent = submitButtonText,
                modifier = Modifier.padding(horizontal = 30.dp),
                buttonHeight = 32.dp,
                onClick = {
                    navController.navigate("createTicketDialog")
                }
            )
        }
        // The trailing gap is 56dp when NavigationDetails.gestureModeEnabled is true and 20dp
        // otherwise.
        Spacer(
            modifier = Modifier.size(
                if (NavigationDetails.gestureModeEnabled) 56.dp else 20.dp
            )
        )
    }
}
