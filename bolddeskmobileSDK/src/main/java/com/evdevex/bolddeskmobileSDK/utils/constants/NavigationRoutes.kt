package com.evdevex.bolddeskmobileSDK.utils.constants

/**
 * Every route value must be unique, because two routes with the same string would lead to the same
 * destination.
 */
object NavigationRoutes {
    // --- Mobile/Tablet Navigation Routes ---

    /** Extra de Intent que define a tela inicial */
    const val EXTRA_START_DESTINATION = "com.evdevex.bolddeskmobileSDK.START_DESTINATION"

    /** The route for the home screen. */
    const val HOME = "home"

    /** The route for the knowledge base screen. */
    const val KB = "kb_categories"

    /**
     * This is the full-screen route used on phones, while tablets open CREATE_TICKET_TABLET as a
     * dialog.
     */
    const val CREATE_TICKET_MOBILE = "create_ticket"

    /**
     * The route for the tickets screen.
     */
    const val TICKETS = "all_tickets"

    /**
     * The route for the search screen.
     */
    const val SEARCH_PAGE = "search_page"

    /**
     * The route for the create ticket dialog.
     */
    const val CREATE_TICKET_TABLET = "createTicketDialog"

    /**
     * The route for the ticket properties screen.
     */
    const val TICKET_PROPERTIES_MOBILE = "ticket_properties"

    /**
     * The route for the ticket properties dialog.
     */
    const val TICKET_PROPERTIES_TABLET = "ticket_properties_dialog"

    /**
     * The route for the Access Denied screen.
     */
    const val ACCESS_DENIED = "access_denied"

}
