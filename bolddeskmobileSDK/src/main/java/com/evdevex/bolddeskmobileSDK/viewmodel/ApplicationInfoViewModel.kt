/*
 * Loads app-wide data from the help desk back end when loadAppInfo is called and publishes it to
 * the UI. One coroutine fetches the general settings first, then the agent profile, time zones and
 * the three most recent tickets, but those last three only while AppConstants.authToken is
 * non-empty. Parsed results go into shared singletons (GeneralSettingManager, UserInfoManager,
 * TimeZoneManager, AppConstants) for other screens to read. Compose observes the hasLoaded flags,
 * and recent tickets are exposed as a StateFlow.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.business_logic.SettingsBL
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingResponse
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.models.TimeZoneManager
import com.evdevex.bolddeskmobileSDK.models.TimeZoneResultModel
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.models.UserResponse
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import com.evdevex.bolddeskmobileSDK.utils.DateTimeHandler
import com.evdevex.bolddeskmobileSDK.utils.SentryLogger
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ApplicationInfoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Compose state that turns true only after the settings call returns status 200 with isSuccess
     * true, and false on any other status or on an exception.
     */
    var hasLoadedGeneralSettings: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Set the same way as hasLoadedGeneralSettings, but for the agent profile call.
     */
    var hasLoadedUserInfo: MutableState<Boolean> = mutableStateOf(false)

    var hasLoadedRecentTickets: MutableState<Boolean> = mutableStateOf(false)

    val ticketBl = TicketBL()
    // Define the flow that will hold the ticket list
    private val _recentTickets = MutableStateFlow<List<TicketListModel>>(emptyList())
    /**
     * Read-only view of the ticket list, which only loadAppInfo updates.
     */
    val recentTickets: StateFlow<List<TicketListModel>> = _recentTickets

    private suspend fun loadGeneralSettings() {
        try {
            val response = SettingsBL.getAppSettings(AppConstants.MOBILE_SDK_ID)
            // isSuccess is nullable, so a null value counts as a failure, just as a non-200 status
            // does.
            if (response.statusCode == 200 && response.isSuccess == true) {
                // The flag follows the HTTP outcome, so it stays true even when parsing yields
                // null and no settings are stored.
                hasLoadedGeneralSettings.value = true
                val resp = CustomJsonParser.parseJson<GeneralSettingResponse>(response.data.toString())
                if (resp != null) {
                    val generalSettings = resp.result
                    // Copies the upload size limit into a global so that attachment code can read
                    // it without the settings object.
                    AppConstants.attachmentUploadLimit = generalSettings.generalSettings.uploadFileSize
                    GeneralSettingManager.updateSettings(generalSettings)
                }
            } else {
                hasLoadedGeneralSettings.value = false

            }
        } catch (e: Exception) {
            hasLoadedGeneralSettings.value = false

        }
    }

    private suspend fun loadUserInfo() {
        try {
            val response = SettingsBL.getAgentProfile()
            if (response.statusCode == 200 && response.isSuccess == true) {
                hasLoadedUserInfo.value = true

                // If parsing returns null, UserInfoManager is left unchanged even though the flag
                // is already true.
                val resp = CustomJsonParser.parseJson<UserResponse>(response.data.toString())
                if (resp != null) {
                    val userDatas = resp.result
                    UserInfoManager.updateSettings(userDatas)
                }
            } else {
                hasLoadedUserInfo.value = false
            }
        } catch (e: Exception) {
            hasLoadedUserInfo.value = false
        }
    }

    /**
     * Unlike the other loaders, this sets no flag, ignores non-200 responses and sends exceptions
     * to Sentry.
     */
    suspend fun loadTimeZones() {
        try {
            val response = SettingsBL.getTimeZones()
            if (response.statusCode == 200 && response.isSuccess == true) {
                val resp = CustomJsonParser.parseJson<TimeZoneResultModel>(response.data.toString())
                if (resp != null) {

                    TimeZoneManager.updateSettings(resp.result)
                    // Date settings are set up only after the fetched zones are stored, and are
                    // skipped when the response fails or does not parse.
                    DateTimeHandler().initializeDateSettings()
                }
            }
        } catch (e: Exception) {
            SentryLogger.logSentryException(e)
        }
    }

    /**
     * Returns the parsed list, or null when the "result" array cannot be parsed, or an empty list
     * on an error status or an exception.
     */
    suspend fun loadRecentTickets(): List<TicketListModel>? {
        try {
            val product = "my-tickets"
            // Get the first tickets of the view from the ticket business logic
            val response: APIResponse =
                ticketBl.getTicketListProperties(perPage = 3, view = product)
            // Check for error in the response
            return if (response.isSuccess == true && response.statusCode == 200) {
                // Parse the JSON response of type List<TicketListModel>
                val ticketList = CustomJsonParser.parseJson<List<TicketListModel>>(
                    jsonString = response.data.toString(),
                    key = "result"
                )
                // Set before the parse result is checked, so a null list still marks the tickets
                // as loaded.
                hasLoadedRecentTickets.value = true

                // Return the parsed list, null if parsing fails
                ticketList
            } else {
                hasLoadedRecentTickets.value = false

                // Handle the error response using parseJson to get ExceptionMessage
                val exceptionMessage = CustomJsonParser.parseJson<ExceptionMessage>(response.data.toString())
                val errorResp = exceptionMessage?.getErrorMessage()
                    ?: getApplication<Application>().getString(R.string.somethingWentWrong)

                // Return an empty list if the response was not successful
                return emptyList()
            }
        } catch (e: Exception) {
            // Exceptions become an empty list, so the caller never needs a try block.
            hasLoadedRecentTickets.value = false
            SentryLogger.logSentryException(e)
            return emptyList()
        }
    }

    /**
     * Load the application related information such as user details, general settings...
     */
    fun loadAppInfo() {
        // The loaders run one after another inside a single coroutine, so each request starts only
        // after the previous one has finished, and the coroutine is cancelled when the ViewModel
        // is cleared.
        viewModelScope.launch {
            loadGeneralSettings()
            // Load the logged user profile only in case the login type is not public
            if (AppConstants.authToken.isNotEmpty()) {
                loadUserInfo()
            }
            // Load the time zone details for a logged in user
            if (AppConstants.authToken.isNotEmpty()) {
                loadTimeZones()
            }
            // Load the list of recent tickets for a logged in user
            if (AppConstants.authToken.isNotEmpty()) {
                // The elvis fallback keeps null out of the flow, so observers always get a list,
                // possibly an empty one.
                _recentTickets.value = loadRecentTickets() ?: emptyList()
            }
        }
    }
}
