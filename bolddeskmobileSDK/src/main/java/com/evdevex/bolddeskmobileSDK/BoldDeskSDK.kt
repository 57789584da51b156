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
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.compose.ui.graphics.Color
import androidx.core.app.NotificationCompat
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
import kotlin.random.Random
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

    /**
     * Every show method goes through here, so the extra key must match what MainActivity reads;
     * NEW_TASK lets a non-activity context, such as the application context, start the activity.
     */
    private fun getSdkActivityIntent(context: Context, startDestination: String): Intent {
        return Intent(context, MainActivity::class.java).apply {
            putExtra("com.evdevex.bolddeskmobileSDK.START_DESTINATION", startDestination)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun showKB(context: Context) {
        val intent = getSdkActivityIntent(context, "kb_categories")
        context.startActivity(intent)
    }

    fun showHomeDashboard(context: Context) {
        val intent = getSdkActivityIntent(context, "home")
        context.startActivity(intent)
    }

    fun showTickets(context: Context) {
        val intent = getSdkActivityIntent(context, "all_tickets")
        context.startActivity(intent)
    }

    fun showCreateTicket(context: Context) {
        // Smallest screen width does not change on rotation, so the choice is stable; for example,
        // a device whose shorter side is 600dp or more counts as a tablet and gets the dialog
        // launcher.
        val isTablet = context.resources.configuration.smallestScreenWidthDp >= 600

        if (isTablet) {
            val intent = Intent(context, SDKDialogLauncherActivity::class.java).apply {
                putExtra("com.evdevex.bolddeskmobileSDK.START_DESTINATION", "createTicketDialog")
                // NO_USER_ACTION keeps the calling activity from receiving its user-leaving
                // callback when the dialog opens.
                addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } else {
            val intent = getSdkActivityIntent(context, "create_ticket")
            context.startActivity(intent)
        }
    }

    /**
     * Posts one notification per call with a random id, so separate messages normally do not
     * replace each other; any exception is caught and reported by toast and log instead of
     * reaching the caller.
     */
    fun handlePushNotifications(context: Context, messageData: Map<String, String>, icon: Int) {
        try {
            showToast(context, "handle Notification Called at $messageData")
            // Extract values from messageData, with fallbacks to default values
            val title = messageData["body"] ?: "Sample Notification"
            val message = messageData["content"] ?: "Sample Body Content"
            val itemId = messageData["ticketID"]

            val notificationChannelID = context.getString(R.string.default_notification_channel_id)
            // This is null when the host package has no launcher activity; the back stack then
            // holds only the SDK screen.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }

            val composeIntent =
                Intent(context, MainActivity::class.java).apply {
                    putExtra(
                        "com.evdevex.bolddeskmobileSDK.START_DESTINATION",
                        if (itemId != null) "ticket_details" else "all_tickets"
                    )
                    itemId?.let { putExtra("target_id", it) }
                }

            // The stack places the host app under MainActivity, so Back from the SDK screen
            // returns into the app; the random request code keeps pending intents from different
            // notifications apart.
            val pendingIntent: PendingIntent = TaskStackBuilder.create(context).run {
                launchIntent?.let { addNextIntent(it) }
                addNextIntent(composeIntent)

                val requestCode = Random.nextInt(100000)
                getPendingIntent(
                    requestCode, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            }!!

            val notificationBuilder =
                NotificationCompat.Builder(context, notificationChannelID).setSmallIcon(icon)
                    .setContentTitle(title).setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true)
                    .setContentIntent(pendingIntent)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Re-creating a channel with an existing id leaves that channel in place, so this runs
            // on every message without duplicating channels.
            val channel = NotificationChannel(
                notificationChannelID, "SDK Default Channel", NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Default notification channel"
            }

            showToast(context, "Channel Created")
            notificationManager.createNotificationChannel(channel)
            val notificationId = Random.nextInt() // Random ID for each notification
            notificationManager.notify(notificationId, notificationBuilder.build())

        } catch (e: Exception) {
            showToast(context, "Error handling push notification: ${e.message}")
            Log.e("PushNotificationError", "Error handling push notification: ${e.message}")
        }
    }

    private fun showToast(context: Context, text: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }
}
