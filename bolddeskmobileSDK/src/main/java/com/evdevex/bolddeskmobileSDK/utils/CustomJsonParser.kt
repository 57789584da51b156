package com.evdevex.bolddeskmobileSDK.utils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

/**
 * Helper object for parsing JSON strings into typed objects using Gson.
 */
object CustomJsonParser {

    /**
     * Parses a JSON string (optionally nested under a key) into type [T].
     *
     * @param T The target type to parse the JSON into.
     * @param jsonString The input JSON string.
     * @param key Optional key to extract a nested object from the root.
     * @return Parsed object of type [T] or null if parsing failed.
     */

    inline fun <reified T> parseJson(jsonString: String, key: String? = null): T? {
        // Both error branches print and return null, so a caller can't tell malformed JSON from a
        // missing key or a mismatched type.
        return try {
            val gson = Gson()
            if (key != null) {
                // If a key is provided, extract the nested JSON object
                val jsonObject = gson.fromJson(jsonString, Map::class.java) as Map<String, Any>
                // A missing key or a JSON null value under it returns null before any typed parse.
                val targetJson = jsonObject[key] ?: return null
                // The nested value comes back as a generic map or list, so it is re-serialized to
                // JSON for Gson to map it onto T. TypeToken<T> keeps T only because the function
                // is inline and reified.
                gson.fromJson(gson.toJson(targetJson), object : TypeToken<T>() {}.type)
            } else {
                // Parse the JSON directly into the desired structure
                gson.fromJson(jsonString, object : TypeToken<T>() {}.type)
            }
        } catch (e: JsonSyntaxException) {
            // Handle JSON parsing errors
            println("Error parsing JSON: ${e.message}")
            null
        } catch (e: Exception) {
            // Handle other errors
            println("Unexpected error: ${e.message}")
            null
        }
    }
}
