// Stand-in for the help-desk server, written for this project's tests and start (not the real server).
// The `sdk-api/v1.0/` endpoints: tickets, create ticket, forms and options, knowledge base, settings and users.
package com.evdevex.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

internal class Api(private val st: Store) {
    private val contactFields = setOf("name", "emailAddress", "phoneNumber")

    fun route(c: Call): Reply = when {
        // settings, profile, users, device tokens
        c.on("GET", "mobile_app") -> initSdk(c)
        c.on("GET", "mobile_app/*") -> appSettings(c)
        c.on("POST", "mobile_app/device_token") -> addDeviceToken(c)
        c.on("DELETE", "mobile_app/device_token") -> removeDeviceToken(c)
        c.on("GET", "profile") -> profile(c)
        c.on("GET", "support/timezones") -> ok(mapOf("result" to st.data.getAsJsonArray("timezones")))
        c.on("GET", "users/contact_groups/can_view_tickets") -> ok(c.needUser().let { it.canViewOrgTickets && it.orgId != 0 })
        c.on("GET", "users/*/contact_groups") -> contactGroups(c)
        // tickets
        c.on("GET", "support/tickets/list") -> ticketList(c)
        c.on("GET", "support/tickets/fetchList") -> ticketSearch(c)
        c.on("POST", "support/tickets/create") -> createTicket(c, c.needUser(), simple = false)
        c.on("POST", "support/tickets/create_without_login") -> createTicket(c, c.user, simple = false)
        c.on("POST", "support/tickets/create_ticket_simple_form") -> createTicket(c, c.user, simple = true)
        c.on("GET", "ticket_collections/statuses") -> statuses(c)
        c.on("GET", "ticket_collections/priority") -> ok(mapOf("result" to filter(st.data.arr("priorities"), c).map { mapOf("id" to it.i("id"), "name" to it.s("name")) }))
        c.on("GET", "support/tickets/*") -> ok(mapOf("ticketDetails" to details(ticket(c), c.host)))
        c.on("GET", "support/tickets/*/ticketproperties") -> ok(mapOf("result" to properties(ticket(c))))
        c.on("POST", "support/tickets/*/updatefield") -> updateField(c)
        c.on("POST", "support/tickets/*/updatesubject") -> updateSubject(c)
        c.on("POST", "support/tickets/*/close_ticket") -> closeTicket(c)
        c.on("GET", "support/tickets/*/updates") -> messages(c)
        c.on("POST", "support/tickets/*/updates") -> reply(c)
        c.on("DELETE", "support/tickets/*/updates/*") -> deleteUpdate(c)
        c.on("DELETE", "support/tickets/*/attachments/*") -> deleteAttachment(c)
        // create-ticket form
        c.on("GET", "forms") -> ok(mapOf("result" to formFields(c)))
        c.on("GET", "fields/collection/*/options") -> ok(mapOf("result" to filter(st.options(c.args[0]), c).mapIndexed { i, o -> option(o, i) }))
        c.on("GET", "field_dependencies/config") -> ok(mapOf("result" to dependencies()))
        c.on("GET", "brand_form_dependency/config") -> ok(mapOf("result" to brand()))
        c.on("POST", "fields/*/look_up_field/collections") -> lookup(c)
        // knowledge base
        c.on("GET", "kb/categories") -> kbCategories(c)
        c.on("GET", "kb/popular_articles") -> popular(c)
        c.on("GET", "kb/section_article/list") -> sectionArticles(c)
        c.on("GET", "kb/categories/collection") -> filter(categories(), c).let { l -> ok(mapOf("result" to page(l, c, 100).map { mapOf("id" to it.i("id"), "name" to it.s("name")) }, "count" to l.size)) }
        c.on("GET", "kb/search/*") -> kbSearch(c)
        c.on("GET", "kb/article/*") || c.on("GET", "kb/article/*/*") -> article(c)
        c.on("POST", "kb/article/*/satisfaction_feedback") -> feedback(c)
        else -> throw HttpError(404, "No such endpoint: ${c.method} /${c.segs.joinToString("/")}")
    }

    private fun ok(body: Any?, code: Int = 200) = Reply(code, body)
    private fun done(message: String, code: Int = 200) = Reply(code, mapOf("isSuccess" to true, "message" to message))
    private fun <T> page(list: List<T>, c: Call, perPage: Int): List<T> {
        val per = c.qInt("perPage", perPage).coerceAtLeast(1); val p = c.qInt("page", 1).coerceAtLeast(1)
        return list.drop((p - 1) * per).take(per)
    }
    private fun filter(list: List<JsonObject>, c: Call): List<JsonObject> =
        c.q("filter")?.trim()?.takeIf { it.isNotEmpty() }?.let { f -> list.filter { it.s("name")!!.contains(f, true) } } ?: list
    private fun option(o: JsonObject, i: Int) = mapOf("id" to o.i("id"), "name" to o.s("name"), "isReadOnly" to false, "isPrivate" to false, "sortOrder" to i + 1, "isSystemDefault" to false)
    private fun settingsFlag(k: String) = st.settings.getAsJsonObject("generalSettings").b(k)

    // ---------------- settings, users ----------------
    private fun initSdk(c: Call): Reply {
        val ok = c.q("appId") == st.data.s("appId")
        val r = mapOf("success" to ok, "mobileSDKId" to if (ok) st.data.s("mobileSDKId") else null)
        return Reply(if (ok) 200 else 400, r + ("result" to r))
    }

    private fun appSettings(c: Call): Reply {
        if (c.args[0] != st.data.s("mobileSDKId")) throw HttpError(404, "Unknown mobile SDK id ${c.args[0]}")
        val kb = st.settings.getAsJsonObject("knowledgeBase").deepCopy().apply {
            add("categoryIds", Store.jsonArray(categories().map { it.i("id") }))
            add("categoryDetails", Store.jsonArray(categories().map { mapOf("id" to it.i("id"), "name" to it.s("name")) }))
        }
        return ok(mapOf("result" to mapOf("knowledgeBase" to kb, "contactUs" to st.settings.get("contactUs"),
            "generalSettings" to st.settings.get("generalSettings"), "isAnonymous" to (c.user == null))))
    }

    private fun profile(c: Call): Reply {
        val u = c.needUser()
        return ok(mapOf("result" to mapOf("name" to u.name, "displayName" to u.name, "email" to u.email, "userId" to u.userId, "phone" to u.phone,
            "timeZoneId" to u.timeZoneId, "password" to null, "currentPassword" to "", "newPassword" to "", "confirmPassword" to "",
            "shortCode" to st.userJson(u)["shortCode"], "languageId" to 1, "jobTitle" to null, "address" to null, "mobileNumber" to u.phone, "countryId" to 1)))
    }

    private fun contactGroups(c: Call): Reply {
        c.needUser()
        val u = st.users.firstOrNull { it.userId == c.arg(0) } ?: throw HttpError(404, "Unknown user ${c.args[0]}")
        return ok(mapOf("result" to st.data.arr("contactGroups").filter { it.i("id") == u.orgId }))
    }

    private fun addDeviceToken(c: Call): Reply {
        val b = c.json()
        val token = b.s("deviceToken")?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "deviceToken is required", listOf(FieldError("deviceToken", "deviceToken is required", "required")))
        st.deviceTokens[token] = b
        return done("Device token saved")
    }

    private fun removeDeviceToken(c: Call): Reply {
        val token = c.q("deviceToken") ?: throw HttpError(400, "deviceToken is required")
        if (st.deviceTokens.remove(token) == null) throw HttpError(404, "Unknown device token")
        return done("Device token removed")
    }

    // ---------------- tickets ----------------
    private fun sorted(list: Collection<Ticket>) = list.sortedWith(compareByDescending<Ticket> { java.time.OffsetDateTime.parse(it.createdOn) }.thenByDescending { it.id })

    private fun ticketList(c: Call): Reply {
        val u = c.needUser()
        val view = c.q("view") ?: ""
        val ids = c.q("statusIdList")?.takeUnless { it.isBlank() || it == "null" }?.split(',')?.mapNotNull { it.trim().toIntOrNull() }?.toSet()
        val list = sorted(st.tickets.values.filter { st.visible(it, u, view) && (ids == null || it.statusId in ids) })
        return ok(mapOf("result" to page(list, c, 12).map { st.listItem(it) }, "count" to list.size))
    }

    private fun ticketSearch(c: Call): Reply {
        val u = c.needUser()
        val text = (c.q("search") ?: "").trim().removePrefix("#")
        val list = sorted(st.tickets.values.filter { t -> st.visible(t, u, "") && (t.title.contains(text, true) || t.id.toString() == text) })
        return ok(mapOf("searchResult" to page(list, c, 25).map { st.listItem(it) }, "count" to list.size))
    }

    private fun statuses(c: Call) = ok(mapOf("result" to filter(st.statuses, c).map { mapOf("id" to it.s("id"), "text" to it.s("name"), "value" to it.s("name")) }))

    /** The ticket named by the first path argument, if this caller may see it; 417 otherwise. */
    private fun ticket(c: Call): Ticket {
        val u = c.needUser()
        val t = c.args[0].toIntOrNull()?.let { st.tickets[it] }
        if (t == null || !st.visible(t, u, "")) throw HttpError(417, "Ticket ${c.args[0]} does not exist or you cannot see it")
        return t
    }

    private fun details(t: Ticket, host: String): Map<String, Any?> {
        val upd = st.user(t.updatedBy)
        return mapOf("ticketId" to t.id, "title" to t.title, "description" to t.desc.description, "hasAttachment" to t.desc.atts.isNotEmpty(),
            "dataToken" to t.dataToken, "attachments" to t.desc.atts.map { st.attJson(it, host) }, "createdBy" to st.userJson(st.user(t.requesterId)),
            "updatedBy" to st.userJson(upd), "requester" to st.userJson(st.user(t.requesterId)), "updatedOn" to t.updatedOn, "updateCount" to t.updates.size,
            "status" to st.status(t.statusId).s("name"), "createdOn" to t.createdOn, "closedOn" to t.closedOn, "needToDisplayContactGroupField" to false,
            "updateFlagId" to "1", "commentId" to t.desc.commentId, "updatedByUserId" to upd.userId, "isArchived" to false,
            "ticketStatusId" to t.statusId, "ticketFormId" to t.formId)
    }

    private fun named(api: String, v: JsonElement?): Map<String, Any?>? {
        val id = v?.takeUnless { it.isJsonNull }?.asString?.toIntOrNull() ?: return null
        return st.options(api).firstOrNull { it.i("id") == id }?.let { mapOf("id" to id, "name" to it.s("name")) }
    }

    private fun properties(t: Ticket): Map<String, Any?> {
        val r = st.user(t.requesterId); val s = st.status(t.statusId)
        // Custom dropdown values go out as {id, name}, the shape the SDK reads (as for categoryId above).
        val custom = t.fields.entrySet().filter { st.formField(it.key)?.b("isDefaultField") == false }
            .associate { (k, v) -> k to if (st.formField(k)?.s("fieldControlName") == "dropdown") named(k, v) else v }
        val group = st.data.arr("contactGroups").firstOrNull { it.i("id") == r.orgId }
        return mapOf("ticketId" to t.id, "requester" to st.userJson(r), "categoryId" to named("categoryId", t.fields["categoryId"]),
            "typeId" to named("typeId", t.fields["typeId"]), "priorityId" to named("priorityId", t.fields["priorityId"]),
            "cc" to t.cc.map { st.user(it) }.map { mapOf("userId" to it.userId, "displayName" to it.name, "email" to it.email) },
            "status" to s.s("name"), "statusTextColor" to s.s("textColor"), "statusBackgroundColor" to s.s("backgroundColor"),
            "createdOn" to t.createdOn, "lastActivity" to t.updatedOn, "closedOn" to t.closedOn, "customFieldObject" to gson.toJson(custom),
            "customFields" to custom, "agent" to null, "group" to null, "labelForAgent" to null, "labelForGroup" to null, "brandOptionId" to 1,
            "contactGroup" to group?.let { mapOf("name" to it.s("name"), "id" to it.i("id")) }, "ticketStatusId" to t.statusId, "resolutionDue" to null,
            "ticketFormDetails" to st.form(t.formId)?.let { mapOf("id" to t.formId, "name" to it.s("name")) }, "statusOptionId" to t.statusId,
            "csatSurveyDetails" to mapOf("isRated" to false, "ratingScale" to 5, "surveyPoints" to 0, "surveyCategoryId" to 1, "satisfactionSurveyId" to 0))
    }

    private fun touch(t: Ticket, u: User) { t.updatedOn = now(); t.updatedBy = u.userId }
    private fun setStatus(t: Ticket, id: Int) { st.status(id); t.statusId = id; t.closedOn = if (id == 5) now() else null }

    private fun updateField(c: Call): Reply {
        val t = ticket(c)
        val fields = c.json().getAsJsonObject("fields") ?: throw HttpError(400, "Body needs a 'fields' object")
        val merged = t.fields.deepCopy()
        for ((k, v) in fields.entrySet()) {
            val f = st.formField(k)
            val empty = v.isJsonNull || (v.isJsonPrimitive && v.asString.isBlank()) || (v.isJsonArray && v.asJsonArray.isEmpty)
            if (f != null && f.b("isRequiredInCustomerPortal") && empty)
                throw HttpError(400, "${f.s("labelForCustomerPortal")} is required", listOf(FieldError(k, "${f.s("labelForCustomerPortal")} is required", "required")))
            if (k !in setOf("ticketFormId", "statusId", "subject")) { if (empty) merged.remove(k) else merged.add(k, v) }
        }
        val errors = st.data.arr("fieldDependencies").mapNotNull { dependencyError(it.s("child")!!) { api -> merged.s(api)?.trim('[', ']') ?: "" } }
        if (errors.isNotEmpty()) throw HttpError(400, errors.first().errorMessage, errors)
        fields.s("statusId")?.let { setStatus(t, it.toInt()) }
        fields.s("subject")?.let { t.title = it }
        t.fields = merged
        touch(t, c.needUser())
        return done("Ticket updated")
    }

    private fun updateSubject(c: Call): Reply {
        val t = ticket(c)
        if (settingsFlag("restrictUpdatingTicketTitleAndDeletingMessagesOrFilesInCustomerPortal")) throw HttpError(403, "Editing the title is not allowed")
        val s = c.json().getAsJsonObject("fields")?.s("subject")?.trim()
        if (s.isNullOrEmpty()) throw HttpError(400, "Subject is required", listOf(FieldError("subject", "Subject is required", "required")))
        t.title = s; touch(t, c.needUser())
        return done("Title updated")
    }

    private fun closeTicket(c: Call): Reply {
        val t = ticket(c)
        if (settingsFlag("restrictClosingTicketViaCustomerPortal")) throw HttpError(403, "Closing tickets is not allowed")
        setStatus(t, 5); touch(t, c.needUser())
        return done("Ticket closed")
    }

    private fun messages(c: Call): Reply {
        val t = ticket(c)
        val chrono = t.updates.sortedWith(compareBy<Update> { java.time.OffsetDateTime.parse(it.createdOn) }.thenBy { it.commentId })
        val newest = chrono.withIndex().reversed()
        val items = page(newest, c, 5).map { (i, u) ->
            val by = st.user(u.byUserId)
            mapOf("commentId" to u.commentId, "description" to u.description, "hasAttachment" to u.atts.isNotEmpty(), "attachments" to u.atts.map { st.attJson(it, c.host) },
                "createdOn" to u.createdOn, "updatedOn" to u.createdOn, "updatedBy" to st.userJson(by), "isOdd" to (i % 2 == 1), "updateFlagId" to if (by.isAgent) 5 else 1)
        }
        return ok(mapOf("ticketUpdates" to items, "totalListCount" to chrono.size, "listCount" to items.size))
    }

    private fun reply(c: Call): Reply {
        val t = ticket(c); val u = c.needUser()
        if (settingsFlag("restrictCcUsersFromUpdatingTicket") && t.requesterId != u.userId) throw HttpError(403, "CC users cannot update this ticket")
        val text = c.parts.firstOrNull { it.name.equals("Description", true) && it.fileName == null }?.text?.trim() ?: ""
        val files = c.parts.filter { it.fileName != null }
        if (text.isEmpty() && files.isEmpty()) throw HttpError(400, "Enter a message", listOf(FieldError("description", "Enter a message", "required")))
        val stamp = now()
        t.updates += Update(st.id(), text, stamp, u.userId, files.map { Att(st.id(), it.fileName!!, it.contentType ?: "application/octet-stream", it.data, stamp, u.userId) }.toMutableList())
        val closing = c.parts.any { it.name.equals("IsClosed", true) && it.text.trim().equals("true", true) }
        when {
            closing -> setStatus(t, 5)
            t.statusId == 5 -> setStatus(t, st.settings.getAsJsonObject("generalSettings").getAsJsonObject("closedTicketStatusConfig").i("fallbackStatusId") ?: 1)
        }
        touch(t, u)
        return ok(mapOf("isFileUploadSuccess" to true, "result" to if (closing) "Reply added and ticket closed" else "Reply added", "surveyGuid" to null), 201)
    }

    private fun deleteUpdate(c: Call): Reply {
        val t = ticket(c); val id = c.arg(1)
        if (settingsFlag("restrictUpdatingTicketTitleAndDeletingMessagesOrFilesInCustomerPortal")) throw HttpError(403, "Deleting is not allowed")
        if (id == t.desc.commentId) t.desc.description = ""
        else if (!t.updates.removeIf { it.commentId == id && !st.user(it.byUserId).isAgent }) throw HttpError(404, "No message $id on ticket ${t.id}")
        return done("Deleted", 202)
    }

    private fun deleteAttachment(c: Call): Reply {
        val t = ticket(c); val id = c.arg(1)
        if (settingsFlag("restrictUpdatingTicketTitleAndDeletingMessagesOrFilesInCustomerPortal")) throw HttpError(403, "Deleting is not allowed")
        if ((listOf(t.desc) + t.updates).none { u -> u.atts.removeIf { it.id == id } }) throw HttpError(404, "No attachment $id on ticket ${t.id}")
        return done("Attachment deleted", 202)
    }

    // ---------------- create ticket ----------------
    private fun renderField(f: JsonObject, i: Int): JsonObject {
        val defaults = mapOf("labelForCustomerPortal" to null, "canEditInCustomerPortal" to true, "isRequiredInCustomerPortal" to false,
            "isVisibleInCustomerPortal" to true, "fieldId" to null, "apiName" to null, "isDefaultField" to false, "noteMessage" to null,
            "noteMessageDisplayBelowField" to false, "fieldTypeId" to 1, "fieldControlName" to "textbox", "fieldDataType" to "string",
            "isDeactivated" to false, "fieldType" to if (f.b("isDefaultField")) "default" else "custom", "urlPrefix" to null, "sortOrder" to i + 1,
            "regex" to null, "defaultValue" to null, "parentFieldId" to null, "displayCondition" to null, "userCanEdit" to true, "value" to null,
            "cannotEditAfterCreateCustomerPortal" to false, "hideInCreateFormCustomerPortal" to false, "targetModuleId" to null,
            "lookUpFieldConfiguration" to null, "additionalFieldValidation" to null, "placeholderForAgentPortal" to null,
            "placeholderForCustomerPortal" to null, "customErrorMessage" to null)
        val o = gson.toJsonTree(defaults).asJsonObject
        for ((k, v) in f.entrySet()) o.add(k, if (v.isJsonObject || v.isJsonArray) JsonPrimitive(v.toString()) else v)   // nested configs go out as JSON strings
        return o
    }

    private fun formOf(id: Int?) = st.form(id?.takeIf { it != 0 } ?: st.data.getAsJsonObject("brand").i("defaultTicketFormId")!!)

    /**
     * The create form (isForCreateForm, or no form id: the default form) has every field. A form asked for by id
     * otherwise is a ticket's properties form: no contact, subject (edited on its own) or description (the first message).
     */
    private fun formFields(c: Call): List<JsonObject> {
        val form = formOf(c.q("ticketFormId")?.toIntOrNull()) ?: throw HttpError(404, "Unknown form ${c.q("ticketFormId")}")
        val create = c.q("isForCreateForm") == "true" || c.q("ticketFormId") == null
        return form.arr("fields").filter { create || it.s("apiName") !in setOf("subject", "description") + contactFields }.mapIndexed { i, f -> renderField(f, i) }
    }

    private fun fieldRef(api: String) = st.formField(api)!!.let {
        mapOf("fieldId" to it.i("fieldId"), "apiName" to api, "labelForAgentPortal" to it.s("labelForCustomerPortal"), "labelForCustomerPortal" to it.s("labelForCustomerPortal"))
    }

    private fun dependencies() = st.data.arr("fieldDependencies").map { d ->
        mapOf("fieldDependencyId" to d.i("id"), "parentField" to fieldRef(d.s("parent")!!), "childField" to fieldRef(d.s("child")!!),
            "dependencyMapping" to d.getAsJsonObject("mapping").entrySet().map { (k, v) -> mapOf("parentFieldOptionId" to k.toInt(), "childFieldOptionId" to v) },
            "parentOptions" to st.options(d.s("parent")!!).mapIndexed { i, o -> option(o, i) },
            "childOptions" to st.options(d.s("child")!!).mapIndexed { i, o -> option(o, i) })
    }

    private fun brand(): JsonObject = st.data.getAsJsonObject("brand").deepCopy().apply {
        add("formMappingDetails", Store.jsonArray(st.forms.map { mapOf("formId" to it.i("id"), "labelForCustomerPortal" to it.s("name"), "isEnabled" to true, "isVisibleInCustomerPortal" to true) }))
    }

    private fun lookup(c: Call): Reply {
        if (st.formField(c.args[0])?.s("fieldControlName") != "lookup") throw HttpError(404, "${c.args[0]} is not a lookup field")
        val text = c.json().s("filter")?.trim() ?: ""
        val hits = st.users.filter { it.name.contains(text, true) || it.email.contains(text, true) }
        return ok(mapOf("result" to hits.map { mapOf("id" to it.userId, "name" to it.name, "email" to it.email, "userStatusId" to 1) }))
    }

    /** A multipart value as stored: dropdown/lookup ids become numbers, lists ("[1, 2]") arrays, the rest strings. */
    private fun typed(f: JsonObject?, raw: String): JsonElement {
        if (raw.startsWith("[")) return try { JsonParser.parseString(raw) } catch (e: Exception) { JsonPrimitive(raw) }
        val ctl = f?.s("fieldControlName") ?: ""
        return if ((ctl == "dropdown" || ctl == "lookup" || ctl == "numeric") && raw.toLongOrNull() != null) JsonPrimitive(raw.toLong()) else JsonPrimitive(raw)
    }

    private fun createTicket(c: Call, caller: User?, simple: Boolean): Reply {
        val text = c.parts.filter { it.fileName == null }.associate { it.name to it.text.trim() }
        val custom = text["customFields"]?.takeIf { it.startsWith("{") }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        fun value(api: String): String = (text[api] ?: text.entries.firstOrNull { it.key.equals(api, true) }?.value ?: custom.s(api))?.trim() ?: ""
        val email = value("emailAddress").ifEmpty { value("emailId") }
        val form = formOf(value("ticketFormId").toIntOrNull()) ?: throw HttpError(400, "Unknown form", listOf(FieldError("ticketFormId", "Choose a valid form", "invalid")))
        val fields = form.arr("fields").filter { f -> !(simple && f.s("apiName") !in setOf("name", "emailAddress", "subject", "description")) }
            .filter { f -> !(caller != null && f.s("apiName") in contactFields) }
        val errors = mutableListOf<FieldError>()
        fun err(f: JsonObject, msg: String, type: String) { errors += FieldError(f.s("apiName")!!, msg, type) }
        for (f in fields.filter { shown(it, ::value) }) {
            val api = f.s("apiName")!!; val v = if (api == "emailAddress") email else value(api); val label = f.s("labelForCustomerPortal")
            val isEmpty = v.isEmpty() || v == "[]" || v == "null"
            if (isEmpty) { if (f.b("isRequiredInCustomerPortal")) err(f, "$label is required", "required"); continue }
            if (api == "emailAddress" && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(v)) err(f, "Enter a valid email address", "invalid")
            if (f.s("fieldControlName") == "dropdown" && st.options(api).none { it.i("id").toString() == v }) err(f, "Choose a valid $label", "invalid")
            dependencyError(api, ::value)?.let { errors += it }
        }
        if (errors.isNotEmpty()) throw HttpError(400, errors.first().errorMessage, errors)
        val requester = caller ?: st.userByEmail(email) ?: st.addUser(value("name").ifEmpty { email.substringBefore('@') }, email)
        val stored = JsonObject()
        for (f in fields) {
            val api = f.s("apiName")!!
            if (api !in setOf("subject", "description") + contactFields && value(api).isNotEmpty() && shown(f, ::value)) stored.add(api, typed(f, value(api)))
        }
        val stamp = now()
        val files = c.parts.filter { it.fileName != null }
        val t = Ticket(st.nextTicketId(), value("subject"), 1, requester.userId, mutableListOf(), form.i("id")!!, stored, stamp, null,
            Update(st.id(), value("description"), stamp, requester.userId, files.map { Att(st.id(), it.fileName!!, it.contentType ?: "application/octet-stream", it.data, stamp, requester.userId) }.toMutableList()))
        st.tickets[t.id] = t
        return ok(mapOf("id" to t.id, "isFileUploadSuccess" to true))
    }

    /** A dependent dropdown's value must be one the mapping allows for the parent's value. */
    private fun dependencyError(child: String, value: (String) -> String): FieldError? {
        val v = value(child).takeIf { it.isNotEmpty() } ?: return null
        for (d in st.data.arr("fieldDependencies").filter { it.s("child") == child }) {
            val allowed = d.getAsJsonObject("mapping").getAsJsonArray(value(d.s("parent")!!))?.map { it.asString } ?: continue
            if (v !in allowed) return FieldError(child, "${st.formField(child)?.s("labelForCustomerPortal")} does not fit the chosen ${st.formField(d.s("parent")!!)?.s("labelForCustomerPortal")}", "invalid")
        }
        return null
    }

    /** Display condition of a form field against the submitted values ("and" of all rules unless condition is "or"). */
    private fun shown(f: JsonObject, value: (String) -> String): Boolean {
        val dc = f.get("displayCondition")?.takeIf { it.isJsonObject }?.asJsonObject ?: return true
        val results = dc.arr("rules").map { r ->
            val actual = value(r.s("field")!!).trim('[', ']').split(',').map { it.trim() }.filter { it.isNotEmpty() }
            val wanted = r.getAsJsonArray("value").map { it.asString }
            val hit = actual.any { it in wanted }
            if (r.s("operator") == "not_in") !hit else hit
        }
        return if (dc.s("condition").equals("or", true)) results.any { it } else results.all { it }
    }

    // ---------------- knowledge base ----------------
    private fun categories() = st.kb.arr("categories").sortedBy { it.i("position") }
    private fun articles() = st.kb.arr("articles")
    private fun articleCount(catId: Int) = articles().count { it.i("categoryId") == catId }
    private fun listed(l: List<Map<String, Any?>>, key: String, c: Call, per: Int): Reply { val p = page(l, c, per); return ok(mapOf(key to p, "result" to p, "count" to l.size)) }

    private fun kbCategories(c: Call) = listed(categories().map { k ->
        mapOf("id" to k.i("id"), "name" to k.s("name"), "description" to k.s("description"), "position" to k.i("position"), "icon" to k.s("icon"),
            "articleCount" to articleCount(k.i("id")!!), "createdOn" to k.s("createdOn"), "groupId" to null, "groupName" to null, "groupSlugTitle" to null, "groupPosition" to null)
    }, "categorylist", c, 100)

    private fun popular(c: Call) = listed(articles().sortedByDescending { st.articleViews[it.i("id")] ?: 0 }
        .map { mapOf("id" to it.i("id"), "title" to it.s("title"), "slugTitle" to it.s("slugTitle")) }, "articleList", c, 20)

    private fun sectionArticles(c: Call): Reply {
        val catId = c.q("categoryId")?.toIntOrNull(); val secId = c.q("sectionId")?.toIntOrNull()
        val sections = st.kb.arr("sections")
        val (owner, rows) = when {
            secId != null -> (sections.firstOrNull { it.i("id") == secId } ?: throw HttpError(404, "No section $secId")) to
                (sections.filter { it.i("parentSectionId") == secId } + articles().filter { it.i("sectionId") == secId })
            catId != null -> (categories().firstOrNull { it.i("id") == catId } ?: throw HttpError(404, "No category $catId")) to
                (sections.filter { it.i("categoryId") == catId && it.i("parentSectionId") == null } + articles().filter { it.i("categoryId") == catId && it.i("sectionId") == null })
            else -> throw HttpError(400, "categoryId or sectionId is required")
        }
        val items = rows.sortedBy { it.i("position") }.map { r ->
            val isSection = r.has("name"); val cat = categories().first { it.i("id") == r.i("categoryId") }
            val sec = if (isSection) r else sections.firstOrNull { it.i("id") == r.i("sectionId") }
            mapOf("id" to r.i("id"), "name" to (r.s("name") ?: r.s("title")), "slugTitle" to r.s("slugTitle"), "position" to r.i("position"), "isSection" to isSection,
                "category" to mapOf("id" to cat.i("id"), "name" to cat.s("name")), "section" to sec?.let { mapOf("id" to it.i("id"), "name" to it.s("name")) },
                "createdOn" to r.s("createdOn"), "lastModifiedOn" to r.s("createdOn"), "publishedOn" to r.s("createdOn"),
                "articleStatusIndicator" to mapOf("id" to 1, "name" to "Published", "expiryDate" to null), "isReplicated" to false, "replicatedCategory" to null, "replicatedSection" to null)
        }
        return ok(mapOf("result" to page(items, c, 10), "count" to items.size, "sectionArticleCount" to items.count { it["isSection"] == false },
            "title" to owner.s("name"), "description" to owner.s("description")))
    }

    private fun plain(html: String) = html.replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim()

    private fun kbSearch(c: Call): Reply {
        val text = c.args[0].trim()
        val cats = c.q("categoryIds")?.split(',')?.mapNotNull { it.trim().toIntOrNull() }?.takeIf { it.isNotEmpty() }
        val hits = articles().filter { a -> (cats == null || a.i("categoryId") in cats) && (a.s("title")!!.contains(text, true) || plain(a.s("description")!!).contains(text, true)) }
            .map { a -> mapOf("id" to a.i("id"), "title" to a.s("title"), "description" to plain(a.s("description")!!), "slugtitle" to a.s("slugTitle"),
                "titleRank" to if (a.s("title")!!.contains(text, true)) 1.0 else 0.0, "descriptionRank" to if (plain(a.s("description")!!).contains(text, true)) 1.0 else 0.0) }
            .sortedByDescending { it["titleRank"] as Double }
        return ok(JsonArray().apply { page(hits, c, 100).forEach { add(gson.toJsonTree(it)) } })
    }

    private fun articleById(c: Call) = articles().firstOrNull { it.i("id") == c.arg(0) } ?: throw HttpError(404, "No article ${c.args[0]}")

    private fun article(c: Call): Reply {
        val a = articleById(c)
        st.articleViews.merge(a.i("id")!!, 1, Int::plus)
        return ok(mapOf("kbArticleDetailsResult" to mapOf("title" to a.s("title"), "description" to a.s("description"), "slugTitle" to a.s("slugTitle"),
            "editorTypeId" to 1, "attachmentList" to emptyList<Any>(), "categoryId" to a.i("categoryId"), "replicateCategoryId" to emptyList<Int>())))
    }

    private fun feedback(c: Call): Reply {
        val a = articleById(c)
        val vote = c.json().ci("VoteTypeId")?.asString?.toIntOrNull()
        if (vote != 1 && vote != 2) throw HttpError(400, "VoteTypeId must be 1 or 2", listOf(FieldError("VoteTypeId", "VoteTypeId must be 1 or 2", "invalid")))
        st.feedback.merge(a.i("id")!! to vote, 1, Int::plus)
        return done("Thank you for your feedback")
    }
}
