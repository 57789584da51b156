/*
 * Checks the SDK's public calls by running BoldDeskSDK under Robolectric against the local
 * StubServer, then reading the results back through SettingsBL and TicketBL. Tests that need a
 * session call StubSession.start, which resets server data and SDK state, runs init and, when
 * given an email, a JWT login. This keeps the tests from depending on each other's order.
 * Responses become models through StubSession's parse extension on APIResponse.
 */
package com.evdevex.bolddeskmobileSDK

import androidx.test.core.app.ApplicationProvider
import com.evdevex.bolddeskmobileSDK.StubSession.parse
import com.evdevex.bolddeskmobileSDK.business_logic.SettingsBL
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingResponse
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.models.TimeZoneResultModel
import com.evdevex.bolddeskmobileSDK.models.UserResponse
import com.evdevex.bolddeskmobileSDK.services.HttpClientService
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.stubs.StubServer
import kotlinx.coroutines.runBlocking
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The host's calls on BoldDeskSDK, and what the following business-logic calls see. */
@RunWith(RobolectricTestRunner::class)
class BoldDeskSDKTest {

    @Test
    fun loginMakesCallsThatUsersAndResetMakesThemAnonymous() = runBlocking {
        StubSession.start(email = "sam@example.com")
        assertTrue(BoldDeskSDK.isLoggedIn(ApplicationProvider.getApplicationContext()))
        assertEquals("sam@example.com", SettingsBL.getAgentProfile().parse<UserResponse>().result.email)
        // The view name picks which tickets the server returns, and the ids are compared as an
        // ordered list, so a change in sort order also fails here.
        val mine = TicketBL().getTicketListProperties(view = "my-tickets").parse<List<TicketListModel>>("result")
        assertEquals(listOf(1002, 1003), mine.map { it.ticketId })

        BoldDeskSDK.setFCMRegistrationToken("device-1")
        // Token registration does not finish at once, so the server is polled for up to 10 seconds
        // instead of being checked right away.
        StubSession.await { StubServer.deviceTokens() == listOf("device-1") }
        BoldDeskSDK.resetData()
        assertFalse(BoldDeskSDK.isLoggedIn(ApplicationProvider.getApplicationContext()))
        // After resetData the profile call carries no auth and gets a 401, while app settings
        // still load and report anonymous mode.
        assertEquals(401, SettingsBL.getAgentProfile().statusCode)
        assertTrue(SettingsBL.getAppSettings(AppConstants.MOBILE_SDK_ID).parse<GeneralSettingResponse>().result.isAnonymous)
        // The server drops the device token after resetData, also not at once.
        StubSession.await { StubServer.deviceTokens().isEmpty() }
    }

    @Test
    fun settingsProfileAndTimeZonesOfTheSignedInUser() = runBlocking {
        StubSession.start()
        val settings = SettingsBL.getAppSettings(AppConstants.MOBILE_SDK_ID).parse<GeneralSettingResponse>().result
        assertFalse(settings.isAnonymous)
        assertEquals(20971520, settings.generalSettings.uploadFileSize)
        val profile = SettingsBL.getAgentProfile().parse<UserResponse>().result
        val zones = SettingsBL.getTimeZones().parse<TimeZoneResultModel>().result
        // Joins the profile's timeZoneId with the time-zone list; single fails if that id matches
        // no zone or more than one.
        assertEquals("Asia/Kolkata", zones.single { it.id == profile.timeZoneId }.ianaTimeZoneName)
        // This response body is a bare JSON boolean, so parse takes no key.
        assertEquals(true, SettingsBL.getContactGroupView().parse<Boolean>())
    }

    @Test
    fun initReportsAnUnreachableDomainOrUnknownApp() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        var failed: APIResponse? = null
        // A host under the reserved .invalid domain never resolves, so the call fails before any
        // HTTP status exists and reports statusCode 0 with the exception text in data.
        BoldDeskSDK.init(StubSession.APP_ID, "1", "wrong.invalid")
        BoldDeskSDK.getInitApiCall(context, AppConstants.APPID, AppConstants.brandUrl, { failed = null }, { failed = it })
        assertEquals(0, failed!!.statusCode)
        assertTrue(failed!!.data.toString(), failed!!.data.toString().contains("UnknownHostException"))

        StubSession.start(email = null)
        var loaded = false
        BoldDeskSDK.getInitApiCall(context, StubSession.APP_ID, AppConstants.brandUrl, { loaded = true }, { })
        assertTrue(loaded)
        // failed still holds the first call's result; the success callback sets it to null, so an
        // unexpected success makes the !! throw instead of rereading the old value.
        BoldDeskSDK.getInitApiCall(context, "", AppConstants.brandUrl, { failed = null }, { failed = it })
        assertEquals(400, failed!!.statusCode)
    }

    @Test
    fun loggingSwitchesTheHttpLogLevel() {
        // No server is needed, because this only changes the level of the shared HttpClientService
        // interceptor.
        BoldDeskSDK.setLoggingEnabled(true)
        assertEquals(HttpLoggingInterceptor.Level.BODY, HttpClientService.loggingInterceptor.level)
        BoldDeskSDK.setLoggingEnabled(false)
        assertEquals(HttpLoggingInterceptor.Level.NONE, HttpClientService.loggingInterceptor.level)
    }
}
