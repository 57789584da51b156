/*
 * Pairs each form field type constant with a fixed string in value; most strings are short
 * lower-case words that differ from the constant's name.
 */
package com.evdevex.bolddeskmobileSDK.enums

/**
 * Enum Class to represent form field type.
 */
enum class FormFieldType(val value: String) {
    SINGLE_LINE_TEXTBOX("textbox"),
    MULTI_LINE_TEXTBOX("textarea"),
    CHECKBOX("checkbox"),
    RADIO_BUTTON("radiobutton"),
    DATE("date"),
    DATETIME("datetime"),
    NUMERIC("numeric"),
    DECIMAL("decimal"),
    DROPDOWN("dropdown"),
    /**
     * Unlike DROPDOWN, this value is a mixed-case phrase with spaces and parentheses.
     */
    SINGLE_SELECT_DROPDOWN("Dropdown (single-select)"),
    MULTISELECT("multiselect"),
    REGEX("regex"),
    URL("url"),
    URL_PREFIX("url_prefix"),
    MULTISELECT_URL_PREFIX("multiselect_url_prefix"),
    EMAIL("email"),
    FILE_UPLOAD("file_upload"),
    /**
     * The value here is the plural tags, not tag.
     */
    TAG("tags"),
    DESCRIPTION("description"),
    AUTOCOMPLETE("autocomplete"),
    STATUS("status"),
    SUBJECT("subject"),
    SLA_ON_HOLD("sla_on_hold"),
    LOOKUP("lookup"),
}
