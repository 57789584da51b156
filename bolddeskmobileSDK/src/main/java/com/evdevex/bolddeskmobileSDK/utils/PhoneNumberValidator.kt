/*
 * Checks and formats phone numbers with libphonenumber. Both methods add a leading "+" when it is
 * missing, so that parsing with no default region reads the first digits as a country code. A
 * parse failure yields false or null.
 */
package com.evdevex.bolddeskmobileSDK.utils

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

class PhoneNumberValidator {
    private val phoneUtil = PhoneNumberUtil.getInstance()
    fun validatePhoneNumber(phoneNumber: String): Boolean {
        return try {
            val formattedPhoneNumber = if (phoneNumber.startsWith("+")) {
                phoneNumber
            } else {
                "+$phoneNumber"
            }
            // With a null region, input without "+" would throw NumberParseException; for example,
            // "44…" becomes "+44…" before this call.
            val parsedNumber = phoneUtil.parse(formattedPhoneNumber, null)
            phoneUtil.isValidNumber(parsedNumber)
        } catch (e: NumberParseException) {
            false
        }
    }

    fun formatPhoneNumber(phoneNumber: String): String? {
        return try {
            val formattedPhoneNumber = if (phoneNumber.startsWith("+")) {
                phoneNumber
            } else {
                "+$phoneNumber"
            }
            val parsedNumber = phoneUtil.parse(formattedPhoneNumber, null)
            // INTERNATIONAL output keeps the country code and adds the library's spacing.
            phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        } catch (e: NumberParseException) {
            null
        }
    }
}
