// Stand-in for the help-desk server, written for this project's tests and start (not the real server).
// The in-memory store: users, tickets with their messages and files, KB counters, sign-in and device tokens.
// Everything starts from stub-data.json and can be put back with StubServer.reset().
package com.evdevex.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLEncoder
import java.nio.charset.StandardCharsets.UTF_8
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID

internal class User(val userId: Int, var name: String, val email: String, val orgId: Int, val canViewOrgTickets: Boolean,
                    val isAgent: Boolean, val phone: String?, val timeZoneId: Int)

internal class Att(val id: Int, val name: String, val contentType: String, val bytes: ByteArray, val createdOn: String, val byUserId: Int)

internal class Update(val commentId: Int, var description: String, val createdOn: String, val byUserId: Int, val atts: MutableList<Att>)

internal class Ticket(val id: Int, var title: String, var statusId: Int, val requesterId: Int, val cc: MutableList<Int>, val formId: Int,
                      var fields: JsonObject, val createdOn: String, var closedOn: String?, val desc: Update) {
    val dataToken: String = UUID.randomUUID().toString()
    val updates = mutableListOf<Update>()
    var updatedOn = createdOn
    var updatedBy = requesterId
}

internal fun now(): String = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"))
internal fun JsonObject.s(k: String): String? = get(k)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
internal fun JsonObject.i(k: String): Int? = s(k)?.toIntOrNull()
internal fun JsonObject.b(k: String): Boolean = get(k)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
internal fun JsonObject.arr(k: String): List<JsonObject> = getAsJsonArray(k)?.map { it.asJsonObject } ?: emptyList()
internal fun JsonObject.ci(k: String): JsonElement? = entrySet().firstOrNull { it.key.equals(k, true) }?.value?.takeUnless { it.isJsonNull }

internal class Store(val data: JsonObject) {
    val users = data.arr("users").map { u ->
        User(u.i("userId")!!, u.s("name")!!, u.s("email")!!, u.i("orgId") ?: 0, u.b("canViewOrgTickets"), u.b("isAgent"), u.s("phone"), u.i("timeZoneId") ?: 1)
    }.toMutableList()
    val tickets = linkedMapOf<Int, Ticket>()
    val tokens = mutableMapOf<String, Int>()                 // access token -> userId
    val deviceTokens = linkedMapOf<String, JsonObject>()     // device token -> what was posted
    val feedback = mutableMapOf<Pair<Int, Int>, Int>()       // (articleId, voteTypeId) -> count
    val articleViews = mutableMapOf<Int, Int>()
    private var nextId = 1

    val statuses get() = data.arr("statuses")
    val forms get() = data.arr("forms")
    val kb: JsonObject get() = data.getAsJsonObject("kb")
    val settings: JsonObject get() = data.getAsJsonObject("settings")

    init {
        for (t in data.arr("tickets")) {
            val atts = t.arr("attachments").map { a ->
                Att(id(), a.s("name")!!, a.s("contentType") ?: "application/octet-stream", (a.s("text") ?: "").toByteArray(), t.s("createdOn")!!, t.i("requesterId")!!)
            }
            val ticket = Ticket(t.i("ticketId")!!, t.s("title")!!, t.i("statusId")!!, t.i("requesterId")!!, t.getAsJsonArray("cc").map { it.asInt }.toMutableList(),
                t.i("formId") ?: 1, t.getAsJsonObject("fields") ?: JsonObject(), t.s("createdOn")!!, t.s("closedOn"),
                Update(id(), t.s("description") ?: "", t.s("createdOn")!!, t.i("requesterId")!!, atts.toMutableList()))
            for (u in t.arr("updates")) {
                ticket.updates += Update(id(), u.s("description")!!, u.s("createdOn")!!, u.i("byUserId")!!, mutableListOf())
                ticket.updatedOn = u.s("createdOn")!!; ticket.updatedBy = u.i("byUserId")!!
            }
            tickets[ticket.id] = ticket
        }
        kb.arr("articles").forEach { articleViews[it.i("id")!!] = it.i("views") ?: 0 }
    }

    fun id() = nextId++
    fun nextTicketId() = (tickets.keys.maxOrNull() ?: 1000) + 1
    fun user(id: Int) = users.first { it.userId == id }
    fun userByEmail(email: String) = users.firstOrNull { it.email.equals(email.trim(), true) }
    fun addUser(name: String, email: String) = User((users.maxOf { it.userId }) + 1, name, email.trim(), 0, false, false, null, 1).also { users += it }
    fun status(id: Int) = statuses.firstOrNull { it.i("id") == id } ?: throw HttpError(400, "Unknown status $id")
    fun form(id: Int) = forms.firstOrNull { it.i("id") == id }
    fun formField(api: String) = forms.flatMap { it.arr("fields") }.firstOrNull { it.s("apiName").equals(api, true) }

    /** Options of a dropdown field: the priorities for priorityId, otherwise fieldOptions[apiName]. */
    fun options(api: String): List<JsonObject> =
        if (api.equals("priorityId", true)) data.arr("priorities") else data.getAsJsonObject("fieldOptions").arr(api)

    fun visible(t: Ticket, u: User, view: String): Boolean = when (view) {
        "my-tickets" -> t.requesterId == u.userId
        "ticket-i'm-cced-on" -> u.userId in t.cc
        "my-organization-tickets" -> u.canViewOrgTickets && u.orgId != 0 && user(t.requesterId).orgId == u.orgId
        "" -> listOf("my-tickets", "ticket-i'm-cced-on", "my-organization-tickets").any { visible(t, u, it) }
        else -> throw HttpError(400, "Unknown view '$view'")
    }

    fun allAtts(t: Ticket) = (listOf(t.desc) + t.updates).flatMap { it.atts }

    // ---- JSON shapes ----
    fun userJson(u: User) = mapOf("shortCode" to u.name.split(' ').filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1).uppercase() },
        "colorCode" to listOf("#3F51B5", "#009688", "#E91E63", "#FF9800", "#795548")[u.userId % 5], "displayName" to u.name,
        "userId" to u.userId, "isAgent" to u.isAgent, "email" to u.email, "profileImageUrl" to null)

    fun attJson(a: Att, host: String) = mapOf("id" to a.id, "name" to a.name, "extension" to a.name.substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" },
        "contentType" to a.contentType, "size" to a.bytes.size, "createdOn" to a.createdOn,
        "fileUrl" to "https://$host/files/${a.id}/${URLEncoder.encode(a.name, UTF_8).replace("+", "%20")}",
        "updatedByUserId" to a.byUserId, "isExternalFile" to false, "cloudStorageTypeId" to null)

    fun listItem(t: Ticket): Map<String, Any?> {
        val st = status(t.statusId); val r = user(t.requesterId)
        return mapOf("ticketId" to t.id, "id" to t.id, "title" to t.title, "createdOn" to t.createdOn, "lastRepliedOn" to t.updatedOn,
            "status" to mapOf("id" to t.statusId, "description" to st.s("name"), "backgroundColor" to st.s("backgroundColor"), "textColor" to st.s("textColor")),
            "requestedBy" to mapOf("name" to r.name, "displayName" to r.name, "userId" to r.userId, "requesterPhone" to r.phone))
    }

    companion object {
        fun load(): Store = Store(StubServer::class.java.getResourceAsStream("/stub-data.json")!!.reader(UTF_8).use { JsonParser.parseReader(it).asJsonObject })
        fun jsonArray(list: List<Any?>): JsonArray = gson.toJsonTree(list).asJsonArray
    }
}
