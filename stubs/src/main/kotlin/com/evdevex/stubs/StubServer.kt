// Stand-in for the help-desk server, written for this project's tests and start (not the real server).
// A small HTTPS server on localhost (JDK HttpsServer, self-signed certificate for localhost) over an in-memory store.
package com.evdevex.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServer {
    /** The certificate: PKCS12 keystore, class path resource (stubs/src/main/resources/localhost.p12), alias `localhost`. */
    const val KEYSTORE_RESOURCE = "/localhost.p12"
    const val KEYSTORE_PASSWORD = "stubpass"

    private var server: HttpsServer? = null
    private var executor: ExecutorService? = null
    private var store = Store.load()

    /** The bound port, 0 when stopped. */
    @Volatile var port = 0
        private set

    /** Starts on 127.0.0.1 (`localhost`); port 0 picks a free one. Returns the bound port. */
    @Synchronized @JvmStatic @JvmOverloads
    fun start(port: Int = 0): Int {
        stop()
        val pw = KEYSTORE_PASSWORD.toCharArray()
        val ks = KeyStore.getInstance("PKCS12").apply { StubServer::class.java.getResourceAsStream(KEYSTORE_RESOURCE)!!.use { load(it, pw) } }
        val ssl = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pw) }.keyManagers, null, null)
        }
        val s = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.httpsConfigurator = HttpsConfigurator(ssl)
        s.createContext("/") { handle(it) }
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = executor
        s.start()
        server = s
        this.port = s.address.port
        return this.port
    }

    @Synchronized @JvmStatic
    fun stop() {
        server?.stop(0); executor?.shutdownNow()
        server = null; executor = null; port = 0
    }

    /**
     * Puts the starting data back (tickets, users, files, feedback, device tokens). Access tokens issued to
     * starting-data users stay valid, so a client signed in before the reset keeps working.
     */
    @Synchronized @JvmStatic
    fun reset() {
        val old = store
        store = Store.load()
        old.tokens.filterValues { id -> store.users.any { it.userId == id } }.forEach { (k, v) -> store.tokens[k] = v }
    }

    /** How many satisfaction-feedback votes of [voteTypeId] (1 = like, 2 = dislike) article [articleId] got. */
    @Synchronized @JvmStatic
    fun feedbackCount(articleId: Int, voteTypeId: Int): Int = store.feedback[articleId to voteTypeId] ?: 0

    /** Device tokens registered through POST mobile_app/device_token and not deleted since. */
    @Synchronized @JvmStatic
    fun deviceTokens(): List<String> = store.deviceTokens.keys.toList()

    @JvmStatic
    fun main(args: Array<String>) {
        val p = start(args.firstOrNull()?.toIntOrNull() ?: 0)
        println("Stub help-desk server on https://localhost:$p (base URL https://localhost:$p/sdk-api/v1.0/)")
        Thread.currentThread().join()
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { dispatch(ex) }
        } catch (e: HttpError) {
            e.reply()
        } catch (e: Exception) {
            Reply(500, mapOf("StatusCode" to 500, "IsSuccess" to false, "Message" to e.toString()))
        }
        ex.requestBody.close()
        val bytes = reply.bytes ?: gson.toJson(reply.body).toByteArray()
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange): Reply {
        val auth = ex.requestHeaders.getFirst("Authorization")?.trim() ?: ""
        val token = if (auth.startsWith("Bearer", true)) auth.substring(6).trim() else auth
        val c = Call(ex, store.tokens[token]?.let { store.user(it) })
        return when {
            c.on("POST", "id/SDK/JWT") -> login(c)       // a stale bearer does not block signing in again
            c.on("GET", "files/*/*") -> file(c)          // guarded by bd-datatoken instead
            token.isNotEmpty() && c.user == null -> throw HttpError(401, "Unknown or expired access token")
            else -> Api(store).route(c)
        }
    }

    /** JWT sign-in stand-in: any non-empty token signs in; the user comes from the payload's email/name claims. */
    private fun login(c: Call): Reply {
        val body = c.json()
        val jwt = body.ci("jwtToken")?.asString?.trim() ?: ""
        if (jwt.isEmpty()) throw HttpError(400, "jwtToken is required", listOf(FieldError("jwtToken", "jwtToken is required", "required")))
        val claims = try {
            JsonParser.parseString(String(Base64.getUrlDecoder().decode(jwt.split('.')[1].trimEnd('=')))).asJsonObject
        } catch (e: Exception) { JsonObject() }
        val email = claims.s("email")?.takeIf { it.isNotBlank() }
        val name = claims.s("name")?.takeIf { it.isNotBlank() }
        val user = when {
            email != null -> store.userByEmail(email) ?: store.addUser(name ?: email.substringBefore('@'), email)
            name != null -> store.users.firstOrNull { it.name.equals(name, true) } ?: store.addUser(name, name.lowercase().replace(' ', '.') + "@example.com")
            else -> store.userByEmail(store.data.s("defaultUserEmail")!!)!!
        }
        val access = UUID.randomUUID().toString()
        store.tokens[access] = user.userId
        return Reply(200, mapOf("access_token" to access, "expires_in" to "3600", "token_type" to "Bearer"))
    }

    /** Attachment download: needs the owning ticket's dataToken in the `bd-datatoken` header. */
    private fun file(c: Call): Reply {
        val id = c.arg(0)
        val t = store.tickets.values.firstOrNull { t -> store.allAtts(t).any { it.id == id } } ?: throw HttpError(404, "File not found")
        if (c.ex.requestHeaders.getFirst("bd-datatoken") != t.dataToken) throw HttpError(401, "A valid bd-datatoken header is required")
        val a = store.allAtts(t).first { it.id == id }
        return Reply(200, null, a.bytes, a.contentType)
    }
}
