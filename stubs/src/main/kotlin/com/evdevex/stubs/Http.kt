// Stand-in for the help-desk server, written for this project's tests and start (not the real server).
// HTTP plumbing: one request (path segments, case-insensitive query, body, multipart parts), replies and errors.
package com.evdevex.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8

internal val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

/** A reply: a JSON value (anything Gson writes), or raw bytes with their content type. */
internal class Reply(val code: Int, val body: Any?, val bytes: ByteArray? = null, val type: String = "application/json; charset=utf-8")

/** Thrown by handlers; sent as an ExceptionMessage-shaped body {message, statusCode, errors:[{field, errorMessage, errorType}]}. */
internal class HttpError(val code: Int, override val message: String, val errors: List<FieldError> = emptyList()) : RuntimeException(message) {
    fun reply() = Reply(code, mapOf("message" to message, "statusCode" to code,
        "errors" to errors.map { mapOf("field" to it.field, "errorMessage" to it.errorMessage, "errorType" to it.errorType) }))
}

internal class FieldError(val field: String, val errorMessage: String, val errorType: String)

internal class Part(val name: String, val fileName: String?, val contentType: String?, val data: ByteArray) {
    val text get() = String(data, UTF_8)
}

/** One request. Path segments are URL-decoded, without the `sdk-api/v1.0` prefix; query keys are lower-cased. */
internal class Call(val ex: HttpExchange, val user: User?) {
    val method: String = ex.requestMethod.uppercase()
    val body: ByteArray = ex.requestBody.readBytes()
    private val contentType: String = ex.requestHeaders.getFirst("Content-Type") ?: ""
    val segs: List<String> = splitPath(ex.requestURI.rawPath)
    private val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .associate { kv -> decode(kv.substringBefore('=')).lowercase() to decode(kv.substringAfter('=', "")) }
    var args: List<String> = emptyList()
        private set
    val host: String get() = ex.requestHeaders.getFirst("Host") ?: "localhost:${StubServer.port}"

    /** True when method and path match; `*` matches one segment and is captured into [args]. */
    fun on(m: String, pattern: String): Boolean {
        val p = pattern.split('/')
        if (m != method || p.size != segs.size) return false
        if (p.indices.any { p[it] != "*" && !p[it].equals(segs[it], ignoreCase = true) }) return false
        args = p.indices.filter { p[it] == "*" }.map { segs[it] }
        return true
    }

    fun q(key: String): String? = query[key.lowercase()]
    fun qInt(key: String, default: Int) = q(key)?.trim()?.toIntOrNull() ?: default
    fun arg(i: Int): Int = args[i].toIntOrNull() ?: throw HttpError(404, "Not found: ${args[i]}")
    fun needUser(): User = user ?: throw HttpError(401, "Sign in to use this call")

    /** The body as a JSON object; form-urlencoded bodies are read into one too. */
    fun json(): JsonObject {
        val text = String(body, UTF_8).trim()
        if (contentType.startsWith("application/x-www-form-urlencoded") && !text.startsWith("{")) return JsonObject().also { o ->
            text.split('&').filter { it.isNotEmpty() }.forEach { o.addProperty(decode(it.substringBefore('=')), decode(it.substringAfter('=', ""))) }
        }
        if (text.isEmpty()) return JsonObject()
        val e: JsonElement = try { JsonParser.parseString(text) } catch (e: Exception) { throw HttpError(400, "Body is not valid JSON") }
        return if (e.isJsonObject) e.asJsonObject else JsonObject()
    }

    val parts: List<Part> by lazy { parseMultipart(body, contentType) }

    companion object {
        fun splitPath(raw: String): List<String> {
            val s = raw.split('/').filter { it.isNotEmpty() }.map { decode(it.replace("+", "%2B")) }
            return if (s.size >= 2 && s[0].equals("sdk-api", true) && s[1].equals("v1.0", true)) s.drop(2) else s
        }
        fun decode(s: String): String = try { URLDecoder.decode(s, UTF_8) } catch (e: IllegalArgumentException) { s }
    }
}

/** A small multipart/form-data reader: name, filename, content type and bytes of each part. */
internal fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = contentType.split(';').map { it.trim() }.firstOrNull { it.startsWith("boundary=", true) }
        ?.substringAfter('=')?.trim('"') ?: throw HttpError(400, "Expected a multipart/form-data body")
    val delim = "--$boundary".toByteArray(UTF_8)
    val parts = mutableListOf<Part>()
    var pos = indexOf(body, delim, 0)
    while (pos >= 0) {
        pos += delim.size
        if (pos + 1 < body.size && body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte()) break
        if (pos + 1 < body.size && body[pos] == '\r'.code.toByte()) pos += 2
        val next = indexOf(body, delim, pos)
        if (next < 0) break
        val chunk = body.copyOfRange(pos, maxOf(pos, next - 2))
        val headEnd = indexOf(chunk, "\r\n\r\n".toByteArray(), 0)
        if (headEnd >= 0) {
            val headers = String(chunk, 0, headEnd, UTF_8).split("\r\n")
            val disp = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disp)?.groupValues?.get(1) ?: ""
            val file = Regex("filename=\"([^\"]*)\"").find(disp)?.groupValues?.get(1)
            val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            parts += Part(name, file, type, chunk.copyOfRange(headEnd + 4, chunk.size))
        }
        pos = next
    }
    return parts
}

private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
    outer@ for (i in from..hay.size - needle.size) {
        for (j in needle.indices) if (hay[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}
