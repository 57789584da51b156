/*
 * Keeps one shared, fixed list of date patterns, each tagged with an integer.
 */
package com.evdevex.bolddeskmobileSDK.models

object DateFormats {

    /**
     * Tags run 1 to 13 but skip 8, so tag and list position part from the eighth entry on, where
     * tag 9 sits at index 7; look patterns up by tag, not index.
     */
    val formats = listOf(
        FormatOption(1, "d/MMM/yy"), // "20/May/24"
        FormatOption(2, "MMM dd, yyyy"), // "Jan 01, 2024"
        FormatOption(3, "dd MMM, yyyy"), // "01 Jan, 2024"
        FormatOption(4, "yyyy, MMM dd"), // "2024, Jan 01"
        FormatOption(5, "dd/MM/yyyy"), // "01/01/2024"
        FormatOption(6, "MM/dd/yyyy"), // "01/01/2024"
        FormatOption(7, "yyyy/MM/dd"), // "2024/01/01"
        FormatOption(9, "MM-dd-yyyy"), // "01-01-2024"
        FormatOption(10, "yyyy-MM-dd"), // "2024-01-01"
        FormatOption(11, "dd.MM.yyyy"), // "01.01.2024"
        FormatOption(12, "dd.MM.yy"), // "01.01.24"
        FormatOption(13, "dd. MMMM yyyy") // "04. May 2025"
    )

}
