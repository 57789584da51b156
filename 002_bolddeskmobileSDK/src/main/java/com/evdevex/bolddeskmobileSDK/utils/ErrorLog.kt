/*
 * Reports caught exceptions to Sentry, tagged with the current domain name, and shows short toast
 * messages that may also report the exception behind them.
 */
package com.evdevex.bolddeskmobileSDK.utils

import android.content.Context
import android.widget.Toast
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import io.sentry.Sentry

object ErrorLog {
    /**
     * Nothing is sent unless isCatchError is true; showErrorToast passes false here.
     */
    fun logException(errorMessage : Exception, isCatchError: Boolean=true){
        if(isCatchError){
            Sentry.setTag("domainName",AppConstants.domainName)
            Sentry.captureException(errorMessage)
        }
    }
    fun showErrorToast(context:Context,isCatchError:Boolean,message:String,exception:Exception?,somethingWrongText:String){
        var errorMessage = ""
        if(isCatchError && exception!=null){
            // An empty message falls back to somethingWrongText only when a caught exception is
            // supplied.
            errorMessage = message.ifEmpty { somethingWrongText }
            logException(exception,false)
        }else{
            errorMessage = message
        }
        Toast.makeText(
            context,
            errorMessage,
            Toast.LENGTH_SHORT
        ).show()
    }
}
