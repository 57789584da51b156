/*
 * Drives CreateTicketBL against the session that StubSession.start sets up, for both signed-in and
 * anonymous submissions, and reads results back through TicketBL. Each reply is decoded with
 * StubSession's parse, sometimes under a named key such as result. The shared form map supplies
 * the subject, description, priority and custom fields. The anonymous case adds a name and email,
 * then breaks two fields to get validation errors.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import com.evdevex.bolddeskmobileSDK.StubSession
import com.evdevex.bolddeskmobileSDK.StubSession.parse
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.BasicFieldModel
import com.evdevex.bolddeskmobileSDK.models.CreateTicketResponse
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition
import com.evdevex.bolddeskmobileSDK.models.DynamicFieldModel
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldModel
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsResponse
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The create-ticket form and submission as CreateTicketViewModel calls CreateTicketBL. */
@RunWith(RobolectricTestRunner::class)
class CreateTicketBLTest {
    /**
     * Keys are the field API names, sent as given; priorityId 3 reads back as High, and the pair
     * cf_product 1 with cf_component 12 passes validation in the first two submissions.
     */
    private val form = mapOf("subject" to "Toner light blinks", "description" to "<p>Since Monday</p>",
        "priorityId" to "3", "cf_product" to "1", "cf_component" to "12", "cf_order_number" to "ORD-7")

    @Test
    fun createsALoggedInTicketWithAFile() = runBlocking {
        StubSession.start()
        val file = FileUploadModel("photo.png", "png", "3 B", 3, "image/png", byteArrayOf(1, 2, 3))
        val created = CreateTicketBL.createTicket(form, listOf(file)).parse<CreateTicketResponse>()
        // Fetched back through TicketBL, so the title, requester and attachment are checked as
        // stored rather than as returned by the create call.
        val ticket = TicketBL().getTicketProperties(created.id).parse<TicketDetailsResponse>().ticketDetails
        assertEquals("Toner light blinks", ticket.title)
        assertEquals("alex@example.com", ticket.requester.email)
        assertEquals("photo.png", ticket.attachments.single().name)
        val props = TicketBL().getTicketDetailsProperties(created.id).parse<TicketDetailsProperties>("result")
        assertEquals("High", props.priorityId?.name)
    }

    @Test
    fun createsAnAnonymousTicketAndReportsFieldErrors() = runBlocking {
        // No email in the session, so the ticket goes through createTicketWithoutLogin with the
        // requester's name and email in the form.
        StubSession.start(email = null)
        val anonymous = form + mapOf("name" to "Kim Poe", "emailAddress" to "kim@example.com")
        val created = CreateTicketBL.createTicketWithoutLogin(anonymous, emptyList())
        assertTrue(created.isSuccess)
        assertTrue(created.parse<CreateTicketResponse>().id > 0)

        // An empty required order number and cf_component 13 both fail: 13 is among the children
        // of parent option 2 below, while the form keeps cf_product 1.
        val invalid = CreateTicketBL.createTicketWithoutLogin(anonymous + mapOf("cf_order_number" to "", "cf_component" to "13"), emptyList())
        assertEquals(400, invalid.statusCode)
        val errors = invalid.parse<ExceptionMessage>().errors!!.map { it.field }
        // Sorted, because the order of the reply's errors is not relied on.
        assertEquals(listOf("cf_component", "cf_order_number"), errors.sorted())
    }

    @Test
    fun loadsFormFieldsOptionsAndDependencies() = runBlocking {
        StubSession.start()
        val fields = CreateTicketBL.getFormFields(1).parse<List<FormFieldModel>>("result")
        val serial = fields.single { it.apiName == "cf_serial" }
        // displayCondition is itself a JSON string and is parsed separately; its single rule ties
        // cf_serial's visibility to cf_product.
        val rule = CustomJsonParser.parseJson<DisplayCondition>(serial.displayCondition!!)!!.rules.single()
        assertEquals("cf_product", rule.field)
        // Form id 0 yields the same fields as form 1, which is the defaultTicketFormId reported by
        // the brand dependency below.
        assertEquals(fields.map { it.apiName }, CreateTicketBL.getFormFields(0).parse<List<FormFieldModel>>("result").map { it.apiName })

        // An empty filter lists every option; a lower-case filter still matches Paper tray, and
        // hig matches High.
        assertEquals(listOf("Printer", "Scanner"), CreateTicketBL.getDynamicFieldItems("cf_product", "").parse<List<DynamicFieldModel>>("result").map { it.name })
        assertEquals(listOf("Paper tray"), CreateTicketBL.getDynamicFieldItems("cf_component", "paper tray").parse<List<DynamicFieldModel>>("result").map { it.name })
        assertEquals(listOf("High"), CreateTicketBL.getPriorityItems("hig").parse<List<BasicFieldModel>>("result").map { it.name })

        val dependency = CreateTicketBL.getFieldDependencies().parse<List<FieldDependencyModel>>("result").single()
        assertEquals("cf_component", dependency.childField.apiName)
        assertEquals(listOf(13, 14), dependency.dependencyMapping.single { it.parentFieldOptionId == 2 }.childFieldOptionId)
        assertEquals(1, CreateTicketBL.getBrandFormDependencies().parse<BrandFormDependency>("result").defaultTicketFormId)

        // Lookup fields take a map of conditions and a filter text; sam narrows the results to one
        // person, checked by email.
        val people = CreateTicketBL.getLookUpFieldItems("cf_account_manager", mapOf("conditions" to null, "filter" to "sam"))
        assertEquals(listOf("sam@example.com"), people.parse<List<LookUpFieldModel>>("result").map { it.email })
    }
}
