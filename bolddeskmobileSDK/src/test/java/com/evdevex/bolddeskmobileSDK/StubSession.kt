package com.evdevex.bolddeskmobileSDK

import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.stubs.StubServer
import android.content.ComponentName
import android.net.ConnectivityManager
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.Base64

/** Starts the server stand-in once per class loader and signs the host in as the SDK does. */
object StubSession {
    const val APP_ID = "demo-app-id"

    val port: Int get() = if (StubServer.port == 0) StubServer.start() else StubServer.port

    /** Fresh stand-in data, then init (and login when [email] is given) through BoldDeskSDK. */
    fun start(email: String? = "alex@example.com") {
        online(true)
        StubServer.reset()
        BoldDeskSDK.resetData()
        AppConstants.MOBILE_SDK_ID = ""
        BoldDeskSDK.init(APP_ID, "1", "localhost:$port")
        await { AppConstants.MOBILE_SDK_ID.isNotEmpty() }
        if (email != null) {
            BoldDeskSDK.loginWithJWTToken(jwt(email))
            await { AppConstants.authToken.isNotEmpty() }
        }
    }

    /** Robolectric's default network offers no internet capability; the SDK's network wrappers read it. */
    fun online(on: Boolean) {
        val cm = ApplicationProvider.getApplicationContext<android.content.Context>().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, if (on) caps else null)
    }

    /**
     * [compose] on a plain ComponentActivity, which the SDK's manifest doesn't declare, so it is registered
     * first. FileProvider caches its paths per process while every Robolectric test has its own data dir,
     * so the cached ones are forgotten.
     */
    fun onPlainActivity(compose: TestRule): RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
                val app = ApplicationProvider.getApplicationContext<android.content.Context>()
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }).around(compose)

    fun jwt(email: String) = "h." + Base64.getUrlEncoder().withoutPadding()
        .encodeToString("""{"email":"$email"}""".toByteArray()) + ".s"

    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    inline fun <reified T> APIResponse.parse(key: String? = null): T =
        CustomJsonParser.parseJson<T>(data.toString(), key)!!
}
