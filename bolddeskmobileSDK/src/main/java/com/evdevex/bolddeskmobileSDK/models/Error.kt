/*
 * Holds a field name, message and type, all mutable non-null strings.
 */
package com.evdevex.bolddeskmobileSDK.models

data class Error(var field : String,
                 var errorMessage : String,
                 var errorType : String)
