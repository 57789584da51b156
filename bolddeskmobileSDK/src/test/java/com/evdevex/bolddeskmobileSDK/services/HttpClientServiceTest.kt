/*
 * Serves two replies without a body from a local HttpServer and checks how SettingsBL's request
 * reports them. A 204 keeps its code, a bare 200 comes back with code 0, and neither counts as
 * success.
 */
package com.evdevex.bolddeskmobileSDK.services

import com.evdevex.bolddeskmobileSDK.business_logic.SettingsBL
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/** Replies the server stand-in never gives: a 2xx without a JSON body counts as a failure. */
@RunWith(RobolectricTestRunner::class)
class HttpClientServiceTest {
    @Test
    fun twoHundredWithoutABodyIsAFailure() = runBlocking {
        // Codes are served in order, one per request.
        val codes = ArrayDeque(listOf(204, 200))
        // Port 0 lets the system pick a free port.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // A length of -1 sends headers only, with no body.
        server.createContext("/") { it.sendResponseHeaders(codes.removeFirst(), -1); it.close() }
        server.start()
        try {
            AppConstants.baseURL = "http://localhost:${server.address.port}/sdk-api/v1.0/"
            val noContent = SettingsBL.getTimeZones()
            assertFalse(noContent.isSuccess)
            assertEquals(204, noContent.statusCode)
            val empty = SettingsBL.getTimeZones()
            assertFalse(empty.isSuccess)
            assertEquals(0, empty.statusCode)
        } finally {
            server.stop(0)
        }
    }
}
