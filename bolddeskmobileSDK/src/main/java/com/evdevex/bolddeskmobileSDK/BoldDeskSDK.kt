/*
 * Acts as the SDK's public entry point as one shared object: host apps call it to set colors,
 * fonts, theme and logging, and to open SDK screens. The screen-opening methods build an Intent
 * for MainActivity with a start-destination string extra, so the activity's navigation decides
 * what is shown. On tablets, ticket creation uses a dialog activity instead. The SDK activity
 * hands its NavController in through initNavController and removes it with clearNavController.
 * Push handling posts a notification whose tap opens the host app and then an SDK screen.
 */
package com.evdevex.bolddeskmobileSDK

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.business_logic.LoginBL
import com.evdevex.bolddeskmobileSDK.business_logic.NotificationBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.AppFontResourceIds
import com.evdevex.bolddeskmobileSDK.models.ChatConfiguration
import com.evdevex.bolddeskmobileSDK.models.CreateTicketResponse
import com.evdevex.bolddeskmobileSDK.models.InitializeApiModel
import com.evdevex.bolddeskmobileSDK.models.TokenResponseModel
import com.evdevex.bolddeskmobileSDK.services.HttpClientService
import com.evdevex.bolddeskmobileSDK.ui.theme.ThemeManager
import com.evdevex.bolddeskmobileSDK.ui.theme.ThemePreference
import com.evdevex.bolddeskmobileSDK.ui.theme.updateCustomLightColorScheme
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import com.evdevex.bolddeskmobileSDK.utils.SharedPreferenceHelper
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontFamilyConfig
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.logging.HttpLoggingInterceptor

object BoldDeskSDK {

    /**
     * Holds the activity's NavController between initNavController and clearNavController and is
     * null while none is set; the lint suppression covers keeping this controller in a static
     * field.
     */
    @SuppressLint("StaticFieldLeak")
    private var internalNavController: NavController? = null
    private var isMobile: Boolean = true

    /**
     * Callbacks waiting for a NavController: initNavController runs each with the new controller
     * in insertion order and then empties the list, so each runs at most once.
     */
    private val onSdkReadyActions = mutableListOf<(NavController) -> Unit>()
    private var loggingEnabled: Boolean = false
    private var applySystemFontScaling: Boolean = false

    /**
     * Set by the chat SDK when it hosts these screens; null otherwise.
     */
    var chatData: ChatConfiguration? = null

    val isFromChatSDK: Boolean
        get() = chatData?.isFromChatSDK == true

    /**
     * Lets chat-SDK calls carry the user's bearer token; ordinary calls always carry it.
     */
    var shouldApplyAuthtoken: Boolean = false

    // Told of a ticket created from the chat SDK's offline form (create-ticket view model)
    var onTicketCreatedCallback: ((CreateTicketResponse, Boolean) -> Unit)? = null

    /**
     * Host calls (init, login, push token) return at once; their requests run here.
     */
    private val sdkScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Known once a screen hands in a Context (getInitApiCall); until then state lives only in
     * AppConstants. The helper keeps the preferences, not the Context.
     */
    private var preferences: SharedPreferenceHelper? = null
    private var deviceToken: String = ""

    fun resetData() {
        val token = deviceToken
        if (token.isNotEmpty()) {
            sdkScope.launch { NotificationBL.deletedDeviceToken(token) }
        }
        deviceToken = ""
        AppConstants.authToken = ""
        AppConstants.fileToken = ""
        preferences?.clearAll()
    }

    fun init(appId: String, orgId: String, domainURL: String) {
        AppConstants.APPID = appId
        AppConstants.brandUrl = domainURL
        AppConstants.updateBrandUrl(domainURL)
        sdkScope.launch { initializeSDK(appId, domainURL) }
    }

    fun loginWithJWTToken(token: String) {
        sdkScope.launch {
            val response = LoginBL.loginWithJWT(AppConstants.APPID, token)
            val tokenResponse = if (response.isSuccess) {
                CustomJsonParser.parseJson<TokenResponseModel>(response.data.toString())
            } else null
            if (tokenResponse == null) {
                Log.e("BoldDeskSDK", "JWT login failed: ${response.statusCode} ${response.data}")
                return@launch
            }
            AppConstants.authToken = tokenResponse.accessToken
            persist()
        }
    }

    /**
     * Runs the SDK init call for a screen opened directly: success when the app is known and
     * enabled (a MOBILE_SDK_ID came back), failure otherwise, each with the reply.
     */
    suspend fun getInitApiCall(
        context: Context,
        appId: String,
        brandUrl: String,
        success: (APIResponse) -> Unit,
        failure: (APIResponse) -> Unit
    ) {
        preferences = SharedPreferenceHelper(context)
        val response = initializeSDK(appId, brandUrl)
        if (response.isSuccess) success(response) else failure(response)
    }

    fun isLoggedIn(context: Context): Boolean {
        return AppConstants.authToken.isNotEmpty()
    }

    private suspend fun initializeSDK(appId: String, brandUrl: String): APIResponse {
        val response = LoginBL.initializeSDK(appId, brandUrl)
        val model = if (response.isSuccess) {
            CustomJsonParser.parseJson<InitializeApiModel>(response.data.toString())
        } else null
        if (model?.success == true) {
            AppConstants.MOBILE_SDK_ID = model.mobileSDKId
            persist()
        } else {
            response.isSuccess = false
        }
        return response
    }

    private fun persist() {
        preferences?.apply {
            setString(SharedPreferenceHelper.APP_ID, AppConstants.APPID)
            setString(SharedPreferenceHelper.BRAND_URL, AppConstants.brandUrl)
            setString(SharedPreferenceHelper.MOBILE_SDK_ID, AppConstants.MOBILE_SDK_ID)
            setString(SharedPreferenceHelper.AUTH_TOKEN, AppConstants.authToken)
            setString(SharedPreferenceHelper.DEVICE_TOKEN, deviceToken)
        }
    }

    fun applyTheme(primaryColor: String, accentColor: String) {
        // A fixed default replaces only the color that hexToColor returns null for, so a bad
        // primary value does not stop a valid accent from applying.
        val primary = CommonWidgets.hexToColor(primaryColor) ?: Color(0xFF7F56D9)
        val accent = CommonWidgets.hexToColor(accentColor) ?: Color(0xFFFFFFFF)
        updateCustomLightColorScheme(primary, accent)
    }

    /**
     * The SDK activity calls this once its navigation is built; the controller and form flag are
     * stored before the pending actions run, so those actions see the new state.
     */
    internal fun initNavController(navController: NavController, isMobile: Boolean) {
        Log.d("BoldDeskSDK_Nav", "Internal NavController SET by SDK Activity: $navController")
        internalNavController = navController
        this.isMobile = isMobile

        // Clearing after the loop drops every action just run, so a later call from a recreated
        // activity does not repeat them.
        onSdkReadyActions.forEach { action -> action(navController) }
        onSdkReadyActions.clear()
    }

    /**
     * Only the controller is dropped; isMobile keeps its last value and queued actions wait for
     * the next initNavController.
     */
    internal fun clearNavController() {
        Log.d("BoldDeskSDK_Nav", "Internal NavController CLEARED by SDK Activity.")
        internalNavController = null
    }

    /**
     * Takes Android font resource ids for four weights and passes them as one AppFontResourceIds
     * to FontFamilyConfig.
     */
    fun applyCustomFontFamily(regular: Int, medium: Int, semiBold: Int, bold: Int) {
        val fontResources = AppFontResourceIds(regular, medium, semiBold, bold)
        FontFamilyConfig.setAppFonts(fontResources)
    }

    /**
     * Takes effect at once: the flag is stored and the HTTP client's log level is switched in the
     * same call.
     */
    fun setLoggingEnabled(enable: Boolean) {
        loggingEnabled = enable
        configureLogging()
    }

    internal fun isLoggingEnabled(): Boolean {
        return loggingEnabled
    }

    /**
     * BODY logs headers and full request and response bodies; NONE logs nothing.
     */
    private fun configureLogging() {
        if (isLoggingEnabled()) {
            HttpClientService.setLogLevel(HttpLoggingInterceptor.Level.BODY)
        } else {
            HttpClientService.setLogLevel(HttpLoggingInterceptor.Level.NONE)
        }
    }

    /**
     * Assigning this property also pushes the choice to ThemeManager, but calling
     * setPreferredTheme directly leaves this property unchanged.
     */
    var theme: SDKTheme = SDKTheme.LIGHT
        set(value) {
            field = value
            setPreferredTheme(value)
        }

    fun setPreferredTheme(theme: SDKTheme) {
        // The when is exhaustive, so a new SDKTheme value will not compile until it is mapped
        // here.
        val pref = when (theme) {
            SDKTheme.LIGHT -> ThemePreference.LIGHT
            SDKTheme.DARK -> ThemePreference.DARK
            SDKTheme.SYSTEM -> ThemePreference.SYSTEM
        }
        ThemeManager.setTheme(pref)
    }

    /**
     * Only stores the flag, which other SDK code reads through isSystemFontScalingEnabled.
     */
    fun setSystemFontScalingEnabled(enable: Boolean) {
        applySystemFontScaling = enable
    }

    internal fun isSystemFontScalingEnabled(): Boolean {
        return applySystemFontScaling
    }

    fun setFCMRegistrationToken(token: String) {
        Log.d("FCM TOKEN", token)
        deviceToken = token
        persist()
        sdkScope.launch { NotificationBL.updateDeviceToken(token) }
    }
}
